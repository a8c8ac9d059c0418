/*
 * Bluetooth service listener for profile 1, which is BluetoothProfile.HEADSET. On connect it
 * stores the proxy as the service's headset and calls attachHeadset; on disconnect it clears the
 * headset. Other profiles are ignored.
 */
package fenronor.pd.service;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

final class MobilityService$21 implements BluetoothProfile.ServiceListener {

	private MobilityService service;

	MobilityService$21(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onServiceConnected(int profile, BluetoothProfile proxy) {
		if (profile == 1) {
			// The cast holds because only the headset profile's proxy is a BluetoothHeadset.
			this.service.headset =  (BluetoothHeadset) proxy;
			MobilityService.attachHeadset(this.service);
		}
	}

	@Override
	public final void onServiceDisconnected(int profile) {
		if (profile ==  1) {
			this.service.headset = null;
		}
	}
}
