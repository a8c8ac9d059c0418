package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.mobility.internal.IntentActions;
import fenronor.mobility.internal.ServiceLauncher;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** Boot starts MobilityService through the manifest's receiver; the service registers its receivers and arms its alarms. */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {

    @Test
    public void bootBroadcastThroughManifestStartsService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(MobilityService.class.getName(), started.getComponent().getClassName());
        assertEquals(IntentActions.BOOT_ACTION, ServiceLauncher.actionOf(started));

        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class, started).create().startCommand(0, 1);
        MobilityService service = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        boolean battery = false, network = false;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            battery |= r instanceof BatteryReceiver;
            network |= r instanceof NetworkStateReceiver;
        }
        assertTrue(battery);
        assertTrue(network);
        assertTrue(service.receivers.size() >= 8);

        boolean tick = false, watchdog = false;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            int code = shadowOf(a.operation).getRequestCode();
            tick |= code == 1234567;
            watchdog |= code == 1234569 && a.getIntervalMs() == 300000L;
        }
        assertTrue(tick);
        assertTrue(watchdog);

        controller.destroy();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver() instanceof BatteryReceiver);
        }
    }

    @Test
    public void userPresentThroughManifestStartsService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MobilityService.class.getName(), started.getComponent().getClassName());
        assertEquals(IntentActions.USER_ACTION, ServiceLauncher.actionOf(started));
    }

    @Test
    public void launcherShowsStartDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }
}
