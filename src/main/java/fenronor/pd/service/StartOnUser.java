package fenronor.pd.service;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.IntentActions;
import fenronor.mobility.internal.Logger;
import fenronor.mobility.internal.PreferenceFlags;
import fenronor.mobility.internal.ServiceLauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class StartOnUser extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(decode((byte) -encodedStrings[45], encodedStrings[31], encodedStrings[31]).intern(), Context.MODE_PRIVATE);
		// The service is started and logged only when isOptedOut returns true, matching the boot
		// receiver's check.
		if (PreferenceFlags.isOptedOut(prefs)) {
			ServiceLauncher.start(context, IntentActions.USER_ACTION);
			Logger.getInstance().log(EventTypes.EventType.INFO, decode(encodedStrings[31], (byte) -encodedStrings[45], (byte) -encodedStrings[45]).intern());
		}
	} // end of method

	
	private static final byte[] encodedStrings = {107, -63, -44, -26, 11, -12, 7, 65, -68, -16, 10, -9, -11, 5, 54, -69, 9, 51, -72,
			11, -16, -7, 10, 3, -5, 52, -34, -37, 10, -10, -6, 0, -14, -8, 35, -21, -16, -7, 10, 3, -5, 66, -73, -15, 0,
			-1, 74, -54, -36, 16, -20, -5, 34, -34, 22, -33, 11, -16, 11, -16, -7, 10, 3, -5, -29, 9, -4, 16, -22, 12};
	// only read by the decoder to pick one of two equivalent branches
	private static int switchState = 1;

	/**
	 * Length is lengthSeed*42 + 13 and the first byte is 115 - valueSeed*32; reading starts at 58
	 * - offsetSeed*54 and each step subtracts data[ri] and 3. Small seed changes move these by
	 * large strides, so a seed off by one runs past the table.
	 */
	private static String decode(short valueSeed, int offsetSeed, int lengthSeed) {
		// sructure for decoded block
		final int blocksize = lengthSeed * 42 + 13;
		byte[] data = encodedStrings;
		byte[] bs = new byte[blocksize];
		// running decoder "state"
		int k = 115 - (valueSeed << 5);
		int ri = 57 - offsetSeed * 54;
		// pointer for decoded block
		int j = 0;
		outp: while (true) {
			int next = j + 1;
			bs[j] = (byte) k;
			if (next != blocksize) {
				j = next;
				inner: while (true) {
					ri++;
					k = k - data[ri] - 3;
					int branch = 0;
					int selected;
					// With switchState at 1 the sum 66 is even and branch 0 is taken, which
					// restarts the outer loop; branch 1 stores the same byte inline, so both paths
					// produce the same output.
					if ((switchState + 65) % 2 != 0) {
						selected = 0;
					} else {
						branch = 0;
						selected = 1;
					}
					while (true) {
						if (selected != 0) {
							// both cases store the next byte
							switch (branch) {
							case 0: 
								continue outp;
							case 1: {
								int afterNext = j + 1;
								bs[j] = (byte) k;
								if (afterNext != blocksize) {
									j = afterNext;
									continue inner;
								}
								break inner;
							}
							default:
								selected = 0;
								continue;
							}
						}
						branch = 1;
						selected = 1;
					}
				}
			}
			// Reached only when the last byte is written, after exactly blocksize stores.
			return new String(bs, 0);
		}

	}
}
