/*
 * Keeps the current POI and a float value in memory and mirrors them into a private
 * SharedPreferences file that is opened in the constructor. updatePoi writes only when something
 * changes. save then stores the POI serialized to Base64 together with the float, or clears the
 * string entry when the POI is null. Preference keys come from decode over ENCODED.
 */
package fenronor.mobility.internal;

import fenronor.pd.internal.PermissionUtil;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.poi.POI;

import android.content.SharedPreferences;

public final class PoiPreferences {
    public static final byte[] ENCODED = new byte[]{(byte) 86, (byte) -37, (byte) -111, (byte) -48, (byte) 9, (byte) -20, (byte) -3, (byte) 19, (byte) -19, (byte) -1, (byte) 4, (byte) -1, (byte) 4, (byte) -6, (byte) -22, (byte) -15, (byte) 11, (byte) -8, (byte) 0, (byte) -15, (byte) 32, (byte) -36, (byte) 11, (byte) -3, (byte) 54, (byte) -54, (byte) -9, (byte) -7, (byte) 9, (byte) -20, (byte) -3, (byte) 19, (byte) -19, (byte) -1, (byte) 4, (byte) 8, (byte) -6, (byte) -14, (byte) -1, (byte) 6, (byte) -5, (byte) 3, (byte) -3, (byte) -11, (byte) 9, (byte) -4};
    public POI poi = null;
    public SharedPreferences preferences;
    public float poiValue = 0.0f;

    public PoiPreferences(MobilityService mobilityService) {
        byte b = (byte) (-ENCODED[9]);
        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = mobilityService.getSharedPreferences(decode(17, b, b).intern(), 0);
    }

    private void save() {
        if (this.poi != null) {
            String serializeToBase64 = PermissionUtil.serializeToBase64(this.poi);
            SharedPreferences.Editor edit = this.preferences.edit();
            byte b = ENCODED[16];
            byte b2 = ENCODED[18];
            edit.putString(decode(24, b, b2).intern(), serializeToBase64).commit();
            SharedPreferences.Editor edit2 = this.preferences.edit();
            byte b3 = ENCODED[18];
            byte b4 = ENCODED[18];
            edit2.putFloat(decode(b3, (byte) b4, b4).intern(), this.poiValue).commit();
            return;
        }
        // Clearing the POI nulls only the string entry; the float saved earlier stays in
        // preferences.
        SharedPreferences.Editor edit3 = this.preferences.edit();
        byte b5 = ENCODED[16];
        byte b6 = ENCODED[18];
        edit3.putString(decode(24, b5, b6).intern(), null).commit();
    }

    public final void updatePoi(POI poi, float f) {
        // Saves unless both POIs are null, or both have the same id and the same value. Example:
        // same id with 0.5 then 0.5 skips the save. Same id with 0.5 then 0.7, or null then a POI,
        // saves.
        if ((this.poi == null || poi == null || poi.getId() != this.poi.getId() || this.poiValue != f) && (this.poi != null || poi != null)) {
            this.poi = poi;
            this.poiValue = f;
            save();
        }
    }

    // Decodes a string from the encoded table.
    public static String decode(int i, int i2, byte b) {
        // Produces 19 - i2 bytes. The first byte is 108 - 28 * b, and each later byte subtracts
        // the next ENCODED entry (starting at index 28 - i) and then 2.
        int i3 = 0;
        int i4 = 19 - i2;
        byte[] obj = new byte[i4];
        int i5 = i4 - 1;
        int i6 = 28 - i;
        i2 = 108 - (b * 28);
        while (true) {
            obj[i3] = (byte) i2;
            if (i3 == i5) {
                return new String(obj, 0);
            }
            byte b2 = ENCODED[i6];
            i3++;
            i6++;
            i2 = (i2 + (-b2)) - 2;
        }
    }
}
