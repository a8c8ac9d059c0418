package fenronor.mobility.internal;

import android.location.Location;

public final class LocationChangeFilter {

  private Location lastLocation;

  /**
   * This method will return TRUE if:
   * 1. this is the 1st location, or
   * 2. time between last location is more than 10 seconds between last and current locations, or
   * 3. the new location is more than 3 meters away from the last one
   */
  public final boolean isSignificantChange(Location location) {
    try {
      if (lastLocation == null) {
        return true;
      }

      // Compares fix timestamps rather than wall clock, so a fix older than the last one gives a
      // negative delta and falls through to the distance check.
      long timeDelta = location.getTime() - lastLocation.getTime();
      if (timeDelta > 10000L) return true;

      float distance = lastLocation.distanceTo(location);
      if (distance > 3) {
        return true;
      } else {
        return false;
      }

    } finally {
      // Runs on every return path, so the next call always compares against this location, even
      // when it was judged insignificant.
      lastLocation = location;
    }
  }

}
