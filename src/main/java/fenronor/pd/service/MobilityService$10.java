/*
 * Broadcast receiver owned by a MobilityService instance. When an intent arrives with one
 * particular action, it broadcasts a new intent through MobilityService.appContext, with an extra
 * that carries the service's package name. The action strings and the extra key are rebuilt by
 * decode from the byte table. action() returns the same matched action, so registration and
 * matching share one string. Each call that returns normally passes its nanoTime start to
 * recordTiming.
 */
package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MobilityService$10 extends BroadcastReceiver {

	private static final byte[] encodedStrings = {43, -95, 5, 16, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2,
			55, -25, 2, -15, -11, 15, 15, -2, -8, 10, -6, 2, -26, 17, 13, -12, 8, -13, 13, -6, -8, 8, 57, -66, 12, 54,
			-69, 14, -13, -4, 13, 6, -2, 55, -59, -5, -6, 15, -9, -6, 70, -34, 15, -2, -8, 10, -6, 2, -26, 17, 13, -12,
			8, -19, -12, 8};
	// Counters driven by the obfuscated control flow.
	private static int stateA = 0;
	private static int stateB = 1;

	private MobilityService service;

	MobilityService$10(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		long startTime = System.nanoTime();
		if (intent.getAction().equals(decode(0, 0, (short) 1).intern())) {
			int i1 = stateB + 43;
			stateA = i1 % 128;
			// The outgoing action is decoded with an offset taken from a table entry, so changing
			// encodedStrings shifts this string as well.
			Intent i = new Intent(decode(0, (byte) -encodedStrings[24], (short) 0).intern());
			byte b = (byte) (encodedStrings[22] - 1);
			i.putExtra(decode(b, (byte) (b | 0x16), (byte) -encodedStrings[24]).intern(), this.service.getPackageName());
			MobilityService.appContext.sendBroadcast(i);
			int i2 = stateA + 95;
			stateB = i2 % 128;
		}
		MobilityService.recordTiming(startTime);
	}

	/** The action onReceive answers, for registering this receiver. */
	static String action() {
		return decode(0, 0, (short) 1).intern();
	}

	// Rebuilds an obfuscated string from encodedStrings.
	private static String decode(int seed, int offset, short size) {
		byte[] source = encodedStrings;
		// Output length shrinks by three per unit of size: size 1 gives 34 bytes and size 0 gives
		// 37.
		int length = 37 - size * 3;
		byte[] out = new byte[length];
		int last = length - 1;
		int value = 97 - seed * 19;
		// Reading starts at offset*3+4 and consumes one table byte per output byte after the
		// first.
		int index = offset * 3 + 4;
		int pos = 0;
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				// String(byte[], int hibyte) with hibyte 0 turns each byte, taken as unsigned,
				// into one char.
				return new String(out, 0);
			}
			pos++;
			byte delta = source[index];
			int counter = stateB + 53;
			stateA = counter % 128;
			// value is an int but is stored through a byte cast, so it effectively wraps modulo
			// 256.
			value -= delta;
			index++;
		}
	}
}
