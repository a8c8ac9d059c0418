package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The running service keeps the battery state from the platform's battery broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    private static Intent battery(int level, int status, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
    }

    @Test
    public void batteryBroadcastUpdatesServiceState() {
        Application app = RuntimeEnvironment.getApplication();
        MobilityService.state = new MobilityService.State();
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class).create();

        app.sendStickyBroadcast(battery(50, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MobilityService.state.batteryStatus);
        assertTrue(MobilityService.state.charging);
        assertEquals(50.0f, MobilityService.state.lastLevel, 0.0f);

        app.sendStickyBroadcast(battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MobilityService.state.batteryStatus);
        assertEquals(false, MobilityService.state.charging);
        assertEquals(40.0f, MobilityService.state.lastLevel, 0.0f);

        // A full battery stays connected on the broadcasts after the first one.
        for (int i = 0; i < 2; i++) {
            app.sendStickyBroadcast(battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, MobilityService.state.batteryStatus);
        }
        controller.destroy();
    }
}
