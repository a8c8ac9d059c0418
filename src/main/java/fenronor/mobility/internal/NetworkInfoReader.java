/*
 * Builds a TrackRecord snapshot of the mobile network when flag is true, and returns null
 * otherwise. The operator name fills title and name, and the operator code is split into label and
 * tag. The network type goes to count, the cell location becomes a TripReport in detail, and the
 * active connection type goes to index. Each missing value is replaced by one placeholder from
 * decodeString, whose table the static initializer fills first.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class NetworkInfoReader {

    // opIndex and opSeed are bookkeeping counters; they do not affect the result
    public static TrackRecord readNetworkInfo(MobilityService mobilityService, boolean flag) {
        TrackRecord trackRecord = null;
        if (flag) {
            TelephonyManager telephonyManager = (TelephonyManager) mobilityService.getSystemService(decodeString((byte) keyBytes[14], (byte) keyBytes[5], (byte) (keyBytes[5] | 0x13)).intern());
            trackRecord = new TrackRecord();
            // An empty or null operator name falls back to the decoded placeholder.
            if (TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
                trackRecord.title = decodeString((byte) keyBytes[6], (byte) keyBytes[22], (byte) keyBytes[8]).intern();
                opSeed = (opIndex + 55) % 128;
            } else {
                trackRecord.title = telephonyManager.getNetworkOperatorName();
                opIndex = (opSeed + 63) % 128;
            }
            String operatorName = telephonyManager.getNetworkOperatorName();
            if (TextUtils.isEmpty(operatorName)) {
                trackRecord.name = decodeString((byte) keyBytes[6], (byte) keyBytes[22], (byte) keyBytes[8]).intern();
                opSeed = (opIndex + 37) % 128;
            } else {
                trackRecord.name = operatorName;
                opSeed = (opIndex + 21) % 128;
            }
            trackRecord.count = telephonyManager.getNetworkType();
            String operator = telephonyManager.getNetworkOperator();
            // the operator code is the three-digit MCC followed by the MNC
            if (TextUtils.isEmpty(operator) || operator.length() <= 3) {
                trackRecord.label = decodeString((byte) keyBytes[6], (byte) keyBytes[22], (byte) keyBytes[8]).intern();
                trackRecord.tag = decodeString((byte) keyBytes[6], (byte) keyBytes[22], (byte) keyBytes[8]).intern();
                opSeed = (opIndex + 5) % 128;
            } else {
                opIndex = (opSeed + 53) % 128;
                trackRecord.label = operator.substring(0, 3);
                trackRecord.tag = operator.substring(3);
                opIndex = (opSeed + 69) % 128;
            }
            TripReport tripReport = new TripReport();
            tripReport.dirty = true;
            // The telephony service is looked up again by the same decoded name to read the cell
            // location, which CellInfoConverter converts into the trip.
            tripReport.trip = CellInfoConverter.fromCellLocation(((TelephonyManager) mobilityService.getSystemService(decodeString((byte) keyBytes[14], (byte) keyBytes[5], (byte) (keyBytes[5] | 0x13)).intern())).getCellLocation());
            trackRecord.detail = tripReport;
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) mobilityService.getSystemService(decodeString((byte) keyBytes[5], (byte) ((byte) (keyBytes[5] | 0xd)), (byte) keyBytes[6]).intern())).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                opIndex = (opSeed + 67) % 128;
            }
            // No active network gives 0, which is also the value of
            // ConnectivityManager.TYPE_MOBILE, so index alone does not separate those two cases.
            trackRecord.index = activeNetworkInfo == null ? 0 : activeNetworkInfo.getType();
        }
        return trackRecord;
    }

    /**
     * This declaration precedes the static block, so the table that initKeyData sets there is the
     * value that stays.
     */
    private static byte[] keyBytes = null;
    private static int keyOffset;

    static {
        // Runs first because decodeString and the seeds below read keyBytes and keyOffset.
        initKeyData();
        opIndex = 0;
        opSeed = 1;
        decodeString((byte) (keyOffset & 3), (byte) (keyOffset + 1), (byte) keyBytes[5]).intern();
    }

    private static void initKeyData() {
        keyBytes = new byte[]{91, 35, 45, 48, -17, 0, 8, 16, 23, -24, 18, 4, -5, 8, 7, 16, 9, -10, 18, -6, 20, -4, 2, 15, 0, 8, 16, 6, 8, 16};
        keyOffset = 31;
    }

    // Decodes a string from the key table
    private static String decodeString(int lengthSeed, int valueSeed, byte offsetSeed) {
        byte[] table = keyBytes;
        // Output has 12-lengthSeed bytes. The first is 112-valueSeed, and each next one subtracts
        // table[offset] and adds 7, starting at offsetSeed+4. Example: lengthSeed 2 and offsetSeed
        // 3 give 10 bytes built with deltas from indices 7 through 15.
        int offset = offsetSeed + 4;
        int last = 12 - lengthSeed;
        int value = 112 - valueSeed;
        int position = -1;
        byte[] out = new byte[last];
        last -= 1;
        while (true) {
            position += 1;
            out[position] = (byte) value;
            if (position == last) {
                return new String(out, 0);
            }

            value = value - table[offset] + 7;
            ++offset;
            opIndex = (opSeed + 97) % 128;
        }
    }

    /**
     * These declarations have no initializer, so the values set in the static block are kept.
     */
    private static int opIndex;

    private static int opSeed;
}
