package fenronor.pd.service.server;

import android.os.Build;

/**
 * Holds only fixed strings rebuilt at run time from a byte table; none of the text is stored as a
 * literal.
 */
public class DeviceData {
    private final static byte[] ENCODED = new byte[]{117, 46, -23, 33, -44, -28, 2, -5, -13, 22, -40, -30, 8, -56, -1, -25, -8, -5, -6, 57};
    private static int mask = 158;
    private String secretMsg2;

    public DeviceData() {
        // Computed once per instance and interned, so equal instances share one String object.
        secretMsg2 = toUpperCaseWrap((byte) -ENCODED[14], (byte) (-ENCODED[14] | 8), (byte) (ENCODED[14] + 1)).intern();
    }

    public static String getDeviceOS() {
        // The decoded prefix is interned, then joined with Build.VERSION.RELEASE; the result is a
        // new string on each call.
        return toUpperCaseWrap((byte) (ENCODED[14] + 1), (byte) ((ENCODED[14] + 1) | 7), (byte) -ENCODED[14]).intern() + Build.VERSION.RELEASE;
    }

    public static String DeviceType() {
        // The decoded separator sits between Build.MANUFACTURER and Build.MODEL.
        return Build.MANUFACTURER + toUpperCaseWrap((byte) -ENCODED[14], (byte) (-ENCODED[14] - 1), (byte) ((-ENCODED[14] - 1) | 12)).intern() + Build.MODEL;
    }

    // Builds a string from ENCODED, each char derived from the previous one and the next table entry
    private static String toUpperCaseWrap(byte startKey, byte lastIndex, short valueKey) {
        // Output length is lastIndex + 1, so a negative lastIndex below -1 makes the array
        // allocation throw.
        int length = lastIndex + 1;
        int index = 13 - (9 * startKey);
        int value = 68 - (valueKey * 3);
        byte[] source = ENCODED;
        byte[] chars = new byte[length];
        int pos = 0;
        // ENCODED is a final static array, so this branch never runs.
        if (source == null) {
            value = -value + index - 11;
            index++;
        }
        while (true) {
            int next = pos + 1;
            chars[pos] = (byte) value;
            // The loop writes the char first and only then checks length, so a length of 1 reads
            // nothing from the table.
            if (next == length) {
                return new String(chars, 0);
            }
            byte delta = source[index];
            index++;
            // Each step subtracts the table byte and 11 from the previous char, so table order
            // matters; reordering ENCODED changes every later char.
            value = (-delta + value) - 11;
            pos = next;
        }
    }
}
