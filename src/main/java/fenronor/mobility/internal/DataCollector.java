package fenronor.mobility.internal;

import java.util.ArrayList;

/**
 * Collects the location records of one trip while collection is on, counts its activity samples
 * and hands the finished collection to its ResultCallback (MobilityController2, which stores it
 * with LocationStore).
 */
public final class DataCollector {

    /** Receives a finished collection. */
    public interface ResultCallback {
        void saveResult(ArrayList records, CollectionStatus status);
    }

    /** How a collection is written out (LocationStore.buildSummary). */
    public enum OutputFormat {
        DEFAULT
    }

    /** The activity-recognition type (its index in a sample's readings) of standing still. */
    static final int STILL = 3;

    private final ResultCallback callback;
    final PreferenceFlagStore preferences;
    private final StateCallback2 schedule;
    final ProviderRegistry config;
    private TripStats trip;
    private final ArrayList<LocationRecord> records = new ArrayList<>();

    public DataCollector(ResultCallback callback, PreferenceFlagStore preferences, StateCallback2 schedule,
            TripStats trip, ProviderRegistry config) {
        this.callback = callback;
        this.preferences = preferences;
        this.schedule = schedule;
        this.trip = trip;
        this.config = config;
    }

    /** Collection runs while the schedule's collection switch is on. */
    public boolean isCollecting() {
        return schedule.isActive();
    }

    public void addLocation(LocationRecord record, long timestamp) {
        records.add(record);
        trip.fixCount++;
        trip.lastSeen = timestamp;
    }

    /**
     * An activity sample: counted on the trip. While collecting, a sample whose strongest reading is
     * STILL ends the trip: its records are handed on and the schedule starts over. Otherwise the
     * strongest reading goes to the schedule, whose exit starts a collection.
     */
    public void onSample(long timestamp, int[] readings) {
        trip.sampleCount++;
        trip.lastSeen = timestamp;
        int activity = -1;
        for (int i = 0; i < readings.length; i++) {
            if (activity < 0 || readings[i] > readings[activity]) {
                activity = i;
            }
        }
        if (activity == STILL && isCollecting()) {
            finishCollection();
            schedule.reset();
        } else {
            schedule.onEvent(1, activity, timestamp);
        }
    }

    public void updateTrip(TripStats tripStats) {
        this.trip = tripStats;
    }

    /** Hands the records collected so far to the callback and starts a new collection. */
    public void finishCollection() {
        trip.endTime = System.currentTimeMillis();
        if (!records.isEmpty()) {
            callback.saveResult(new ArrayList<>(records), CollectionStatus.FINISHED);
        }
        records.clear();
    }

    /** Drops the records collected so far and resets the schedule. */
    public void clear() {
        records.clear();
        schedule.reset();
    }
}
