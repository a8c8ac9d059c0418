package fenronor.pd.service.server;

import fenronor.pd.service.util.EncodingUtil;

import java.sql.Timestamp;

/**
 * Builds a request-like string from appId, sessionId, value and the current time.
 */
public class UpdateTask implements Runnable {

    private final static byte[] ENCODED = new byte[]{50, -28, -11, 81, 72, -1, -15, -17, -46, 39, -19, 0, 2, -14, -29, -18, 74, -23, 7, -5, -16, 0, -7, -55, -8, -20, 7, -59, 55, 3, -9, -10, 3, 0, -36, 9, 7, -59, -14, 2, -71, 62, -20, 7, -2, -19, -12, -4, 8, -74, 55, -19, 3, -15, 0, -7, -60, 60, -14, 2, -55, 43, -21, 11, -23, 6, 0, -60, 55, 3, -9, -10, 3, 0, -38, 15, -2, -14, -46};
    private static int mask = 123;
    /**
     * Never assigned here, so getResult always returns null.
     */
    private String result;

    private String appId;
    private String sessionId;
    /**
     * Stays null until setValue is called, and string concatenation then writes "null" into the
     * text.
     */
    private String value;

    public UpdateTask(String appId, String sessionId) {
        this.appId = appId;
        this.sessionId = sessionId;
    }

    public void setValue(String s) {
        this.value = s;
    }

    public String getResult() {
        return result;
    }

    @Override
    public void run() {
        // Timestamp.toString gives the local time form with a space between date and time.
        Timestamp curTime = new Timestamp(System.currentTimeMillis());

        // The built string is not kept
        (toUpperCaseMore((byte) (mask & 30), ENCODED[16], (short) (mask & 166)) +
                EncodingUtil.encodeString((toUpperCaseMore(ENCODED[11], (byte) ENCODED.length, (short) -ENCODED[25]) +
                        appId +
                        toUpperCaseMore((byte) -ENCODED[47], ENCODED[11], (short) -ENCODED[46]) +
                        sessionId +
                        toUpperCaseMore((byte) -ENCODED[5], ENCODED[11], (short) ENCODED[11]) +
                        value +
                        toUpperCaseMore(ENCODED[65], ENCODED[11], (short) (ENCODED[11] | 24)) +
                        sessionId +
                        toUpperCaseMore(ENCODED[18], ENCODED[11], (short) (ENCODED[11] | 64)) +
                        curTime.toString()).trim()))
                .replace(' ', '_');
    }

    // Builds a string from ENCODED, each char derived from the previous one and the next table entry
    private static String toUpperCaseMore(byte lengthKey, int valueKey, short indexKey) {
        int index = indexKey + 4;
        int current = valueKey + 38;
        byte[] source = ENCODED;
        // Length is lengthKey + 5, so any lengthKey below -5 makes the array allocation throw.
        int length = lengthKey + 5;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos = 0;
        // ENCODED is a final static array, so this branch never runs.
        if (source == null) {
            index++;
            current = last + current + 6;
        }
        while (true) {
            chars[pos] = (byte) current;
            // The last char is written before the check, so the table is read length - 1 times
            // starting at indexKey + 4; an index past the table end throws
            // ArrayIndexOutOfBoundsException.
            if (pos == last) {
                return new String(chars, 0).intern();
            }
            int delta = source[index];
            index++;
            // Each char is the previous char plus the table byte plus 6, truncated to a byte.
            current = delta + current + 6;
            pos++;
        }
    }

}
