/*
 * Location listener that adds one to stats.fixCount on every callback. For a non-null location it
 * stores the fix as trackingState.lastLocation and raises state notification 8. It times each call
 * with recordTiming, and it ignores the provider callbacks.
 */
package fenronor.pd.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class MobilityService$11 implements LocationListener {

	private MobilityService service;

	MobilityService$11(MobilityService service){
       this.service = service;
    }

	@Override
	public final void onLocationChanged(Location location) {
		long startTime = System.nanoTime();
		// Counted before the null check, so null deliveries still raise fixCount.
		MobilityService.stats.fixCount ++;
		if (location!=null) {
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
