package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listener for fixes that other apps caused (registered through TaskExecutor's provider cache):
 * keeps them as the last known location.
 */
public final class MobilityService$6 implements LocationListener {

	private MobilityService service;

	MobilityService$6(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onLocationChanged(Location location) {
		long startTime = System.nanoTime();
		if (location != null) {
			MobilityService.trackingState.lastLocation = location;
			MobilityService.notifyState(8);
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
