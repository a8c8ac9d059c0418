package fenronor.mobility.internal;

import android.location.Location;

/**
 * Snapshot of one position fix. createdAt is taken from the wall clock at construction,
 * independent of the fix's own time.
 */
public final class LocationRecord
{
    private double longitude;

    private double latitude;
    private double altitude;

    private long time;
    long fixTime;

    long createdAt;

    long lastUpdateTime;


    float accuracy;
    float bearing;

    Location location;

    private static final byte[] ENCODED_BYTES = {47, -88, -91, -101, 33, -35, 35, -12, -2, 19, -11, 6, -1};
    private static int counter = 0;
    private static int counterAlt = 1;

    public LocationRecord(double latitude, double longitude, double altitude, long time)
    {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.time = time;
        this.createdAt = System.currentTimeMillis();
    }

    public final String describe()
    {
        StringBuilder sb = new StringBuilder();

        // When no Location is attached, a placeholder Location is built so the trailing fields
        // still print, with unset values.
        Location calcloc = this.location;
        if (calcloc == null)
        {
            calcloc = new Location(decode((byte) (-ENCODED_BYTES[12]), (byte) (-ENCODED_BYTES[12]), (byte) (-ENCODED_BYTES[12] - 1)).intern());
        }
        // The field order is fixed, and anything parsing this string depends on it. Missing
        // altitude prints -9999, and missing speed or bearing print -1.
        sb.append(latitude).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(longitude).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(altitude).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(time).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(createdAt).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(accuracy).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(bearing).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(fixTime).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(calcloc.getLatitude()).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(calcloc.getLongitude()).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(calcloc.getAccuracy()).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(calcloc.getTime()).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(calcloc.hasAltitude() ? calcloc.getAltitude() : -9999).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(calcloc.hasSpeed() ? calcloc.getSpeed() : -1).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(calcloc.hasBearing() ? calcloc.getBearing() : -1).append(decode((byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1), (byte) (ENCODED_BYTES[12] + 1)).intern()).append(lastUpdateTime);

        return sb.toString();

    }

    /**
     * Output length is lengthKey * 9 + 1. The first character comes from seedKey and each later
     * one adds the next table byte, starting at offsetKey * 4 + 4, so out-of-range keys throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String decode(short lengthKey, int seedKey, int offsetKey) {
        byte[] source = ENCODED_BYTES;
        int value = seedKey * 34 + 44;
        int index = offsetKey * 4 + 4;
        int pos = -1;
        int size = lengthKey * 9 + 1;
        byte[] out = new byte[size];
        int last = size - 1;
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            value += source[index];
            index++;
            counter = (counterAlt + 61) % 128;
        }
    }
}
