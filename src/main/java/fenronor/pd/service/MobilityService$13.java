/*
 * Location listener that copies a usable fix into the shared MobilityService.trackingState fields
 * and mirrors latitude and longitude into stats. It then stamps the fix time and raises state
 * notification 7. Every callback increments stats.locationCount first and is timed with
 * recordTiming, whether or not the fix is kept.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

final class MobilityService$13 implements LocationListener {

	private MobilityService service;

	MobilityService$13(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onLocationChanged(Location location) {
		long startTime = System.nanoTime();
		MobilityService.stats.locationCount++;
		// A fix is dropped when either coordinate is exactly -1000.0 or NaN; then only the counter
		// and the timing change.
		if (!(location.getLatitude() == -1000.0d || location.getLongitude() == -1000.0d || Double.isNaN(location.getLatitude()) || Double.isNaN(location.getLongitude()))) {
			MobilityService.trackingState.latitude = location.getLatitude();
			MobilityService.trackingState.longitude = location.getLongitude();
			MobilityService.trackingState.altitude = location.getAltitude();
			MobilityService.trackingState.speed = location.getSpeed();
			// Bearing and accuracy are reset to zero so that a fix lacking them does not keep the
			// previous fix's values; the has* checks below overwrite them when present.
			MobilityService.trackingState.bearing = 0.0f;
			MobilityService.trackingState.accuracy = 0.0f;
			MobilityService.trackingState.rawLocation = location;
			MobilityService.stats.lastLatitude = MobilityService.trackingState.latitude;
			MobilityService.stats.lastLongitude = MobilityService.trackingState.longitude;
			if (location.hasBearing()) {
				MobilityService.trackingState.bearing = location.getBearing();
			}
			if (location.hasAltitude()) {
				MobilityService.trackingState.altitude = location.getAltitude();
			}
			if (location.hasAccuracy()) {
				MobilityService.trackingState.accuracy = location.getAccuracy();
			}
			// elapsedRealtime is the monotonic clock since boot, including sleep, so fixTimeMillis
			// compares only with other elapsedRealtime readings, not with wall-clock times.
			MobilityService.trackingState.fixTimeMillis = SystemClock.elapsedRealtime();
			MobilityService.notifyState(7);
		}
		MobilityService.recordTiming(startTime);
	}

	@Override
	public final void onProviderDisabled(String arg0) {}

	@Override
	public final void onProviderEnabled(String arg0) {}

	@Override
	public final void onStatusChanged(String arg0, int arg1, Bundle arg2) {}
}
