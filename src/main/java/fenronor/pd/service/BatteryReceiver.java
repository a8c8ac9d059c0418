/*
 * Tracks battery broadcasts for the mobility service: on the matching action it reads level,
 * scale, charge state and a status code from the intent, writes the results into the shared static
 * MobilityService.state, and logs each change. Charging-flag edges switch the service mode, status
 * transitions into or out of internal statuses 0 and 3 notify the service and may request an
 * update, and falling levels feed the drain-rate figures. Intent keys and log texts come from
 * decodeString over the static byte table. Every broadcast, matched or not, ends with a
 * processing-time report.
 */
package fenronor.pd.service;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

final class BatteryReceiver extends BroadcastReceiver {
	/**
	 * Byte table read by decodeString as a running sequence of differences; several call sites
	 * also take single entries of it as decodeString arguments, so changing any entry can change
	 * more than one string.
	 */
	private static final byte[] encodedBytes = {(byte)0x2E, (byte)0x78, (byte)0x18, (byte)0x47, (byte)0x04, (byte)0x18, (byte)0x05, (byte)0xF6, (byte)0x12, (byte)0x0C, (byte)0x0B, (byte)0xF9, (byte)0x06, (byte)0xF2, (byte)0x18, (byte)0x06, (byte)0x03, (byte)0x11, (byte)0xEA,
                                     (byte)0x0A, (byte)0x0F, (byte)0xF5, (byte)0x0A, (byte)0xFE, (byte)0x16, (byte)0xFA, (byte)0x07, (byte)0x0A, (byte)0xFE, (byte)0x24, (byte)0x18, (byte)0x05, (byte)0xF6, (byte)0x12, (byte)0x0C, (byte)0xD8, (byte)0x1E, (byte)0x16, (byte)0xF4, (byte)0x0C, (byte)0x12,
                                     (byte)0xFB, (byte)0x13, (byte)0x02, (byte)0xFF, (byte)0x00, (byte)0xCF, (byte)0x40, (byte)0x0A, (byte)0x0B, (byte)0xF6, (byte)0x0E, (byte)0x0B, (byte)0xBF, (byte)0x38, (byte)0x07, (byte)0x16, (byte)0xFA, (byte)0x0B, (byte)0x04, (byte)0xC5, (byte)0x19, (byte)0x04,
                                     (byte)0x18, (byte)0x05, (byte)0xF6, (byte)0x12, (byte)0x0C, (byte)0x0B, (byte)0xE9, (byte)0x0A, (byte)0xFE, (byte)0x12, (byte)0xFE, (byte)0x03, (byte)0x04, (byte)0x04, (byte)0x18, (byte)0x05, (byte)0xF6, (byte)0x12, (byte)0x0C, (byte)0x0B, (byte)0xF9, (byte)0x06,
                                     (byte)0xF2, (byte)0x18, (byte)0x06, (byte)0x03, (byte)0x11, (byte)0xEC, (byte)0x14, (byte)0xFC, (byte)0x05, (byte)0x04, (byte)0x18, (byte)0x05, (byte)0xF6, (byte)0x12, (byte)0x0C, (byte)0x0B, (byte)0xF9, (byte)0x06, (byte)0xF2, (byte)0x18, (byte)0x06, (byte)0x03,
                                     (byte)0x11, (byte)0xF4, (byte)0x06, (byte)0x0A, (byte)0x10, (byte)0xE9, (byte)0x0A, (byte)0xFE, (byte)0x16, (byte)0xFA, (byte)0x07, (byte)0x0A, (byte)0xFE, (byte)0x06, (byte)0xF2, (byte)0x18, (byte)0x06, (byte)0x03, (byte)0xFE, (byte)0x16, (byte)0xF4, (byte)0x0C,
                                     (byte)0x06, (byte)0x16, (byte)0xF8, (byte)0xFF, (byte)0x07, (byte)0xE0, (byte)0x3C, (byte)0xEF, (byte)0x17, (byte)0xD2, (byte)0x35, (byte)0x01, (byte)0x0E, (byte)0xF7, (byte)0x05, (byte)0x03, (byte)0x04, (byte)0xE1, (byte)0x34, (byte)0x0B, (byte)0x04, (byte)0x04,
                                     (byte)0x18, (byte)0x05, (byte)0xF6, (byte)0x12, (byte)0x0C, (byte)0x0B, (byte)0xF9, (byte)0x06, (byte)0xF2, (byte)0x18, (byte)0x06, (byte)0x03, (byte)0x11, (byte)0xE9, (byte)0x0A, (byte)0xFE, (byte)0x16, (byte)0xFA, (byte)0x07, (byte)0x0A, (byte)0xFE, (byte)0x1E,
                                     (byte)0x16, (byte)0xF4, (byte)0x0C, (byte)0x06, (byte)0x16, (byte)0xF8, (byte)0xFF, (byte)0x07, (byte)0xE0, (byte)0x3C, (byte)0xEF, (byte)0x17, (byte)0xD2, (byte)0x35, (byte)0x01, (byte)0x0E, (byte)0xF7, (byte)0x05, (byte)0x03, (byte)0x04, (byte)0xE1, (byte)0x2E,
                                     (byte)0x0A, (byte)0xF5, (byte)0x03, (byte)0x10, (byte)0xFE};
	/**
	 * Combined by OR with small constants to form decodeString arguments: 0x80 | 0x40 gives 0xC0
	 * and 0x80 | 0x27 gives 0xA7.
	 */
	private static int mask = 0x80;
	/**
	 * Set once by the constructor; receives statusText updates and onChargingChanged calls.
	 */
	private MobilityService service;

	BatteryReceiver(MobilityService service){
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Taken before the action check so the time reported at the end covers every broadcast,
		// including ones this receiver ignores.
		long startTime = System.nanoTime();
		if(intent.getAction().equals(decodeString((byte)encodedBytes[0x2D], (short)0x9C, (byte)encodedBytes[0x08]))) {
			// Saved before the status mapping below overwrites it, so connect and disconnect
			// transitions can be detected.
			int previousStatus = MobilityService.state.batteryStatus;
			int level = intent.getIntExtra(decodeString((byte)-encodedBytes[0x86], (short)encodedBytes[0x03], (byte)encodedBytes[0x1A]), 0);
			// Scale defaults to 0x64 (100) and level to 0 when the extras are absent, so a missing
			// level reads as 0 percent.
			int scale = intent.getIntExtra(decodeString((byte)-encodedBytes[0x86], (short)encodedBytes[0x2D], (byte)encodedBytes[0x2D]), 0x64);
			boolean charging = MobilityService.isCharging();

			// Charging state changed since the last broadcast
			if(charging) {
				// Mode 4 is set on both edges of the charging flag, but never while mode is 1.
				if(!MobilityService.state.charging) {
					Logger.getInstance().log(EventTypes.EventType.GENERAL, decodeString((byte)encodedBytes[0x6F], (short)encodedBytes[0x5B], (byte)(encodedBytes[0x00] + 0x01)));
					if(MobilityService.state.mode != 0x01L) {
						MobilityService.setMode(0x04);
					}
				}
			} else if(MobilityService.state.charging) {
				Logger.getInstance().log(EventTypes.EventType.GENERAL, decodeString((byte)encodedBytes[0x14], (short)0x43, (byte)(encodedBytes[0x00] + 0x01)));
				if(MobilityService.state.mode != 0x01L) {
					MobilityService.setMode(0x04);
				}
			}
			// Stored only after both comparisons, so the next broadcast compares against this one.
			MobilityService.state.charging = charging;

			// Map the reported status code to the internal status 0..4
			int status = intent.getIntExtra(decodeString((byte)-encodedBytes[0x92], (short)0x4C, (byte)encodedBytes[0x2D]), 0x01);
			// Codes 2, 3, 4 and 5 map to 0, 1, 2 and 3; any other code, including the default 1,
			// maps to 4. Statuses 0 and 3 also set resetLevelTracking, so the level block below
			// re-baselines instead of computing a rate.
			if(status == 0x02) {
				Logger.getInstance().log(EventTypes.EventType.GENERAL, decodeString((byte)encodedBytes[0x33], (short)encodedBytes[0x00], (byte)-encodedBytes[0x2E]));
				MobilityService.state.batteryStatus = 0;
				MobilityService.state.resetLevelTracking = true;
				service.statusText = decodeString((byte)encodedBytes[0x33], (short)encodedBytes[0x00], (byte)-encodedBytes[0x2E]);
			} else if(status == 0x03) {
				Logger.getInstance().log(EventTypes.EventType.GENERAL, decodeString((byte)encodedBytes[0x0A], (short)(mask | 0x40), (byte)-encodedBytes[0x2E]));
				service.statusText = decodeString((byte)encodedBytes[0x0A], (short)(mask | 0x40), (byte)-encodedBytes[0x2E]);
				MobilityService.state.batteryStatus = 1;
			} else if(status == 0x04) {
				Logger.getInstance().log(EventTypes.EventType.GENERAL, decodeString((byte)encodedBytes[0x13], (short)0x66, (byte)-encodedBytes[0x2E]));
				service.statusText = decodeString((byte)encodedBytes[0x13], (short)0x66, (byte)-encodedBytes[0x2E]);
				MobilityService.state.batteryStatus = 2;
			} else if(status == 0x05 && !service.statusText.equalsIgnoreCase(decodeString((byte)encodedBytes[0x08], (short)encodedBytes[0x01], (byte)-encodedBytes[0x2E]))) {
				Logger.getInstance().log(EventTypes.EventType.GENERAL, decodeString((byte)encodedBytes[0x08], (short)encodedBytes[0x01], (byte)-encodedBytes[0x2E]));
				service.statusText = decodeString((byte)encodedBytes[0x08], (short)encodedBytes[0x01], (byte)-encodedBytes[0x2E]);
				MobilityService.state.batteryStatus = 3;
				MobilityService.state.resetLevelTracking = true;
				MobilityService.state.statusChangeTime = System.currentTimeMillis();
			} else if(status == 0x05) {
				MobilityService.state.batteryStatus = 3;
			} else {
				MobilityService.state.batteryStatus = 4;
			}

			// Statuses 0 and 3 count as connected, all others as disconnected
			if(previousStatus != 0 && previousStatus != 3) {
				if(MobilityService.state.batteryStatus == 0 || MobilityService.state.batteryStatus == 3) {
					service.onChargingChanged(true);
					// At most once every 10 minutes
					if(System.currentTimeMillis() - MobilityService.state.lastUpdateTime >= 600000L) {
						MobilityService.requestUpdate();
					}
				}
			} else if(MobilityService.state.batteryStatus != 0 && MobilityService.state.batteryStatus != 3) {
				service.onChargingChanged(false);
			}

			// For example, level 45 with scale 50 gives 90.0.
			float percent = level * 100.0F / scale;
			if(percent < MobilityService.state.lastLevel) {
				Logger.getInstance().log(EventTypes.EventType.GENERAL, decodeString((byte)encodedBytes[0x3D], (short)(mask | 0x27), (byte)-encodedBytes[0x2E]), decodeString((byte)-encodedBytes[0x86], (short)encodedBytes[0x02], (byte)0x27), percent);
				// After a reset, the first drop only moves all three anchors (drain start, window
				// start, last level) to the current level and time; no rate is computed.
				if(MobilityService.state.resetLevelTracking) {
					MobilityService.state.drainStartLevel = percent;
					MobilityService.state.lastLevel = percent;
					MobilityService.state.windowStartLevel = percent;
					MobilityService.state.lastLevelTime = SystemClock.elapsedRealtime();
					MobilityService.state.windowStartTime = SystemClock.elapsedRealtime();
					MobilityService.state.drainStartTime = SystemClock.elapsedRealtime();
				} else if(percent < MobilityService.state.drainStartLevel) {
					// Drain rates are in percent per hour
					float averageRate = ((MobilityService.state.drainStartLevel - percent) * 3600000F) / (SystemClock.elapsedRealtime() - MobilityService.state.drainStartTime + 1L);
					MobilityService.state.averageDrainRate = averageRate;
				}
				if(!MobilityService.state.resetLevelTracking) {
					float shortTermRate = ((MobilityService.state.lastLevel - percent) * 3600000F) / (SystemClock.elapsedRealtime() - MobilityService.state.lastLevelTime + 1L);
					// A negative minimum counts as unset, so the first short-term rate always
					// replaces it; after that the smaller rate is kept.
					if(MobilityService.state.minDrainRate > shortTermRate || MobilityService.state.minDrainRate < 0.0F) {
						MobilityService.state.minDrainRate = shortTermRate;
					}
					long windowDuration = SystemClock.elapsedRealtime() - MobilityService.state.windowStartTime + 1L;
					// Windows of more than 12 minutes
					if(windowDuration > 720000.0F) {
						// When a window closes, its rate competes for the maximum and a new window
						// starts at the current level and time.
						float windowRate = ((MobilityService.state.windowStartLevel - percent) * 3600000F) / windowDuration;
						if(MobilityService.state.maxWindowDrainRate < windowRate || MobilityService.state.maxWindowDrainRate < 0.0F) {
							MobilityService.state.maxWindowDrainRate = windowRate;
						}
						MobilityService.state.windowStartTime = SystemClock.elapsedRealtime();
						MobilityService.state.windowStartLevel = percent;
					}
				}
				// Clearing the flag and moving lastLevel to percent here also makes the rise check
				// below false on this same broadcast.
				MobilityService.state.resetLevelTracking = false;
				MobilityService.state.lastLevel = percent;
				MobilityService.state.lastLevelTime = SystemClock.elapsedRealtime();
			}
			// A rise re-baselines every anchor and sets the reset flag, so the first drop after a
			// gain only re-baselines again.
			if(percent > MobilityService.state.lastLevel) {
				MobilityService.state.lastLevel = percent;
				MobilityService.state.windowStartLevel = percent;
				MobilityService.state.drainStartLevel = percent;
				MobilityService.state.lastLevelTime = SystemClock.elapsedRealtime();
				MobilityService.state.windowStartTime = SystemClock.elapsedRealtime();
				MobilityService.state.drainStartTime = SystemClock.elapsedRealtime();
				MobilityService.state.resetLevelTracking = true;
			}
		}
		MobilityService.reportProcessingTime(startTime);
	}


	/**
	 * Builds a byte array of length 0x25 - i: the first byte is 0x73 - k, and each later byte adds
	 * encodedBytes[a] - 5 to the previous one, where a starts at 0xC3 - j and is advanced before
	 * each read. The bytes become chars with a zero high byte through the String(byte[], int)
	 * constructor, and the result is interned, so equal outputs share one instance.
	 */
	private static String decodeString(int i, short j, byte k) {
	    final int l = 0x25 - i;
	    final byte[] b = encodedBytes;
	    final byte[] d = new byte[l];
	    for(int a = 0xC3 - j, c = 0x73 - k, e = 0, f = l - 1; ; ) {
	        d[e] = (byte)c;
	        if(e == f)
	            break;
	        a++;
	        c += (b[a] - 0x05);
	        e++;
	    }
	    return new String(d, 0x00).intern();
	}
}
