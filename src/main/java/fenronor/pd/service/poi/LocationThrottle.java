package fenronor.pd.service.poi;

import android.location.Location;

import java.util.concurrent.TimeUnit;

/**
* Should limit the calls to handle new location
* 10 sec time diff or 3 meters distance diff
* */
public class LocationThrottle {
    private static final long MAX_TIME_GAP_MS = TimeUnit.SECONDS.toMillis(10);
    private static final long MIN_DISTANCE_METERS = 3;
    private Location lastLocation;

    public boolean shouldHandleNewLocation(Location location) {
        try {
            // Handles the first location, one more than 10 s newer than the last, or one more than
            // 3 m away. For example, a fix 5 s later and 2 m away is skipped.
            return lastLocation == null || location.getTime() - lastLocation.getTime() > MAX_TIME_GAP_MS || lastLocation.distanceTo(location) > MIN_DISTANCE_METERS;
        } finally {
            //Location is updated every time
            lastLocation = location;
        }
    }
}
