/*
 * A TimestampedBase record that also carries an android Location.
 */
package fenronor.mobility.internal;

import android.location.Location;

public final class LocationState extends TimestampedBase {
    public Location location;
}
