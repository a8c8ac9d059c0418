package fenronor.mobility.internal;

/**
 * Keys of the records that ProviderRegistry holds, one record per key.
 */
public enum BucketKey {
    SENSOR_SAMPLE,
    LOCATION_STATE,
    SCROLL_OFFSET,
    CELL_RECORD,
    ACTIVITY_RECORD,
    STATE_EVENT,
    STUB_STATE,
    EMPTY_STATE,
    TIMESTAMPED_RECORD,
    SENSOR_RECORD,
    INT_ARRAY,
    TOGGLE_STATE
}
