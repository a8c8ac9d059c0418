/*
 * Broadcast receiver that passes every intent, together with the owning service, to
 * MobilityService.handleIntentB, where all filtering and work happen.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$25 extends BroadcastReceiver {

	private MobilityService service;

	MobilityService$25(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		MobilityService.handleIntentB(this.service, intent);
	}
}
