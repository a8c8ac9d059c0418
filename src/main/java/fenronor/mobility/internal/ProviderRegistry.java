package fenronor.mobility.internal;

import java.util.HashMap;

/**
 * Holds one record instance per key.
 */
public final class ProviderRegistry {
    /**
     * One shared, mutable record per key; readers such as EventCounter cast the entry to the
     * concrete type registered here.
     */
    public final HashMap<BucketKey, TimestampedBase> providers = new HashMap<>();

    /**
     * Each key gets its own new instance, so separate registries never share records.
     */
    public ProviderRegistry() {
        providers.put(BucketKey.SENSOR_SAMPLE, new TimestampedRecordA());
        providers.put(BucketKey.LOCATION_STATE, new LocationState());
        providers.put(BucketKey.SCROLL_OFFSET, new ScrollOffset());
        providers.put(BucketKey.CELL_RECORD, new DefaultCellRecord());
        providers.put(BucketKey.ACTIVITY_RECORD, new TimestampedRecordB());
        providers.put(BucketKey.STATE_EVENT, new DefaultStateEvent());
        providers.put(BucketKey.STUB_STATE, new StubState());
        providers.put(BucketKey.EMPTY_STATE, new EmptyState());
        providers.put(BucketKey.TIMESTAMPED_RECORD, new TimestampedRecord());
        providers.put(BucketKey.SENSOR_RECORD, new ConfigValue());
        providers.put(BucketKey.INT_ARRAY, new IntArrayHolder());
        providers.put(BucketKey.TOGGLE_STATE, new ToggleState());
    }
}
