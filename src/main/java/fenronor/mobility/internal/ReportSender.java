/*
 * Runnable that, when run, assembles a one-line report from source, details, tag and the current
 * time. The parts are separated by fixed labels from decodeString, and the trimmed text is passed
 * to StringDecoder.decode. tag is public and read only in run, so it can be set between
 * construction and execution.
 */
package fenronor.mobility.internal;

import java.sql.Timestamp;

public final class ReportSender implements Runnable {
    private String source;
    private String details;
    public String tag;
    private final static byte[] encodedBytes = {70, 4, 75, 97, -72, 1, 15, 17, 46, -74, 23, -7, 5, 16, 0, 7, 55, 8, 20, -7, 59, -55, -3, 9, 10, -3, 0, 36, -9, -7, 59, 14, -2, 71, -62, 20, -7, 2, 19, 12, 4, -8, 74, -55, 19, -3, 15, 0, 7, 60, -60, 14, -2, 55, -43, 21, -11, 23, -6, 0, 60, -55, -3, 9, 10, -3, 0, 38, -15, 2, 14, 46};
    private static int seqB = 1;
    private static int seqA = 0;

    public ReportSender(final String source, final String details)
    {
         this.source = source;
         this.details = details;
    }

    @Override
    public final void run()
    {
        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
        decodeString((byte) encodedBytes[12], (byte) 26, (short) 26);
        // Any null among source, details or tag appears as the text "null". details is inserted
        // twice. Timestamp.toString renders the time as yyyy-mm-dd hh:mm:ss.fffffffff.
        String message = decodeString((byte) encodedBytes[14], (byte) encodedBytes[39], (byte) encodedBytes[14]) + source + decodeString((short) 79, (byte) encodedBytes[1], (byte) encodedBytes[1]) +
                                 details + decodeString((short) 79, (byte) -encodedBytes[5], (byte) encodedBytes[5]) + tag + decodeString((short) 79, (byte) encodedBytes[13], (byte) -encodedBytes[58]) + details + decodeString((short) 79, (byte) (encodedBytes[16] + 1), (byte) encodedBytes[15]) + currentTimestamp.toString();

        StringDecoder.decode(message.trim());
    }

    /**
     * Produces endIndex + 5 bytes starting from 117 - key. Each later byte is the previous one
     * minus encodedBytes[pos] plus 6, reading from index startIndex + 5 onward. Both state paths
     * apply the same update; the static counters' parity only selects which path runs. The result
     * is interned.
     */
    private static String decodeString(short key, int startIndex, short endIndex) {
        byte[] data = encodedBytes;
        int size = endIndex + 5;
        byte[] decoded = new byte[size];
        int pos = startIndex + 4;
        int decodedVal = 117 - key;
        int fill = 0;

        while (true) {
            int next = fill + 1;
            pos++;
            decoded[fill] = (byte) decodedVal;

            if (next == size) {
                return new String(decoded, 0).intern();
            }

            byte delta = data[pos];
            int step = seqA + 87;
            seqB = step % 128;
            int state = 0;
            boolean pending;

            if (step % 2 == 0) {
                state = 79;
                pending = false;
            } else {
                pending = true;
            }

            while (true) {
                if (pending) {
                    state = 94;
                    pending = false;
                    continue;
                }

                switch (state) {
                    case 79:
                        decodedVal = decodedVal - delta + 6;
                        break;
                    case 94:
                        decodedVal = decodedVal - delta + 6;
                        break;
                    default:
                        pending = true;
                        continue;
                }

                int nextStep = seqB + 107;
                seqA = nextStep % 128;

                if (nextStep % 2 != 0) {
                    fill = next;
                    break;
                }

                fill = next;
                break;
            }
        }
    }

}
