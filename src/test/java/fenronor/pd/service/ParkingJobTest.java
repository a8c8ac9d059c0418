package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.mobility.internal.IntentActions;
import fenronor.mobility.internal.LocationTracker2;
import fenronor.mobility.internal.ServiceLauncher;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Parking detection through the running service: GPS fixes at driving speed while activity recognition says in
 * vehicle, then on foot with slow fixes around the car and the timer's ticks, lead MainAlgorithm to
 * parked and to the park-location broadcast carrying the averaged park point. The stop takes the
 * barometer's altitude as its baseline, and its location burst keeps its alarm when the tracker's
 * burst ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingJobTest {

    private Application app;
    private ShadowLocationManager slm;
    private ServiceController<MobilityService> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state of earlier tests: the burst providers hold another context.
        for (Class<?> burst : new Class<?>[] {HALFLocationProvider.class, LocationTracker2.class}) {
            Field instance = burst.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MobilityService.state = new MobilityService.State();
        MobilityService.trackingState = new MobilityService.TrackingState();
        MobilityService.activityConfidences = new int[9];
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        slm = shadowOf(lm);
        slm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        slm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void drivingThenStoppedOnFootBroadcastsParkLocation() {
        controller = Robolectric.buildService(MobilityService.class, new Intent(app, MobilityService.class)).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        activity(DetectedActivity.IN_VEHICLE, 90);
        for (int i = 0; i < 10; i++) {
            gpsFix(32.0 + i * 0.002, 34.8, 15f);
        }
        assertNull(parkBroadcast());

        // out of the car: on foot, the phone's fixes stand still around the car, the timer ticks
        activity(DetectedActivity.ON_FOOT, 80);
        double[] lats = {32.02001, 32.02003, 32.02005, 32.02007, 32.02009};
        for (int i = 0; i < 10; i++) {
            gpsFix(i < lats.length ? lats[i] : 32.02005, 34.80003, 0f);
            timerTick(i + 2);
        }

        Intent parked = parkBroadcast();
        assertNotNull(parked);
        Location park = parked.getParcelableExtra("location");
        assertEquals(32.02005, park.getLatitude(), 1e-7);
        assertEquals(34.80003, park.getLongitude(), 1e-7);
        assertEquals(50.0, controller.get().mainAlgorithm.getParkingLocationAltitude(), 1e-9);
    }

    @Test
    public void stopTakesTheBarometersAltitudeAsItsBaseline() {
        ShadowSensorManager sensors = shadowOf(app.getSystemService(SensorManager.class));
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        sensors.addSensor(barometer);
        controller = Robolectric.buildService(MobilityService.class, new Intent(app, MobilityService.class)).create().startCommand(0, 1);
        activity(DetectedActivity.IN_VEHICLE, 90);
        for (int i = 0; i < 10; i++) {
            gpsFix(32.0 + i * 0.002, 34.8, 15f);
        }
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometer, new float[] {1001f}).build());
        shadowOf(Looper.getMainLooper()).idle();

        activity(DetectedActivity.ON_FOOT, 80);
        gpsFix(32.02001, 34.80003, 0f);
        timerTick(2);
        assertEquals(2, controller.get().mainAlgorithm.getState());
        assertEquals(SensorManager.getAltitude(1013.25f, 1001f), controller.get().mainAlgorithm.getParkingAltitude(), 1e-3);
    }

    @Test
    public void trackerBurstEndingLeavesTheParkingBurstsAlarm() {
        controller = Robolectric.buildService(MobilityService.class, new Intent(app, MobilityService.class)).create().startCommand(0, 1);
        activity(DetectedActivity.IN_VEHICLE, 90);
        for (int i = 0; i < 10; i++) {
            gpsFix(32.0 + i * 0.002, 34.8, 15f);
        }
        activity(DetectedActivity.ON_FOOT, 80);
        gpsFix(32.02001, 34.80003, 0f);
        timerTick(2); // the stop starts MainAlgorithm's burst (HALF), the tick a tracker burst
        assertTrue(LocationTracker2.getInstance().isRunning());

        // the tracker's burst ends as its listener path ends it: the service is started with START
        ServiceLauncher.startWithBundle(app, IntentActions.START, new Bundle());
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertFalse(LocationTracker2.getInstance().isRunning());
        assertTrue(HALFLocationProvider.getInstance().isProviderRunning());
        boolean burstAlarm = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            burstAlarm |= shadowOf(alarm.operation).getRequestCode() == 1234568;
        }
        assertTrue(burstAlarm);
    }

    private Intent parkBroadcast() {
        String action = MobilityService.action("UPDATE_LOCATION");
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private void activity(int type, int confidence) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(type, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        assertEquals(1, ActivityRecognition.ActivityRecognitionApi.deliverResult(app, result));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void gpsFix(double lat, double lon, float speed) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setAccuracy(10f);
        fix.setAltitude(50.0);
        fix.setTime(System.currentTimeMillis());
        slm.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The timer broadcast ($4) starts the service with its tick, which Android hands to onStartCommand. */
    private void timerTick(int startId) {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        controller.withIntent(started).startCommand(0, startId);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
