package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.LoopbackTestApplication;
import fenronor.pd.service.MobilityService;
import fenronor.stubs.server.StandInServer;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A fix on the running service fetches the POIs around it; the fetched list and its point are
 * cached, and a restarted service loads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiCacheTest {

    @Test
    public void restartedServiceLoadsThePointItFetchedFor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Path out = Files.createTempDirectory("standin");
        StandInServer server = LoopbackTestApplication.startStandIn(out, "poi_server_url", "poi");
        try {
            ServiceController<MobilityService> first = Robolectric.buildService(MobilityService.class).create().startCommand(0, 1);
            assertNull(store(first.get()).lastLocation);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(48.25);
            fix.setLongitude(11.5);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            for (int i = 0; i < 100 && store(first.get()).lastLocation == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertTrue(new String(Files.readAllBytes(out.resolve("requests.log"))).startsWith("GET /poi"));
            first.destroy();

            ServiceController<MobilityService> restarted = Robolectric.buildService(MobilityService.class).create().startCommand(0, 2);
            assertEquals(48.25, store(restarted.get()).lastLocation.getLatitude(), 1e-4);
            assertEquals(11.5, store(restarted.get()).lastLocation.getLongitude(), 1e-4);
            restarted.destroy();
        } finally {
            server.stop();
        }
    }

    private static PoiStore store(MobilityService service) {
        return ((ComponentHolder) service.poiDispatcher.locationSource.states.get(ProviderType.PRIMARY)).second;
    }
}
