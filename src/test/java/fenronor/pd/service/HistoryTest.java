package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fenronor.mobility.internal.ActivityType;
import fenronor.mobility.internal.MobilityController;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.stubs.server.StandInServer;

import android.location.Location;
import android.location.LocationManager;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each user-state change the service's user state makes is stored with the last fix in the
 * history database; the first change of a new day moves the day before into the pending table and
 * the service uploads those rows compressed.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void userStateChangesAreStoredRotatedDailyAndPosted() throws Exception {
        Path out = Files.createTempDirectory("standin");
        StandInServer server = LoopbackTestApplication.startStandIn(out, "server_base_url", "history");
        try {
            MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
            UserStateConfig config = new UserStateConfig();
            config.set(UserStateLocationType.HOME, 0.7f, 0.3f);
            service.userStateManager.applyConfig(config);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(32.08);
            fix.setLongitude(34.78);
            fix.setTime(System.currentTimeMillis());
            MobilityService.trackingState.lastLocation = fix;
            MobilityService.trackingState.rawLocation = null;
            MobilityController history = service.mobilityController;

            service.userStateManager.dispatch(ActivityType.HOME, 1.0f);   // Enter
            service.userStateManager.dispatch(ActivityType.HOME, 0.5f);   // no change: not stored
            service.userStateManager.dispatch(ActivityType.HOME, 0.25f);  // Exit
            ShadowLooper.idleMainLooper();
            assertEquals(2, history.sessionTracker.loadAfter(10, history.dispatcher).size());
            assertEquals(null, history.sessionTracker.loadRecent(10, history.dispatcher));

            // A day later the next change first moves both rows to the pending table, which is posted.
            MobilityService.setLastRunMillis(System.currentTimeMillis() - 25 * 3600 * 1000L);
            service.userStateManager.dispatch(ActivityType.HOME, 1.0f);
            ShadowLooper.idleMainLooper();
            assertEquals(2, history.sessionTracker.loadRecent(10, history.dispatcher).size());
            assertEquals(3, history.sessionTracker.loadAfter(10, history.dispatcher).size());

            Path posted = out.resolve("history.jsonl");
            for (int i = 0; i < 100 && !Files.exists(posted); i++) {
                Thread.sleep(50);
            }
            String line = new String(Files.readAllBytes(posted), "UTF-8").trim();
            assertEquals(1, line.split("\n").length);
            assertTrue(line.contains("32080000") && line.contains("34780000"));
        } finally {
            MobilityService.trackingState.lastLocation = null;
            server.stop();
        }
    }
}
