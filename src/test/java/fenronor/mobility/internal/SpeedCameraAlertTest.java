package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Driving towards a camera too fast, with fixes through the running service, gives one alert and no second within the interval. */
@RunWith(RobolectricTestRunner.class)
public class SpeedCameraAlertTest {

    private ShadowLocationManager locations;

    private void drive(double latitude, float speedMps, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(34.78);
        location.setAccuracy(10f);
        location.setSpeed(speedMps);
        location.setBearing(bearing);
        location.setTime(System.currentTimeMillis());
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The alert toasts: a layout holding the speed sign. */
    private static int alerts() {
        int n = 0;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            n += toast.getView() instanceof LinearLayout ? 1 : 0;
        }
        return n;
    }

    @Test
    public void cameraAheadWithinAlertDistanceAlertsOncePerInterval() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        locations = shadowOf(lm);
        for (String p : lm.getAllProviders()) {
            locations.setProviderEnabled(p, true);
        }
        MobilityService service = Robolectric.buildService(MobilityService.class).create().startCommand(0, 1).get();

        // One 50 km/h camera facing north (bearing 0), about 110 m north of the driver.
        // The camera file's separator is hidden, so reflection puts the camera in the loaded table.
        GeoPoint camera = new GeoPoint("");
        camera.latitude = 32.001;
        camera.longitude = 34.78;
        camera.cellCode = 0;      // the camera's bearing
        camera.networkCode = 50;  // the camera's speed limit
        Field store = SpeedCameraAlert.class.getDeclaredField("store");
        store.setAccessible(true);
        ((GeofenceChecker) store.get(service.speedCameraAlert)).pointArray = new GeoPoint[] {camera};

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        drive(32.0, 25f, 0f); // 25 m/s = 90 km/h, heading north
        assertEquals(1, alerts());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        drive(32.0002, 25f, 0f);
        assertEquals("same camera within the minute", 1, alerts());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        drive(32.0003, 25f, 0f);
        assertEquals("after the minute", 2, alerts());

        // Driving away from it (heading south), or below the limit, gives no alert.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        drive(32.0, 25f, 180f);
        drive(32.0, 10f, 0f);
        assertEquals(2, alerts());
    }
}
