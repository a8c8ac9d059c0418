/*
 * Fans one LocationListener out to many. The single inner listener returned by nextItem records
 * each new location and its wall-clock time in the registry's LOCATION_STATE entry, then passes
 * every callback to each object in items, in iteration order. Status and provider enabled or
 * disabled callbacks are forwarded without recording anything. Every element of items must be a
 * LocationListener, or the cast in these loops throws ClassCastException.
 */
package fenronor.mobility.internal;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Iterator;

/**
 * Records the latest location and forwards location updates to the registered listeners.
 */
public final class LocationForwarder extends StoragePolicy {
    private final LocationListener listener = new LocationListener() {
        @Override
        public final void onLocationChanged(Location location) {
            // The shared state is updated before forwarding, so a receiver that reads
            // LOCATION_STATE during its own callback already sees the new location.
            LocationState locationState = (LocationState) owner.providers.get(BucketKey.LOCATION_STATE);
            locationState.timestamp = System.currentTimeMillis();
            locationState.location = location;

            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener receiver = (LocationListener) iterator.next();
                receiver.onLocationChanged(location);
            }
        }

        @Override
        public final void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only relayed; the stored location state is left untouched.
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener receiver = (LocationListener) iterator.next();
                receiver.onStatusChanged(provider, status, extras);
            }
        }

        @Override
        public final void onProviderEnabled(String provider) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener receiver = (LocationListener) iterator.next();
                receiver.onProviderEnabled(provider);
            }
        }

        @Override
        public final void onProviderDisabled(String provider) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener receiver = (LocationListener) iterator.next();
                receiver.onProviderDisabled(provider);
            }
        }
    };

    public LocationForwarder(ProviderRegistry providerRegistry) {
        super(providerRegistry);
    }

    /**
     * Returns the same listener object on every call, so every registration shares one forwarding
     * point.
     */
    @Override
    public final Object nextItem() {
        return listener;
    }
}
