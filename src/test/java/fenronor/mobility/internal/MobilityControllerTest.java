package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;

import fenronor.pd.service.MobilityService;

import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** User-state history: rows are stored, and after a day the stored rows rotate into the pending table. */
@RunWith(RobolectricTestRunner.class)
public class MobilityControllerTest {

    private static long next = 0;

    private static ArrayList<StoredRecord> records(int count) {
        ArrayList<StoredRecord> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(32.0 + i / 1000.0);
            fix.setLongitude(34.8);
            fix.setTime(System.currentTimeMillis());
            StoredRecord record = new StoredRecord(fix, null, 0.5f, new ArrayList<>(), new ArrayList<>());
            record.createdAtMillis += next++; // one row per creation time
            list.add(record);
        }
        return list;
    }

    @Test
    public void statesAreStoredAndRotatedDaily() throws Exception {
        MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
        int[] updates = {0};
        MobilityController controller = new MobilityController(service, new MobilityController.Listener() {
            @Override public void onUpdated() { updates[0]++; }
            @Override public void onCleared() { }
        });
        EventStore history = controller.sessionTracker;

        controller.notifyIfChanged(records(2));
        ShadowLooper.idleMainLooper();
        assertEquals("first store only stamps the day", 0, updates[0]);
        ArrayList rows = history.loadAfter(10, controller.dispatcher);
        assertEquals(2, rows.size());
        new JSONObject((String) rows.get(0));

        // A day later the next store moves the rows to the pending table first.
        MobilityService.setLastRunMillis(System.currentTimeMillis() - 25 * 3600 * 1000L);
        controller.notifyIfChanged(records(1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates[0]);
        assertEquals(2, history.loadRecent(10, controller.dispatcher).size());
        assertEquals(3, history.loadAfter(10, controller.dispatcher).size());

        // Within the day nothing rotates.
        controller.notifyIfChanged(records(1));
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates[0]);
        assertEquals(2, history.loadRecent(10, controller.dispatcher).size());
    }
}
