package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.LoopbackTestApplication;
import fenronor.stubs.server.StandInServer;


import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: a station fence added on the running service asks the server in the service's settings for the stations near its point and keeps them. */
@RunWith(RobolectricTestRunner.class)
public class FenceStationsTest {

    @Test
    public void fenceKeepsTheStationsWithinItsRadiusNearestFirst() throws Exception {
        Path out = Files.createTempDirectory("standin");
        StandInServer server = LoopbackTestApplication.startStandIn(out, "server_base_url", "");
        try {
            MobilityService service = Robolectric.buildService(MobilityService.class).create().startCommand(0, 1).get();

            service.stationFences.addGeofence(52.5201, 13.4049, 100, 1000L, 7, true, true);

            // stations.csv: three stations lie within 100 m of the point, the next is about 1 km away
            assertEquals(Arrays.asList("02:1a:00:00:00:01", "02:1a:00:00:00:02", "02:1a:00:00:00:03"),
                    LocationDao.loadStrings(service, 7));
        } finally {
            server.stop();
        }
    }
}
