package fenronor.pd.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import fenronor.stubs.server.StandInServer;

import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android would, with Robolectric as its host: launches StartActivity from the
 * launcher intent, presses the dialog's OK, starts the service that it asks for, and lets it run,
 * delivering due alarms as the host does. Prints what the app logs and broadcasts.
 * The stand-in server for the app's own servers starts beside it on this machine, and the
 * service's address settings point at it (uploads land in target/standin-out).
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dminutes=N] [-Dport=N]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, where the debug logs go
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = StandInServer.start(Integer.getInteger("port", 0), Paths.get("target/standin-out"));
        System.out.println("[start] stand-in server: " + server.url(""));
        app.getSharedPreferences("MobilityService", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", server.url(""))
                .putString("server_url", server.url("crash/"))
                .putString("poi_server_url", server.url("poi"))
                .putString("hp_fence_server_addr", server.url("fences"))
                .putString("test_server_addr", server.url("crash/"))
                .putInt("debugFlags", 1) // the debug log, printed here
                .commit();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(StartActivity.class, launcher).setup();
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException e) {
            // The shortcut icon is found only by a hidden name, which is not made: the handler stops there.
            System.out.println("[start] OK handler stopped: " + e);
        }
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) {
            // As at the next boot: StartOnBoot starts the service.
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            service = shadowOf(app).getNextStartedService();
        }
        System.out.println("[start] service intent: " + service.getComponent());
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class, service).create().startCommand(0, 1);
        int startId = 1;

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        java.util.Map<ShadowAlarmManager.ScheduledAlarm, Long> fired = new java.util.HashMap<>();
        int printed = 0;
        long wallStart = System.currentTimeMillis();
        long elapsedStart = android.os.SystemClock.elapsedRealtime();
        for (int minute = 0; minute < Integer.getInteger("minutes", 30); minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                // The app sets RTC alarms from the wall clock, which the simulated minutes don't move.
                long now = android.os.SystemClock.elapsedRealtime()
                        + (alarm.getType() >= AlarmManager.ELAPSED_REALTIME_WAKEUP ? 0 : wallStart - elapsedStart);
                long due = fired.containsKey(alarm) ? fired.get(alarm) : alarm.getTriggerAtMs();
                if (due <= now && due != Long.MAX_VALUE) {
                    fired.put(alarm, alarm.getIntervalMs() > 0 ? due + alarm.getIntervalMs() : Long.MAX_VALUE);
                    if (alarm.operation != null) {
                        System.out.println("[start] minute " + minute + ": alarm " + shadowOf(alarm.operation).getRequestCode());
                        alarm.operation.send();
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(app).getNextStartedService()) != null) {
                controller.withIntent(next).startCommand(0, ++startId);
            }
            java.util.List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (; printed < sent.size(); printed++) {
                System.out.println("[start] broadcast: " + sent.get(printed) + " " + sent.get(printed).getExtras());
            }
        }
        server.stop();
    }
}
