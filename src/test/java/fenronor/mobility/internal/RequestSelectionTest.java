package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import fenronor.pd.service.MobilityService;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The rules that location subscriptions rest on: the request a ResultCache applies, and which fixes LocationTracker2 accepts. */
@RunWith(RobolectricTestRunner.class)
public class RequestSelectionTest {

    /** Records each request the cache applies, as a source would apply it to the platform. */
    static final class RecordingSource extends AbstractEventReporter {
        final List<TimestampedScore> applied = new ArrayList<>();
        int cleared;

        @Override public boolean isReady() { return true; }
        @Override public String describe() { return "recording"; }

        @Override
        public boolean isMatch(Rankable candidate) {
            applied.add((TimestampedScore) candidate);
            return super.isMatch(candidate);
        }

        @Override
        public boolean isEmpty() {
            cleared++;
            return super.isEmpty();
        }
    }

    @Test
    public void cacheAppliesSmallestIntervalAndDistanceOfItsListeners() {
        RecordingSource source = new RecordingSource();
        ResultCache<String> cache = new ResultCache<>(source, new LocationForwarder(new ProviderRegistry()),
                new MeasurementRangeCalculator());

        assertTrue(cache.put("a", new TimestampedScore(5000L, 10f)));
        assertTrue(cache.put("b", new TimestampedScore(1000L, 20f)));
        assertTrue(cache.remove("b"));
        assertTrue(cache.remove("a"));

        assertEquals(3, source.applied.size());
        assertEquals(5000L, source.applied.get(0).timestamp);
        assertEquals(1000L, source.applied.get(1).timestamp);
        assertEquals(10f, source.applied.get(1).score, 0f);
        assertEquals(5000L, source.applied.get(2).timestamp);
        assertEquals(1, source.cleared);
    }

    @Test
    public void trackerAcceptsOnlyRecentAccurateFix() throws Exception {
        MobilityService.context = RuntimeEnvironment.getApplication();
        // A fresh tracker: the singleton may hold another test's fixes.
        Field single = LocationTracker2.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        LocationTracker2 tracker = LocationTracker2.getInstance();
        long now = System.currentTimeMillis();

        tracker.onLocationReceived(fix(now, 80f));
        tracker.onLocationReceived(fix(now - 5000L, 10f));
        assertNull(tracker.getAcceptedFix());

        Location good = fix(now, 30f);
        tracker.onLocationReceived(good);
        assertNotNull(tracker.getAcceptedFix());
        assertEquals(good, tracker.getAcceptedFix());
    }

    private static Location fix(long time, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(32.0);
        l.setLongitude(34.8);
        l.setAccuracy(accuracy);
        l.setTime(time);
        return l;
    }
}
