package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;

/**
 * Posts one broadcast per call; the network query runs on a new thread each time, so callers never
 * wait on it.
 */
public final class LocationBroadcaster {
    // Queries the given values on a background thread and broadcasts the parsed result
    public final void sendLocationBroadcast(final MobilityService service, final double latitude, final double longitude, final double altitude, final double accuracy) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                int value = 0;
                String latitudeText = Double.toString(latitude);
                String longitudeText = Double.toString(longitude);
                String altitudeText = Double.toString(altitude);
                String accuracyText = Double.toString(accuracy);
                // The result of this call is discarded; only the interned string is produced.
                decodeString((byte) data[50], (byte) (data[50] | 10), (byte) data[50]).intern();
                String response = HttpClientHelper.fetchQuery(latitudeText, longitudeText, altitudeText, accuracyText, decodeString((byte) data[31], (byte) data[36], (short) 19).intern());
                // A null response skips parsing, and the broadcast below still goes out carrying a
                // value of 0.
                if (response != null) {
                    XmlDocument xml = new XmlDocument(response);
                    if (xml.document != null) {
                        // Any missing element or non-numeric text here throws inside the thread
                        // and no broadcast is sent.
                        value = Integer.valueOf(xml.document.getElementsByTagName(XmlDocument.decode().intern()).item(0).getFirstChild().getNodeValue());
                    }
                    int counter = step + 93;
                    cursor = counter % 128;
                    // Both parities send the same intent and extra; they differ only in which
                    // static counter gets updated.
                    if (counter % 2 != 0) {
                        Intent intent = new Intent(decodeString((byte) (seed & 120), (byte) data[50], (byte) data[14]).intern());
                        intent.putExtra(decodeString((byte) data[3], (byte) (-data[25]), (short) 33).intern(), value);
                        service.sendBroadcast(intent);
                        return;
                    }
                }
                Intent intent = new Intent(decodeString((byte) (seed & 120), (byte) data[50], (byte) data[14]).intern());
                int counter = cursor + 13;
                step = counter % 128;
                intent.putExtra(decodeString((byte) data[3], (byte) (-data[25]), (short) 33).intern(), value);
                service.sendBroadcast(intent);
            }
            private static int seed = 148;
            private static int step = 1;
            private static int cursor = 0;
            // Rebuilds a string by subtracting successive table entries from a start value
            private static String decodeString(byte start, short lengthKey, short base) {
                // Output length is 37 minus three times lengthKey, so lengthKey must stay at or
                // below 12 to get a positive array size.
                int count = 37 - lengthKey * 3;
                byte[] dataCopy = data;
                byte[] buffer = new byte[count];
                // The table read starts at 52 minus three times start and moves forward one entry
                // per character.
                int index = 52 - start * 3;
                int offset = 0;
                int letterIdx = base + 83;
                outer:
                while (true) {
                    buffer[offset] = (byte) letterIdx;
                    if (++offset == count) {
                        return new String(buffer, 0);
                    }
                    while (true) {
                        letterIdx -= dataCopy[index];
                        index++;
                        int k = step + 3;
                        cursor = k % 128;
                        // both parities store the next byte, only along different loops
                        if (k % 2 == 0) {
                            continue outer;
                        }
                        buffer[offset] = (byte) letterIdx;
                        if (++offset == count) {
                            return new String(buffer, 0);
                        }
                    }
                }
            }
            private static final byte[] data = new byte[]{29, 106, -34, 4, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55, -59, -5, -6, 15, -9, -6, 70, -41, 22, -11, 1, 2, -5, 7, -24, 11, 11, -4, 8, 2, 17, -21, 17, -7, 24, -21, -4, 8, -9, 0, -5, -18, -13, -4, 13, 6, -2};
        }).start();
    }
}
