package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.persistency.HpFencePersistency;

import android.database.sqlite.SQLiteException;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A station fence added on the running service goes to HpFenceUtil, which stores it with
 * HpFencePersistency before it asks for stations. That store's table statement is hidden and
 * SQLite refuses it, so the job stops there (README) and no fence is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class FenceStationsTest {

    @Test
    public void addingAFenceStopsAtTheFenceStoresHiddenTableStatement() {
        ServiceController<MobilityService> controller = Robolectric.buildService(MobilityService.class).create().startCommand(0, 1);
        MobilityService service = controller.get();
        try {
            service.stationFences.addGeofence(52.5201, 13.4049, 100, 1000L, 7, true, true);
            fail("the fence store's table was created");
        } catch (SQLiteException e) {
            boolean inFenceStore = Arrays.stream(e.getStackTrace()).anyMatch(
                    f -> f.getClassName().startsWith(HpFencePersistency.class.getName()) && f.getMethodName().equals("onCreate"));
            assertEquals(true, inFenceStore);
        } finally {
            controller.destroy();
        }
    }
}
