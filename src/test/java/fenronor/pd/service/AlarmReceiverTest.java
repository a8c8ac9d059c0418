package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import fenronor.mobility.internal.AlarmScheduler;
import fenronor.mobility.internal.IntentActions;
import fenronor.mobility.internal.ServiceLauncher;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The alarm-id dispatch in AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent alarm(int id) {
        return new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.idKey(), id);
    }

    @Test
    public void scheduledTickReachesServiceWithItsId() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        AlarmScheduler.scheduleAlarm(app, 60, am);
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(am).getNextScheduledAlarm();
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();

        new AlarmReceiver().onReceive(app, fired);

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IntentActions.ACTION, ServiceLauncher.actionOf(started));
        assertEquals("1234567", started.getStringExtra(AlarmReceiver.idKey()));
        // the tick re-armed itself
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
    }

    @Test
    public void oneOffAlarmsInRangeStartServiceOthersAreIgnored() {
        new AlarmReceiver().onReceive(app, alarm(2000042));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IntentActions.ACTION, ServiceLauncher.actionOf(started));
        assertEquals("2000042", started.getStringExtra(AlarmReceiver.idKey()));

        new AlarmReceiver().onReceive(app, alarm(2000100));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void watchdogArmsTheMissingTick() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        new AlarmReceiver().onReceive(app, alarm(1234569));
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
