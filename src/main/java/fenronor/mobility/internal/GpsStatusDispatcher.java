package fenronor.mobility.internal;

import android.location.GpsStatus;

import java.util.Iterator;

/**
 * Dispatches GPS status changes to all registered listeners through one shared listener.
 */
public final class GpsStatusDispatcher extends StoragePolicy {
    /**
     * One shared listener is registered with the system and fans each status change out to every
     * stored listener.
     */
    public final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public final void onGpsStatusChanged(int arg0) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                GpsStatus.Listener listener = (GpsStatus.Listener) iterator.next();
                listener.onGpsStatusChanged(arg0);
            }
        }
    };

    @Override
    public final Object nextItem() {
        // Always the same instance, so registering and removing use one object.
        return gpsStatusListener;
    }

    public GpsStatusDispatcher(ProviderRegistry owner) {
        super(owner);
    }

}
