/*
 * Builds LocationRecord objects for given coordinates and a time. It copies accuracy, bearing and
 * fix time from the SCROLL_OFFSET entry of the executor's provider registry, and the last Location
 * and its update time from the LOCATION_STATE entry.
 */
package fenronor.mobility.internal;

/**
 * Builds a {@linkplain LocationRecord} from the given coordinates, filled in with the latest {@linkplain ScrollOffset} and {@linkplain LocationState} values.
 */
public final class FixFactory {
    /**
     * Its providerRegistry supplies the shared state entries, which are read fresh on every
     * createLocation call.
     */
    private final TaskExecutor provider;

    public FixFactory(TaskExecutor executor) {
        provider = executor;
    }

    public final LocationRecord createLocation(double latitude, double longitude, double altitude, long time) {
        LocationRecord fix = new LocationRecord(latitude, longitude, altitude, time);
        // Both registry entries must already be present; a missing one makes the field read throw
        // NullPointerException. offsetX is copied into accuracy and offsetY into bearing.
        ScrollOffset providerState = (ScrollOffset) provider.providerRegistry.providers.get(BucketKey.SCROLL_OFFSET);
        fix.accuracy = providerState.offsetX;
        fix.bearing = providerState.offsetY;
        fix.fixTime = providerState.timestamp;
        // LOCATION_STATE is the entry that LocationForwarder updates on each location change, so
        // this copies the most recently received Location.
        LocationState locationState = (LocationState) provider.providerRegistry.providers.get(BucketKey.LOCATION_STATE);
        fix.location = locationState.location;
        fix.lastUpdateTime = locationState.timestamp;
        return fix;
    }
}
