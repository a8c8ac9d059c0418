package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import fenronor.pd.service.util.Point;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainAlgorithmTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MobilityService.myContext = app;
    }

    /** One service tick with a GPS fix; the other inputs are left neutral. */
    private static void tick(MainAlgorithm ma, boolean activityDriving, int stopEvent, double lat, double lon,
            double speed) {
        ma.run(activityDriving, false, false, false, activityDriving ? 1 : 0,
                stopEvent, 0, 0, lat, lon, 0.0,
                speed, 1, 0, 10.0F, false, 1,
                null, false, 0, 0, 0,
                false, 0, false, 0L,
                0.0, 0.0, 0, 0, "",
                0, 0, "", 0, 0);
    }

    @Test
    public void drivingThenStopPublishesTheAveragedParkLocation() {
        MainAlgorithm ma = new MainAlgorithm();
        ma.init();
        for (int i = 0; i < 8; i++) {
            tick(ma, true, 0, 32.0 + i * 0.001, 34.8, 15.0);
        }
        assertEquals(1, ma.getState());

        // stopped: five slow fixes around the car, the stop signal on from the second one
        double[] lats = {32.1001, 32.1002, 32.1003, 32.1004, 32.1005};
        for (int i = 0; i < lats.length; i++) {
            tick(ma, false, i == 0 ? 0 : 1, lats[i], 34.9, 0.0);
        }
        assertEquals(3, ma.getState());

        String action = app.getPackageName() + ".UPDATE_LOCATION";
        Location published = null;
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                published = intent.getParcelableExtra("location");
            }
        }
        assertNotNull(published);
        assertEquals(32.1003, published.getLatitude(), 1e-9);
        assertEquals(34.9, published.getLongitude(), 1e-9);
        assertEquals(32.1003, ma.getParkingSpotLat(), 1e-9);
    }

    @Test
    public void absDistanceIsGreatCircleMeters() {
        // one degree of longitude on the equator: 6371 km * pi / 180
        assertEquals(111194.9, MainAlgorithm.getAbsDistance(new Point(0, 0), new Point(0, 1)), 0.1);
        assertEquals(0.0, MainAlgorithm.getAbsDistance(new Point(32.1, 34.9), new Point(32.1, 34.9)), 0.0);
    }

    @Test
    public void approachNeedsApproachOnNoWifiAValidParkAndTheCarWithinReach() {
        MainAlgorithm ma = new MainAlgorithm();
        ma.init();
        // parked with accuracy 10, last known distance to the car 50 (approach distance 100)
        ma.set_state(5, 0, 32.1f, 34.9f, 0L, 0L, 5, System.currentTimeMillis(), 0, false, -1,
                50, 5, false, 0L, 10, 0L, 0.0, 0.0, 0L, false, 0.0);
        assertFalse(ma.isApproachPossible());
        ma.setApproach(true);
        assertTrue(ma.isApproachPossible());
        ma.setWifiState(true);
        assertFalse(ma.isApproachPossible());
        ma.setWifiState(false);
        ma.setApproachDistance(50);
        assertFalse(ma.isApproachPossible());
    }
}
