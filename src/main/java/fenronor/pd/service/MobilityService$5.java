/*
 * Broadcast receiver that reacts to one decoded action. It reads a boolean extra, stores it in
 * stats.extraFlag and raises state notification 11. Each call is timed with recordTiming. action()
 * returns the same decoded action, so registration covers exactly what onReceive checks.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$5 extends BroadcastReceiver {

    private static final byte[] encodedStrings = new byte[]{23,
            -45, 121, -28, 6, -14, 24, -10,
            18, -5, 19, 2, -1, 0, -49, 64, 10,
            11, -10, 14, 11, -65, 56, 7, 22, -6,
            11, 4, -59, 24, 13, 14, 3, 1, -6,
            18, -4, 31, -13, 7, -6, 6
    };
    private MobilityService service;

	MobilityService$5(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		long startTime = System.nanoTime();
		if (intent.getAction().equals(decode((byte) encodedStrings[13], (byte) encodedStrings[33], (byte) encodedStrings[13]).intern())) {
			// A missing key yields the default, false, so an intent without the extra clears
			// extraFlag.
			boolean value = intent.getBooleanExtra(decode((byte) encodedStrings[33], (byte) encodedStrings[13], (byte) encodedStrings[33]).intern(), false);

			MobilityService.stats.extraFlag = value;
			MobilityService.notifyState(11);
		}
		MobilityService.recordTiming(startTime);
    }

    /** The action onReceive answers, for registering this receiver. */
    static String action() {
        return decode((byte) encodedStrings[13], (byte) encodedStrings[33], (byte) encodedStrings[13]).intern();
    }

    // Rebuilds an obfuscated string from encodedStrings.
    private static String decode(byte seed, byte size, byte offset) {
        byte[] source = encodedStrings;
        // Thirty bytes per unit of size, plus five: size 1 gives 35 bytes and size 0 gives 5.
        int length = size * 30 + 5;
        byte[] out = new byte[length];
        int last = length - 1;
        // Because index is incremented before each read, the first table byte used is source[8 -
        // offset*4].
        int index = 7 - offset * 4;
        // The first byte is 18 times seed plus 97, wrapped to a byte when stored.
        int value = seed * 18 + 97;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            int next = pos + 1;
            if (pos == last) {
                return new String(out, 0);
            }
            index++;
            // Each later byte is the previous value plus the table byte minus 5.
            value = source[index] + value - 5;
            pos = next;
        }
    }

}
