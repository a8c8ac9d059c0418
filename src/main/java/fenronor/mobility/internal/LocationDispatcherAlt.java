package fenronor.mobility.internal;

import static fenronor.mobility.internal.BucketKey.LOCATION_STATE;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.Iterator;

/**
 * Location listener implementation. Records the latest location and dispatches location updates to all
 * registered listeners.
 */
public final class LocationDispatcherAlt extends StoragePolicy {
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public final void onLocationChanged(Location arg0) {
            // The LOCATION_STATE entry must already hold a LocationState, or the cast fails.
            LocationState state = (LocationState) owner.providers.get(LOCATION_STATE);
            state.timestamp = System.currentTimeMillis();
            state.location = arg0;
            // State is stored before dispatch, so listeners see the new location in the shared
            // record.
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener listener = (LocationListener) iterator.next();
                listener.onLocationChanged(arg0);
            }
        }

        @Override
        public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener listener = (LocationListener) iterator.next();
                listener.onStatusChanged(arg0, arg1, arg2);
            }
        }

        @Override
        public final void onProviderEnabled(String arg0) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener listener = (LocationListener) iterator.next();
                listener.onProviderEnabled(arg0);
            }
        }

        @Override
        public final void onProviderDisabled(String arg0) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                LocationListener listener = (LocationListener) iterator.next();
                listener.onProviderDisabled(arg0);
            }
        }

    };

    @Override
    public final Object nextItem() {
        // Always the same instance, so registering and removing use one object.
        return locationListener;
    }

    public LocationDispatcherAlt(ProviderRegistry owner) {
        super(owner);
    }

}
