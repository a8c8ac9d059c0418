package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds POIs in memory, backed by a SharedPreferences file named after the store.
 */
public final class PoiStore {
    static int decodeCounter;
    static final byte[] ENCODED_STRINGS = {109, -69, 86, -7, -51, 21, -2, -11, -4, 11, -6, 1, 78, -68, -17, 3, 9, -5,
            7, 71, -48, 1, 6, 34, -76, 83, -76, -3, 14, -3, 68, -70, -12, 3, 2, 77, -84, 12, 3, 69, -68, -5, -10, 8, 49,
            26, 1, 6, 5, -29, -19, 19, 51, -52, -7, -5, 11, -19, -35, 14, -3, -1, 1, 68, -48, 1, 6, 41, -70, -12, 3, 2,
            77, -84, 12, 3, 69, -68, -5, -10, 8, -51, 21, -2, -11, -4, 11, -6, 1, 78, -68, -17, 3, 9, -5, 7, 71, -48, 1,
            6, 34, -76, 83, -83, 18, -21, 17, 69, -84, 5, 79, -70, -3, -3, 7, 43, 26, -3, 1, 7, 1, 6, -7, -34, 13, -1,
            56, -52, -7, -5};
    static int decodeSeed = 1;
    final String name;
    /**
     * Replaced by a mutable list in the constructor; the empty list only exists before
     * construction ends.
     */
    List<POI> pois = Collections.emptyList();
    SharedPreferences preferences;
    transient boolean dirty = false;
    Location lastLocation = null;
    transient Context context;

    public PoiStore(MobilityService context, String name) {
        this.context = context;
        this.name = name;
        // One private preferences file per store name, so stores with different names never share
        // data.
        this.preferences = this.context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        pois = new ArrayList<POI>();
    }

    final String getPreferencesName() {
        // The file name is the store name plus a fixed suffix, so changing the suffix orphans
        // saved data.
        return name + decodeString((byte) ENCODED_STRINGS[9], (short) 74, (short) 32);
    }

    /**
     * Decodes an obfuscated string from {@link #ENCODED_STRINGS} and interns it.
     */
    static String decodeString(int seed, short offset, short length) {
        byte[] data = ENCODED_STRINGS;
        int value = seed + 69;
        // The index counts up from 119 - offset; a larger offset starts earlier in the table.
        int index = 119 - offset;
        // A size of 43 - length, so a length of 43 or more gives an empty or negative array.
        int size = 43 - length;
        int position = -1;
        byte[] result = new byte[size];
        int last = size - 1;
        while (true) {
            position++;
            index++;
            result[position] = (byte) value;
            if (position == last) {
                // Interned, so equal decoded names share one instance.
                return new String(result, 0).intern();
            }
            value -= data[index];
        }
    }

}
