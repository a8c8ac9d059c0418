/*
 * Broadcast receiver that passes every intent, together with the owning service, to
 * MobilityService.handleIntentA, where all filtering and work happen.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$24 extends BroadcastReceiver {

	private MobilityService service;

	MobilityService$24(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		MobilityService.handleIntentA(this.service, intent);
	}
}
