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
import android.os.Bundle;

public class StartOnBoot extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The preferences file name must match whatever other code writes the opt-out flag to, or
		// isOptedOut reads an empty file.
		SharedPreferences prefs = context.getSharedPreferences(decode(encodedStrings[34], encodedStrings[59], (byte) (encodedStrings[29] - 1)).intern(), Context.MODE_PRIVATE);
		// Everything below, including the log entry, runs only when isOptedOut returns true for
		// these preferences.
		if (PreferenceFlags.isOptedOut(prefs)) {
			Bundle extras = new Bundle();
			extras.putString(decode(encodedStrings[4], encodedStrings[34], (byte) (encodedStrings[34] | 0x32)).intern(), decode(encodedStrings[53], encodedStrings[34], encodedStrings[34]).intern());
			// Boot passes an extras bundle, unlike the user receiver, which starts the service
			// with its action only.
			ServiceLauncher.startWithBundle(context, IntentActions.BOOT_ACTION, extras);
			Logger.getInstance().log(EventTypes.EventType.INFO, decode((byte) (encodedStrings[53] - 1), (byte) ((byte) (encodedStrings[53] - 1) - 2), encodedStrings[4]).intern());
		}
	} // end of method

	
	private static final byte[] encodedStrings = {102, -99, -90, 125, 1, 6, -13, -11, 12, -7, -65, 68, 16, -10, 9, 11, -5, -54, 69,
			-9, -51, 72, -11, 16, 7, -10, -3, 5, -52, 34, 37, -10, 10, 6, 0, 14, 8, -35, 21, 16, 7, -10, -3, 5, -66, 73,
			15, 0, 1, -74, 54, 36, -16, 20, 5, -34, 34, -41, 48, 3, 8, 48, 3, 8, -11, 16, 7, -10, -3, 5, 29, -9, 4, -16,
			22, -12};

	
	// decodes a string from encodedStrings; the seeds select offset, length and start value
	private static String decode(short offsetSeed, int lengthSeed, int valueSeed) {
		byte[] data = encodedStrings;
		// sructure for decoded block
		final int blocksize = lengthSeed * 3 + 4;
		byte[] bs = new byte[blocksize];
		int i = 64 - offsetSeed * 3;
		int retVal = 116 - valueSeed;
		int j = 0;
		for (;;) {
			bs[j] = (byte) (retVal);
			
			if (++j == blocksize)
				return new String(bs, 0);
			else
				retVal += data[i++] - 3;
		}

	}

}
