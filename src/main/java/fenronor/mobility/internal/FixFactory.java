package fenronor.mobility.internal;

/**
 * Builds a {@linkplain Fix} from the given coordinates, filled in with the latest {@linkplain ProviderState} and {@linkplain LocationState} values.
 */
public final class FixFactory {
    private final TaskExecutor provider;

    public FixFactory(TaskExecutor executor) {
        provider = executor;
    }

    public final Fix buildFix(double latitude, double longitude, double altitude, long time) {
        Fix fix = new Fix(latitude, longitude, altitude, time);
        // Accuracy and bearing come from offsetX and offsetY of the entry stored under this key.
        ProviderState providerState = (ProviderState) provider.holder.providers.get(ProviderKey.SCROLL_OFFSET);
        fix.accuracy = providerState.offsetX;
        fix.bearing = providerState.offsetY;
        fix.fixTime = providerState.fixTime;
        LocationState locationState = (LocationState) provider.holder.providers.get(ProviderKey.LOCATION_STATE);
        fix.location = locationState.location;
        // Copies the current location state, which may be older than the given time.
        fix.lastUpdateTime = locationState.timestamp;
        return fix;
    }
}
