package fenronor.mobility.internal;

import android.telephony.gsm.GsmCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GsmCellLocationInfo implements JsonArrayProvider {
    private static final byte[] encodedStrings = {46, -33, -31, -93, -27, 16, -10, 9, 0, 0, 2, 27, -15, -9};
    private static int seed = 250;
    private int cid;
    private int lac;

    /**
     * cid and lac are copied once, so later changes to the passed location are not seen.
     */
    public GsmCellLocationInfo(GsmCellLocation gsmCellLocation) {
        this.cid = gsmCellLocation.getCid();
        this.lac = gsmCellLocation.getLac();
    }

    @Override
    public final JSONArray toJsonArray() {
        JSONArray jSONArray = new JSONArray();
        try {
            JSONObject jSONObject = new JSONObject();
            byte b = (byte) encodedStrings[8];
            // Both objects use the same key built from these arguments, and only the values
            // differ. Here seed & 0xc is 8.
            jSONObject.put(decode(b, (byte) (b + 1), (byte) (seed & 0xc)).intern(),
                    decode((short) 4, 1, (byte) encodedStrings[8]).intern());
            byte b1 = (byte) encodedStrings[10];
            byte b2 = (byte) encodedStrings[8];
            jSONObject.put(decode(b1, b2, (byte) (b2 | 0x13)).intern(), String.valueOf(this.cid));
            jSONArray.put(jSONObject);
            JSONObject secondObject = new JSONObject();
            byte b3 = (byte) encodedStrings[8];
            String key = decode(b3, (byte) (b3 + 1), (byte) (seed & 0xc)).intern();
            byte b4 = (byte) (encodedStrings[10] + 1);
            secondObject.put(key, decode(b4, (byte) (b4 - 2), (byte) encodedStrings[7]).intern());
            byte b5 = (byte) encodedStrings[10];
            byte b6 = (byte) encodedStrings[8];
            secondObject.put(decode(b5, b6, (byte) (b6 | 0x13)).intern(), String.valueOf(this.lac));
            jSONArray.put(secondObject);
        } catch (JSONException e) {
        }
        // A JSONException leaves the array holding whatever objects were put before it.
        return jSONArray;
    }

    // Decodes a string from the encoded table
    private static String decode(short s, int i, short s1) {
        // Length is 5 - 2i, so i must be 0 to 2; 3 or more gives a negative size and throws.
        // Reading starts at 12 - 2s, and each next value is the previous value minus the delta
        // plus 11. For example, s = 0 and i = 1 read the deltas at indexes 12 and 13.
        byte[] data = encodedStrings;
        int length = 5 - i * 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int index = 12 - s * 2;
        int value = s1 + 67;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            byte delta = data[index];
            pos++;
            index++;
            value = value - delta + 11;
        }
    }
}
