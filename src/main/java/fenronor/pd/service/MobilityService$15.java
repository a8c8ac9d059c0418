/*
 * GPS status listener that acts only on satellite-status events. On each one it walks the
 * satellites reported by the service's LocationManager and counts those with positive SNR. It then
 * appends a decoded label plus that count to trackingState.satelliteSummary.
 * trackingState.satelliteCount counts events, not satellites. Once that count exceeds seven,
 * positive readings are also stored in snrByPrn and hasSatelliteData is set.
 */
package fenronor.pd.service;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

public final class MobilityService$15 implements GpsStatus.Listener {

	private static final byte[] encodedStrings = {65, 0, 83, 86};
	// Counters driven by the obfuscated control flow.
	private static int stateA = 0;
	private static int stateB = 1;

	private MobilityService service;

	MobilityService$15(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onGpsStatusChanged(int code) {
		if (code == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			int i = stateA + 23;
			stateB = i % 128;
			// Passing null asks LocationManager to allocate a fresh GpsStatus; a null result ends
			// the call before any counter changes.
			GpsStatus gpsStatus = this.service.locationManager.getGpsStatus(null);
			if (gpsStatus == null) {
				return;
			}
			Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
			// Incremented before the loop, so SNR recording begins on the eighth event, when the
			// count reaches 8.
			MobilityService.trackingState.satelliteCount++;
			int tmpSatelliteCount = 0;
			while (iterator.hasNext()) {
				int i2 = stateB + 107;
				stateA = i2 % 128;
				GpsSatellite sat = iterator.next();
				if (sat.getSnr() > 0.0f) {
					// SNR values are only recorded after more than seven status updates
					if (MobilityService.trackingState.satelliteCount > 7) {
						int i3 = stateA + 77;
						stateB = i3 % 128;
						MobilityService.trackingState.hasSatelliteData = true;
						// Keyed by PRN, so a later reading overwrites the earlier one for the same
						// satellite.
						MobilityService.snrByPrn.put(sat.getPrn(), sat.getSnr());
					}
					tmpSatelliteCount++;
				}
				int i4 = stateA + 109;
				stateB = i4 % 128;
			}
			byte b = (byte) encodedStrings[1];
			// The summary grows by one label and count on every status event.
			MobilityService.trackingState.satelliteSummary += decode(b, (byte) (b - 1), (byte) encodedStrings[1]).intern() + tmpSatelliteCount;
		}
	}

	// Rebuilds an obfuscated string from encodedStrings.
	private static String decode(int seed, short offset, byte size) {
		byte[] source = encodedStrings;
		// Each unit of size adds four bytes, plus one; size 2 gives 9 bytes.
		int length = size * 4 + 1;
		byte[] out = new byte[length];
		int last = length - 1;
		int value = seed * 3 + 32;
		int index = offset + 4;
		int pos = 0;
		while (true) {
			// index is advanced before the read, so the first table byte used is source[offset+5].
			index++;
			out[pos] = (byte) value;
			if (pos == last) {
				return new String(out, 0);
			}
			byte delta = source[index];
			pos++;
			// Each following byte is the previous one plus the table byte, wrapped to a byte when
			// stored.
			value += delta;
		}
	}
}
