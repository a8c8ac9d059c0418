package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import fenronor.pd.service.util.Point;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainAlgorithmTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MobilityService.myContext = app;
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
