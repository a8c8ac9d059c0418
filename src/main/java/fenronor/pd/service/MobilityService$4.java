/*
 * Broadcast receiver that ignores the intent's contents and, on any delivery, runs
 * MobilityService.handleTimer for the owning service.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$4 extends BroadcastReceiver {

	private MobilityService service;

	MobilityService$4(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		MobilityService.handleTimer(this.service);
	}
}
