package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.location.HomeUserStateData;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.util.Polygon;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rules that the user-state jobs rest on: UserStateHandler's enter and exit thresholds, and the POI match by
 * polygon share and priority.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStateTest {

    private UserStateManager manager;

    @Before
    public void setUp() {
        // The running service's own user state, read through its PoiServiceCallback ($19).
        MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
        manager = service.userStateManager;
        UserStateConfig config = new UserStateConfig();
        config.set(UserStateLocationType.HOME, 0.7f, 0.3f);
        manager.applyConfig(config);
    }

    /** The UserStateData extras of the broadcasts sent so far, in order. */
    public static List<UserStateData> broadcastStates() {
        List<UserStateData> states = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                continue;
            }
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof UserStateData) {
                    states.add((UserStateData) value);
                }
            }
        }
        return states;
    }

    /** Enter at or above the enter confidence; inside, only a drop to the exit confidence leaves. */
    @Test
    public void homeFollowsEnterAndExitThresholds() {
        manager.dispatch(ActivityType.HOME, 0.5f);   // 0.4 < 0.7: stays out
        assertEquals(0, broadcastStates().size());

        manager.dispatch(ActivityType.HOME, 1.0f);   // 0.8 >= 0.7: Enter
        manager.dispatch(ActivityType.HOME, 0.5f);   // 0.4 > 0.3: stays in
        manager.dispatch(ActivityType.HOME, 0.25f);  // 0.2 <= 0.3: Exit

        List<UserStateData> states = broadcastStates();
        assertEquals(2, states.size());
        assertTrue(states.get(0) instanceof HomeUserStateData);
        assertEquals(UserStateStatus.Enter, states.get(0).getUserStateStatus());
        assertEquals(UserStateStatus.Exit, states.get(1).getUserStateStatus());
    }

    private static POI square(long id, double minLat, double maxLat, double minLon, double maxLon, int priority) {
        Polygon polygon = Polygon.Builder().addVerticesArray(Arrays.asList(new Point(minLat, minLon), new Point(maxLat, minLon),
                new Point(maxLat, maxLon), new Point(minLat, maxLon))).close().build();
        return new POI(id, "p" + id, "gym", "", polygon, new Point((minLat + maxLat) / 2, (minLon + maxLon) / 2), false, priority);
    }

    /**
     * The match samples 8 points on the accuracy circle: the POI's share of them is its
     * probability, and a higher priority wins over a higher probability; no point inside, no match.
     */
    @Test
    public void poiMatchByPolygonShareAndPriority() {
        Location location = new Location("gps");
        location.setLatitude(32.0);
        location.setLongitude(34.0);
        location.setAccuracy(100f); // circle radius about 0.0009 degrees
        POI around = square(1, 31.99, 32.01, 33.99, 34.01, 1);     // holds all 8 points
        POI north = square(2, 32.0005, 32.01, 33.99, 34.01, 5);    // holds the 3 northmost points
        POI away = square(3, 32.5, 32.6, 34.5, 34.6, 9);           // holds none

        final Object[] result = new Object[2];
        PoiMatchTask.PoiMatchCallback callback = (poi, probability) -> {
            result[0] = poi;
            result[1] = probability;
        };
        PoiMatchTask task = new PoiMatchTask(null, location, new ArrayList<>(Arrays.asList(around, away)), callback);
        task.onPostExecute(task.doInBackground(new Object[0]));
        assertEquals(around, result[0]);
        assertEquals(1.0f, (Float) result[1], 1e-6);

        task = new PoiMatchTask(null, location, new ArrayList<>(Arrays.asList(around, north, away)), callback);
        task.onPostExecute(task.doInBackground(new Object[0]));
        assertEquals(north, result[0]);
        assertEquals(3 / 8f, (Float) result[1], 1e-6);

        task = new PoiMatchTask(null, location, new ArrayList<>(Arrays.asList(away)), callback);
        task.onPostExecute(task.doInBackground(new Object[0]));
        assertEquals(null, result[0]);
    }
}
