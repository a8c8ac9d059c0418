package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.MobilityService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Driving towards a camera too fast gives one alert toast, and no second one within the interval. */
@RunWith(RobolectricTestRunner.class)
public class SpeedCameraAlertTest {

    @Test
    public void cameraAheadWithinAlertDistanceAlertsOncePerInterval() throws Exception {
        MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
        SpeedCameraAlert alert = new SpeedCameraAlert(service, "cameras");

        // One 50 km/h camera facing north (bearing 0), about 110 m north of the driver.
        GeoPoint camera = new GeoPoint("");
        camera.latitude = 32.001;
        camera.longitude = 34.78;
        camera.cellCode = 0;      // the camera's bearing
        camera.networkCode = 50;  // the camera's speed limit
        Field store = SpeedCameraAlert.class.getDeclaredField("store");
        store.setAccessible(true);
        ((GeofenceChecker) store.get(alert)).pointArray = new GeoPoint[] {camera};

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // 25 m/s = 90 km/h, heading north.
        assertTrue(alert.onLocationUpdate(service, 34.78, 32.0, 25, 0, false));
        assertEquals(1, ShadowToast.shownToastCount());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        alert.onLocationUpdate(service, 34.78, 32.0002, 25, 0, false);
        assertEquals("same camera within the minute", 1, ShadowToast.shownToastCount());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        alert.onLocationUpdate(service, 34.78, 32.0003, 25, 0, false);
        assertEquals("after the minute", 2, ShadowToast.shownToastCount());

        // Driving away from it (heading south), or below the limit, gives no alert.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        alert.onLocationUpdate(service, 34.78, 32.0, 25, 180, false);
        alert.onLocationUpdate(service, 34.78, 32.0, 10, 0, false);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
