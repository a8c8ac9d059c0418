package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Trips through the running service: activity samples start a collection, its fixes are kept,
 * and standing still ends it into LocationStore's file.
 */
@RunWith(RobolectricTestRunner.class)
public class TripCollectorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void movingThenStillLeavesTheTripsFile() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACTIVITY_RECOGNITION, "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class).create().startCommand(0, 1);
        MobilityService service = controller.get();
        try {
            // the first sample starts the schedule's count, which exits (collecting) at the third that follows
            for (int i = 0; i < 4; i++) {
                deliver(DetectedActivity.ON_FOOT, 80);
            }
            for (int i = 0; i < 3; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(32.0 + i * 0.001);
                fix.setLongitude(34.8);
                fix.setAccuracy(10f);
                fix.setTime(System.currentTimeMillis());
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNull(service.tripCollector.fileStore.loadData());

            deliver(DetectedActivity.STILL, 100);
            assertNotNull(service.tripCollector.fileStore.loadData());
        } finally {
            controller.destroy(); // removes the activity updates kept by the gms stand-in
        }
    }

    private void deliver(int activityType, int confidence) {
        ActivityRecognitionResult result = new ActivityRecognitionResult(new DetectedActivity(activityType, confidence),
                System.currentTimeMillis(), SystemClock.elapsedRealtime());
        assertEquals(1, ActivityRecognition.ActivityRecognitionApi.deliverResult(app, result));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
