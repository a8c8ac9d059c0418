/*
 * Parses JSON text into a list of POI objects. The top-level object holds an array. Each element
 * supplies a long, three strings, a polygon given as an array of point objects, a point object, an
 * int flag and a second int, and these are passed by position to the POI constructor. A point is
 * read as two doubles. Every JSON key comes from decode over the ENCODED table. Any JSONException,
 * including one from parsePolygon or parsePoint, ends the whole parse.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;
import fenronor.pd.service.util.Polygon;
import fenronor.pd.service.api.poi.POI;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiParser {
    private static final byte[] ENCODED = new byte[]{(byte) 23, (byte) -45, (byte) 121, (byte) -28, (byte) -8, (byte) -16, (byte) -7, (byte) 1, (byte) -13, (byte) 6, (byte) -16, (byte) 14, (byte) 4, (byte) -9, (byte) -6, (byte) -51, (byte) 75, (byte) -20, (byte) 12, (byte) -4, (byte) -19, (byte) -74, (byte) 64, (byte) 14, (byte) -26, (byte) -3, (byte) 6, (byte) -1, (byte) -16, (byte) 1, (byte) -6, (byte) -18, (byte) 7, (byte) -13, (byte) -3, (byte) 4, (byte) 1, (byte) -20, (byte) 8, (byte) -3, (byte) -14, (byte) 1, (byte) -2, (byte) -14, (byte) 6, (byte) 0, (byte) -24, (byte) 1, (byte) 7, (byte) -10, (byte) -2, (byte) -6, (byte) -12, (byte) 0, (byte) -14, (byte) -16, (byte) -6, (byte) -8, (byte) 8, (byte) -2, (byte) -17, (byte) -7, (byte) 14, (byte) -16, (byte) 1, (byte) -6, (byte) 0};

    /**
     * Returns null for null or empty input, and a list in array order on success. On any
     * JSONException the partial list is discarded and an immutable empty list is returned.
     */
    public static List<POI> parsePois(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        List<POI> emptyList;
        try {
            emptyList = new ArrayList();
            byte b0 = ENCODED[45];
            JSONArray jSONArray = new JSONObject(str).getJSONArray(decode(b0, (byte) (b0 | 0xb), (short) 34));
            for (int i = 0; i < jSONArray.length(); i++) {
                byte b1 = (byte) (-ENCODED[31]);
                // The flag becomes true only when the stored int equals exactly 1; 0, 2 or any
                // other value gives false.
                emptyList.add(new POI(jSONArray.getJSONObject(i).getLong(decode((byte) (-ENCODED[49]), b1, (byte) (b1 | 0xd))), jSONArray.getJSONObject(i).getString(decode((byte) (-ENCODED[3]), (byte) (-ENCODED[5]), (short) 36)), jSONArray.getJSONObject(i).getString(decode(ENCODED[9], (byte) (-ENCODED[5]), (short) 42)), jSONArray.getJSONObject(i).getString(decode((byte) (-ENCODED[8]), (byte) (-ENCODED[5]), (short) 42)), parsePolygon(jSONArray.getJSONObject(i).getJSONArray(decode((byte) (-ENCODED[25]), (byte) (-ENCODED[5]), (short) 38))), parsePoint(jSONArray.getJSONObject(i).getJSONObject(decode(25, ENCODED[11], (short) 25))), jSONArray.getJSONObject(i).getInt(decode(55, (byte) (-ENCODED[8]), (short) 41)) == 1, jSONArray.getJSONObject(i).getInt(decode((byte) (-ENCODED[17]), (byte) ENCODED[18], (short) 38))));
            }
        } catch (JSONException e) {
            Logger instance = Logger.getInstance();
            EventTypes.EventType eventType = EventTypes.EventType.ERROR;
            byte b = ENCODED[45];
            instance.log(eventType, new Object[]{decode(47, b, b)});
            emptyList = Collections.emptyList();
        }
        return emptyList;
    }

    /**
     * Vertices are added in array order. A malformed vertex throws a JSONException, which
     * propagates to parsePois.
     */
    private static Polygon parsePolygon(JSONArray jSONArray) throws JSONException {
        List arrayList = new ArrayList();
        for (int i = 0; i < jSONArray.length(); i++) {
            arrayList.add(parsePoint(jSONArray.getJSONObject(i)));
        }
        return Polygon.Builder().addVerticesArray(arrayList).close().build();
    }

    /**
     * A missing key or a non-numeric value throws a JSONException instead of producing a default
     * point.
     */
    private static Point parsePoint(JSONObject jSONObject) throws JSONException {
        byte b = (byte) (-ENCODED[60]);
        return new Point(jSONObject.getDouble(decode(49, b, (byte) (b << 1))), jSONObject.getDouble(decode((byte) (-ENCODED[13]), (byte) (-ENCODED[5]), (short) 34)));
    }

    // Decodes a string from the encoded table.
    private static String decode(int i, int i2, short s) {
        // Produces 20 - i2 bytes, so i2 must be below 20. The first byte is s + 74, and each later
        // byte adds the next ENCODED entry (starting at index 59 - i) plus 5. For example, i2 = 3
        // gives 17 bytes. The hibyte constructor maps each byte to a char in the 0 to 255 range.
        int length = 20 - i2;
        int index = -1;
        int i4 = 58 - i;
        int value = s + 74;
        byte[] obj = new byte[length];
        int last = length - 1;
        while (true) {
            index++;
            obj[index] = (byte) value;
            if (index == last) {
                return new String(obj, 0).intern();
            }
            i4++;
            value = value + ENCODED[i4] + 5;
        }
    }
}
