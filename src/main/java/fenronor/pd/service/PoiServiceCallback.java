package fenronor.pd.service;

import fenronor.mobility.internal.LocationState2;

/**
 * The service's view that the user-state subscribers read (last fix, home and office points and
 * the activity and place signals); it is the {@link LocationState2} the subscribers are built with.
 * Implemented by {@code MobilityService$19}.
 */
public interface PoiServiceCallback extends LocationState2 {
}
