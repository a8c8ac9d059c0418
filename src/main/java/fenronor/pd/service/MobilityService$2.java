/*
 * Broadcast receiver that tracks whether GPS is switched on, using two actions decoded from its
 * byte table. The first action logs, enables GPS in LocationTracker2 and sets stats.gpsActive. It
 * then resumes sensors when the last fix is recent and retries remain. The second action logs,
 * disables GPS in the tracker and clears gpsActive. Either action raises notification 5 unless
 * stats.gpsState is 1. intentFilter() reuses the same decode calls, so the registered actions
 * match the checks in onReceive.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.LocationTracker2;
import fenronor.mobility.internal.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class MobilityService$2 extends BroadcastReceiver {

    private static final byte[] encodedStrings = new byte[]{
            84, -57, -29, -6, 18, -5, 19, 2,
            -1,0,-49,64,10,11,-10,14,11,
            -65,56,7,22,-6,11,4,-59,42,-11,
            20,-8,5,14,22,-11,-4,5,7,
            22,-6,11,4,22,-7,-11,20,-8,
            5,14,22,-11,-4,5,18,-5,19,
            2,-1,0,-49,64,10,11,-10,14,
            11,-65,56,7,22,-6,11,4,-59,
            42,-11,20,-8,5,14,22,-11,4,
            7,22,-6,11,4,22,-7,-11,20,
            -8,5,14,22,-11,4
    };
    private static int stateA = 42;
    // Counters driven by the obfuscated control flow.
    private static int stateB = 0;
    private static int stateC = 1;
    private MobilityService service;

	MobilityService$2(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		long startTime = System.nanoTime();
		String action = intent.getAction();
		byte b = (byte) -encodedStrings[8];
		// stateA is never assigned in this class, so this offset is 42 + 4 = 46.
		if (action.equals(decode(b, (byte) (b | 0xe), (byte) (stateA + 4)).intern())) {
			byte b1 = (byte) encodedStrings[9];
			Logger.getInstance().log(EventTypes.EventType.INFO, new Object[]{decode(b1, b1, (byte) (b1 | 0x4c)).intern()});
			LocationTracker2.getInstance().setGpsEnabled(true);
			MobilityService.stats.gpsActive = true;
			// Notification 5 is skipped only when gpsState equals 1.
			if (MobilityService.stats.gpsState != 1L) {
				int i = stateB + 107;
				stateC = i % 128;
				MobilityService.notifyState(5);
			}
			// 600000 ms is ten minutes on the wall clock; a fix 9 minutes old gives 540000, which
			// passes. lastFixMillis must therefore hold currentTimeMillis values.
			if (System.currentTimeMillis() - MobilityService.stats.lastFixMillis < 600000L) {
				int i = stateC + 25;
				stateB = i % 128;
				// Only retryCount values 0 through 29 allow sensors to resume.
				if (MobilityService.stats.retryCount < 30) {
					int i2 = stateC + 47;
					stateB = i2 % 128;
					MobilityService.resumeSensors();
				}
			}
		}

		// The two checks are independent; an action matching neither only records timing.
		if (intent.getAction().equals(decode((byte) -encodedStrings[8], (byte) 16, (byte) encodedStrings[8]).intern())) {
			Logger.getInstance().log(EventTypes.EventType.INFO, decode((byte) encodedStrings[9], (byte) -encodedStrings[8], (short) 30).intern());
			LocationTracker2.getInstance().setGpsEnabled(false);
			MobilityService.stats.gpsActive = false;
			if (MobilityService.stats.gpsState != 1L) {
				MobilityService.notifyState(5);
				int i = stateC + 19;
				stateB = i % 128;
			}
		}
		MobilityService.recordTiming(startTime);
	}

	/** The two actions onReceive answers, for registering this receiver. */
	static IntentFilter intentFilter() {
		IntentFilter filter = new IntentFilter();
		byte b = (byte) -encodedStrings[8];
		// These must stay identical to the decode calls in onReceive, or the receiver would be
		// registered for actions it does not handle.
		filter.addAction(decode(b, (byte) (b | 0xe), (byte) (stateA + 4)).intern());
		filter.addAction(decode((byte) -encodedStrings[8], (byte) 16, (byte) encodedStrings[8]).intern());
		return filter;
	}

	// Rebuilds an obfuscated string from encodedStrings.
	private static String decode(byte seed, byte size, short offset) {
		byte[] source = encodedStrings;
		// size 0 yields 16 bytes, so 15 table entries are read after the seed byte.
		int length = size + 16;
		byte[] out = new byte[length];
		// The first byte depends only on seed: 32 times seed plus 65.
		int value = (seed << 5) + 65;
		int index = offset + 4;
		int pos = 0;
		while (true) {
			// Incremented before use, so reading starts at source[offset+5].
			index++;
			int next = pos + 1;
			out[pos] = (byte) value;
			if (next == length) {
				return new String(out, 0);
			}
			// Each byte is the previous value plus the table byte minus 5, truncated to a byte
			// when stored.
			value = source[index] + value - 5;
			int counter = stateC + 41;
			stateB = counter % 128;
			pos = next;
		}
	}
}
