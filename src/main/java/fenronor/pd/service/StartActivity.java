package fenronor.pd.service;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

public class StartActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		AlertDialog ad;

		final StartActivity self = this;
		ad = adb.create();
		ad.setTitle(decode((short) 179, encodedStrings[15], (short) (encodedStrings[15] | 0x8e)));
		ad.setMessage(decode((short) 163, (byte) -encodedStrings[44], encodedStrings[15]));
		ad.setButton(decode(encodedStrings[8], encodedStrings[13], 153), new DialogInterface.OnClickListener() {
			private static final byte[] listenerStrings = {49, -121, -18, 61, -16, 10, -9, -11, 5, 54, -69, 9, 51, -72, 11, -16, -7,
					10, 3, -5, 52, -34, -37, 10, -10, -6, 0, -14, -8, 35, -21, -16, -7, 10, 3, -5, -16, 7, -17, 0, 3, 2,
					51, -62, -8, -9, 12, -12, -9, 67, -54, -5, -20, 8, -9, -2, 61, -34, 9, -11, -8, -16, 7, -17, 0, 3,
					2, 51, -62, -8, -9, 12, -12, -9, 67, -58, -22, 1, -1, 14, 48, -72, 8, -10, -6, -5, 14, -21, -2, 67,
					-35, 10, -15, 5, -20, 2, 1, 0, 3, -1, -22, 12, -16, 7, -17, 0, 3, 2, 51, -62, -8, -9, 12, -12, -9,
					67, -58, -22, 1, -1, 14, 48, -72, 8, -10, -6, -5, 14, -21, -2, 67, -30, 3, -15, -2, -20, 10, 10,
					-17, 1, -9, 0, 12, -5, -6, -8, 7, -12, -15, 19, -1, -20, -16, 10, -9, -11, 5, 54, -69, 9, 51, -72,
					11, -16, -7, 10, 3, -5, 52, -35, -22, -24, 10, -1, 3, -22, 12, 14, -30, 41, -33, -20, -15, -1, 60,
					-54, -16, 7, -17, 0, 3, 2, 51, -65, 8, -23, 4, 8, -8, 0, -16, 65, -54, -5, -20, 8, -9, -2, 61, -30,
					-8, -8, -4, 16, -14, -3, -22, 9, 8, -10, -6, -5, 14, -21, -2, -16, 7, -17, 0, 3, 2, 51, -62, -8, -9,
					12, -12, -9, 67, -58, -22, 1, -1, 14, 48, -72, 8, -10, -6, -5, 14, -21, -2, 67, -30, -8, -9, 12,
					-12, -9, -17, 14, -25, 19, -4, -13, 4, -21, -12, 7, 65, -68, -16, 10, -9, -11, 5, 54, -69, 9, 51,
					-72, 11, -16, -7, 10, 3, -5, 52, -34, -37, 10, -10, -6, 0, -14, -8, 35, -21, -16, -7, 10, 3, -5, 66,
					-73, -15, 0, -1, 74, -86, -4, 16, -20, -5, 48, -37, -20, 8, -16, 10, -14, -8, -38, -8, 7, 65, -48,
					-47, 86, -38, -33, -20};
			private static int keySeed = 85;

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				Intent shortcutIntent = new Intent(decodeListenerString(141, (byte) -listenerStrings[265], (byte) ((byte) -listenerStrings[265] | 0x10)));
				ApplicationInfo ai = self.getApplicationInfo();
				shortcutIntent.putExtra(decodeListenerString(262, (byte) -listenerStrings[195], (byte) ((byte) -listenerStrings[195] + 4)), decodeListenerString(listenerStrings[26], (byte) (listenerStrings[26] | 0x2e), listenerStrings[26]));
				shortcutIntent.putExtra(decodeListenerString(229, listenerStrings[80], (byte) -listenerStrings[131]), false);
				ComponentName cn = new ComponentName(ai.packageName, decodeListenerString(171, 26, 27));
				shortcutIntent.putExtra(decodeListenerString(98, (byte) -listenerStrings[30], 27), new Intent(decodeListenerString(287, 31, 27)).setComponent(cn));
				Context context = self.getApplicationContext();
				// The decoded pieces are concatenated onto the package name and looked up by full
				// name with getIdentifier; if any piece changes, the lookup returns 0 and
				// fromContext gets that id.
				String resourcePath = self.getApplicationContext().getPackageName() 
							+ StartActivity.decode((short) 179, (short) 18, 158) 
							+ decodeListenerString(63, listenerStrings[0], (byte) -listenerStrings[131]) 
							+ StartActivity.decode((short) 179, encodedStrings[4], 158) 
							+ decodeListenerString(179, listenerStrings[80], (byte) (listenerStrings[80] & 0xe8));
				int resourceID = self.getApplicationContext().getResources().getIdentifier(resourcePath, null, null);
				Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(context, resourceID);
				shortcutIntent.putExtra(decodeListenerString((short) (keySeed | 0x88), listenerStrings[79], 27), shortcutIconResource);
				self.sendBroadcast(shortcutIntent);
				// Action and class name are decoded from identical seeds, so the service intent's
				// action string always equals its class name.
				Intent serviceIntent = new Intent(decodeListenerString(319, (byte) -listenerStrings[171], (byte) ((byte) -listenerStrings[171] + 3)));
				serviceIntent.setClassName(self.getPackageName(), decodeListenerString(319, (byte) -listenerStrings[171], (byte) ((byte) -listenerStrings[171] + 3)));
				self.startService(serviceIntent);
				// Logging and finish run only after both the broadcast and startService return; an
				// exception from either skips them.
				Logger.getInstance().log(EventTypes.EventType.INFO, decodeListenerString(56, listenerStrings[26], (byte) -listenerStrings[265]));
				self.finish();
			}

			// decodes a string from listenerStrings; the seeds select offset, length and start value
			private static String decodeListenerString(int offsetSeed, int lengthSeed, int valueSeed) {
				byte[] data = listenerStrings;
				// Length is 57 - lengthSeed and the start byte is valueSeed + 70; each next byte
				// subtracts listenerStrings[i] and 3, reading from i = 323 - offsetSeed onward. A
				// lengthSeed of 57 or more gives an empty or negative-size array.
				final int length = 57 - lengthSeed;
				byte[] bs = new byte[length];
				int i = 322 - offsetSeed;
				int k = valueSeed + 70;
				int j = 0;
				for (;;) {
					i++;
					bs[j] = (byte) k;
					if (++j == length) {
						return new String(bs, 0).intern();
					}
					k = k - data[i] - 3;
				}
			}
		});
		// The second button only closes the activity, leaving shortcut and service untouched.
		ad.setButton2(decode(encodedStrings[15], encodedStrings[16], (short) (encodedStrings[16] | 0x90)), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				self.finish();
			}
		});
		ad.show();
	} // end of method

	
	static final byte[] encodedStrings = {75, -34, -102, -87, 29, -6, 2, 9, 5, -14, -69, 33, 38, 11, -13, 0, 8, -8, 9, 6, 55, -89,
			67, 9, -3, -6, 8, -2, 5, -7, -71, 79, -1, -78, 2, 31, 34, 0, 2, 11, 4, -82, -2, 89, -10, 6, -85, 67, 12, -1,
			-8, 3, 9, -5, -77, 84, -12, -7, 19, -58, -26, -22, 0, 39, -3, -37, 80, 22, 6, -85, 87, -14, 3, 0, -76, 82,
			-13, -2, 6, -4, 17, -17, -69, 65, -65, 38, 35, 5, -10, -23, 44, -54, 30, 17, -82, 73, -6, 12, -1, -78, 79,
			-1, -78, 89, -10, 6, -3, -82, 72, 7, -2, -8, 11, -15, 6, -2, -55, -14, 80, 2, -13, 14, 0, -10, 5, -7, -71,
			73, 11, -84, 87, -14, 3, 0, -76, 65, 11, 0, 3, 8, -87, 89, -10, 6, -85, 84, -5, -79, 65, 11, 11, -22, 24,
			-6, -83, 70, 3, 5, -10, -68, 89, -10, 6, -3, -82, 80, -15, 17, -7, -6, -1, -68, 67, -2, 17, -68, 0, 0, 34,
			0, 2, 11, 4, 33, -2, 9, -3, 5, -9};
	
	// only read by the decoder to pick one of two equivalent branches
	private static int switchState = 1;

	/**
	 * Builds blocksize = 159 - lengthSeed bytes; the first is 76 - valueSeed, and each later byte
	 * adds encodedStrings[i] to the running value, starting at i = 183 - offsetSeed. Callers must
	 * keep i + blocksize - 2 inside the table.
	 */
	static String decode(short offsetSeed, short valueSeed, int lengthSeed) {
		// pointer for decoded block
		int j = -1;
		// first encoded byte
		int i = 183 - offsetSeed;
		// sructure for decoded block
		final int blocksize = 159 - lengthSeed;
		byte[] data = encodedStrings;
		// running decoder "state"
		int k = 76 - valueSeed;
		byte[] bs = new byte[blocksize];
		int last = blocksize - 1;
		decodeLoop: while (true) {
			j++;
			bs[j] = (byte) k;
			if (j == last) {
				// Interned, so repeated calls with the same seeds yield the same String instance.
				return new String(bs, 0).intern();
			}
			byte delta = data[i];
			int branch = 0;
			int selected;
			// (switchState + 7) % 2 is 0 only when switchState is odd, as it is at 1; either path
			// reaches a case that adds delta and advances i, so the output does not depend on
			// switchState.
			if ((switchState + 7) % 2 != 0) {
				selected = 0;
			} else {
				branch = 19;
				selected = 1;
			}
			while (true) {
				if (selected != 0) {
					// both cases apply the same step
					switch (branch) {
					case 19: 
						k += delta;
						i++;
						continue decodeLoop;
					case 20: 
						k += delta;
						i++;
						continue decodeLoop;
					default:
						selected = 0;
						continue;
					}
				}
				branch = 20;
				selected = 1;
			}
		}
	}
}
