package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

import android.location.Location;

/**
 * Distance helper used by GeofenceManager2.
 */
final class LocationTracker {
    private LocationTracker() {
    }

    /** Great-circle distance in metres between a fix and a point. */
    static double distanceTo(Location location, Point point) {
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), point.getLat(), point.getLon(), results);
        return results[0];
    }
}
