package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Accepts a flag only if a boolean with the flag's name is stored as true. Absent keys count as
 * false.
 */
public final class PreferenceFlagStore implements Filter<CollectionStatus>
{
    SharedPreferences prefs;


    public PreferenceFlagStore(MobilityService radar) {
        byte key = (byte) (ENCODED_BYTES[10] - 1);
        prefs = radar.getSharedPreferences(decode(key, key, (byte) key).intern(), Context.MODE_PRIVATE);

    }

    @Override
    public boolean accept(CollectionStatus input)
    {
        return prefs.getBoolean(input.name(), false);
    }

    private static final byte[] ENCODED_BYTES = {64, -38, 84, 21, -26, 8, 31, -13, 7, 5, 1, 11, 3, 15, 31, -26, 21, 7, -5, 37, 44, 12, -44, 1, 3};

    /**
     * Output length is lengthKey * 4 + 22. The start index is 4 - offsetKey * 3, and each step
     * subtracts the table byte and adds 8.
     */
    private static String decode(short seedKey, int offsetKey, short lengthKey) {
        byte[] source = ENCODED_BYTES;
        int size = lengthKey * 4 + 22;
        byte[] out = new byte[size];
        int last = size - 1;
        int value = seedKey * 4 + 65;
        int index = 4 - offsetKey * 3;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            byte step = source[index];
            pos++;
            index++;
            value = value - step + 8;
        }
    }
}
