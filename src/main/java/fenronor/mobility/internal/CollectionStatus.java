package fenronor.mobility.internal;

/**
 * How a collection of location records ended; DataCollector hands it with the records to its
 * ResultCallback, which keeps its name as a preference flag and in the stored summary.
 */
public enum CollectionStatus {
    FINISHED
}
