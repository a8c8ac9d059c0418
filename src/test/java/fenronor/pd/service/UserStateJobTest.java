package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.mobility.internal.MobilityPrefs;
import fenronor.mobility.internal.ScanCache;
import fenronor.mobility.internal.UserStateTest;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.DrivingUserStateData;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.HomeUserStateData;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * User states through the running service: activity-recognition results delivered as the device does
 * (to the PendingIntent the service registered) enter and leave DRIVING; Wi-Fi scans at night at
 * one place enter HOME. Each Enter/Exit is broadcast with its UserStateData.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStateJobTest {

    private Application app;
    private ServiceController<MobilityService> controller;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        // Singletons of earlier tests hold another context.
        resetStatic(ScanCache.class, "instance");
        resetStatic(MobilityPrefs.class, "instance");
        MobilityService.trackingState = new MobilityService.TrackingState();
        MobilityService.snrByPrn.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACTIVITY_RECOGNITION,
                "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        if (controller != null) {
            controller.destroy(); // removes the activity updates kept by the gms stand-in
        }
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The times the home/office part stored (its preferences) move two hours back. */
    private static void twoHoursPass(MobilityService service) {
        SharedPreferences prefs = MobilityPrefs.getInstance(service).prefs;
        long now = System.currentTimeMillis();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (entry.getValue() instanceof Long && Math.abs((Long) entry.getValue() - now) < 60000L) {
                prefs.edit().putLong(entry.getKey(), (Long) entry.getValue() - 7200000L).commit();
            }
        }
    }

    /** A client's config arrives as an extra of the intent that starts the service. */
    private MobilityService startService(UserStateConfig config) {
        controller = Robolectric.buildService(MobilityService.class, new Intent(app, MobilityService.class).putExtra("config", config))
                .create().startCommand(0, 1);
        return controller.get();
    }

    private void deliver(int activityType, int confidence) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(activityType, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        assertEquals(1, ActivityRecognition.ActivityRecognitionApi.deliverResult(app, result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inVehicleResultEntersDrivingAndStillLeavesIt() {
        UserStateConfig config = new UserStateConfig();
        config.set(UserStateActivityType.DRIVING, 0.7f, 0.3f);
        startService(config);

        deliver(DetectedActivity.IN_VEHICLE, 90);
        List<UserStateData> states = UserStateTest.broadcastStates();
        assertEquals(1, states.size());
        assertTrue(states.get(0) instanceof DrivingUserStateData);
        assertEquals(UserStateStatus.Enter, states.get(0).getUserStateStatus());

        deliver(DetectedActivity.STILL, 100); // 0.2 for still, no speed or satellites: <= 0.3
        states = UserStateTest.broadcastStates();
        assertEquals(2, states.size());
        assertTrue(states.get(1) instanceof DrivingUserStateData);
        assertEquals(UserStateStatus.Exit, states.get(1).getUserStateStatus());
    }

    @Test
    public void startIntentAsksForTheStateOfAnActivity() {
        UserStateConfig config = new UserStateConfig();
        config.set(UserStateActivityType.DRIVING, 0.5f, 0.3f);
        startService(config);
        deliver(DetectedActivity.IN_VEHICLE, 60); // enters under the config's 0.5, not the default 0.75

        controller.withIntent(new Intent(app, MobilityService.class).putExtra("state", UserStateActivityType.DRIVING)).startCommand(0, 2);
        List<UserStateData> states = UserStateTest.broadcastStates();
        assertEquals(2, states.size());
        assertTrue(states.get(1) instanceof DrivingUserStateData);
        assertEquals(UserStateStatus.Enter, states.get(1).getUserStateStatus());
    }

    @Test
    public void nightWifiScanAtOnePlaceEntersHome() {
        // Local time 03:xx, inside the night hours that choose the home cluster.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int shift = Math.floorMod(3 - hour, 24);
        TimeZone.setDefault(new SimpleTimeZone((shift > 12 ? shift - 24 : shift) * 3600000, "night"));
        UserStateConfig config = new UserStateConfig();
        config.set(UserStateLocationType.HOME, 0.7f, 0.3f);
        MobilityService service = startService(config);

        WifiManager wifi = app.getSystemService(WifiManager.class);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("home", "00:11:22:33:44:55", "", -50, 2412),
                ShadowScanResult.newInstance("neighbour", "00:11:22:33:44:66", "", -70, 2437)));
        // The places are clustered at most once an hour: a first scan, two hours, a second scan.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, UserStateTest.broadcastStates().size());
        twoHoursPass(service);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        List<UserStateData> states = UserStateTest.broadcastStates();
        assertEquals(1, states.size());
        assertTrue(states.get(0) instanceof HomeUserStateData);
        assertEquals(UserStateStatus.Enter, states.get(0).getUserStateStatus());
    }
}
