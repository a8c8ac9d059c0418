package fenronor.mobility.internal;

/**
 * Status of {@link LocationUpdateScheduler.LocationState}.
 */
public enum LocationStatus {
    INITIAL,
    FIXED
}
