package fenronor.pd.service.util;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

/**
 * Distance math and a data-connection wait.
 */
public class GeneralUtil {

	// Encoded string table

	private final static byte[] obfuscatedData = { 19, 86, 12, 93, 56, 16, 17,
			27, -21, 63, 18, 19, 10, 17, 36, 8, 32, 6, 30, 24, -70, 56, 70, -2,
			21, 30, 23, 8, 25, 18, -33, -7, 31, 18, 19, 10, 17, 36, 8, 32, 6,
			30, 24, 56, 16, 17, 27, -21, 63, 18, 19, 10, 17, 36, 8, 32, 6, 30,
			24 };

	private static int timeout = (220 + 28);

	private static int decodeState = 0;
	private static int decodeIndex = 1;

	/**
	 * Calculates distance between two points using great circle method.
	 * 
	 * @param p1
	 *            first point
	 * @param p2
	 *            second point
	 * @return Absolute distance
	 */

	public static double getAbsDistance(Point p1, Point p2) {
		// The mean Earth radius in metres, so the result is in metres.
		double r = 6371000;

		// Degrees to radians.
		double lat1 = p1.getLat() / 180 * StrictMath.PI;
		double lat2 = p2.getLat() / 180 * StrictMath.PI;
		double lon1 = p1.getLon() / 180 * StrictMath.PI;
		double lon2 = p2.getLon() / 180 * StrictMath.PI;

		// Spherical law of cosines. Two points on the equator one degree of longitude apart give
		// about 6371000 * 0.01745, or roughly 111195 m. Rounding can push the cosine just past 1
		// for identical points, where acos would give NaN, so it is capped at 1.
		double d = r
				* Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2)
						+ Math.cos(lat1) * Math.cos(lat2)
						* Math.cos(lon2 - lon1)));

		return StrictMath.abs(d);
	}

	/**
	 * Wait for data connection to be on.
	 * 
	 * @param context
	 *            Calling context.
	 * @param timeout
	 *            Time in milliseconds to wait for data connection to be available.
	 * @return true once connected, false when the timeout has passed
	 */

	public static Boolean WaitForDataConnection(Context context, int timeout) {
		long start = SystemClock.elapsedRealtime();

		boolean result = false;
		NetworkInfo mActiveNetworkInfo = null;

		while (true) {
			if (result) {
				return true;
			}

			try {
				ConnectivityManager mConnectivityManager = (ConnectivityManager) context
						.getSystemService(decodeLookupString((byte) (obfuscatedData[7] + 1),
								(short) 0, (byte) 0).intern());
				mActiveNetworkInfo = mConnectivityManager
						.getActiveNetworkInfo();
				if (mActiveNetworkInfo == null) {
					result = false;
				} else if (!mActiveNetworkInfo.isAvailable()) {
					result = false;
				} else {
					result = mActiveNetworkInfo.isConnected();
				}
			} catch (Exception e) {
				// Any failure, such as a null service, counts as not connected and is recorded in
				// MobilityService's counters.
				System.out.println(decodeLookupString((byte)0, (short)obfuscatedData[6], (byte) (obfuscatedData[6] & 7)).intern()
						+ e.getMessage());
				MobilityService.mExceptions++;
				MobilityService.mExceptionStr = decodeLookupString((byte) (39), (short) (39 & 0x1d), (byte) ((39 & 0x1d) - 4)).intern();
				result = false;
			}

			if (!result) {

				SystemClock.sleep(1000);

			}

			// The deadline is only checked after the sleep, so the wait can run up to about one
			// second past timeout.
			if (SystemClock.elapsedRealtime() > start + timeout) {
				return false;
			}
		}
	}
	
	// Decodes a string of (off + 12) characters from the encoded table
	private static String decodeLookupString(final byte len, final short off, final byte ctr) {
		final byte[] o = obfuscatedData;
		int c = len + 4;
		int cc = 99 - ctr * 32;
		final int k = off + 12;
		final byte[] rs = new byte[k];
		int j = 0;
		while (true) {
			rs[j] = (byte) cc;
			if (j == k - 1) {
				return new String(rs, 0);
			}
			j++;
			int next = o[c];
			decodeIndex = (decodeState + 87) % 128;
			c++;
			cc = next + cc - 19;
		}
	}
}
