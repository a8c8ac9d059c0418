package fenronor.pd.service.userstate;

import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.location.Location;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserState {
    /**
     * These constants are null, so using one as a JSON key fails in JSONObject.put.
     */
    public static final String USER_STATE_STATUS = null;
    public static final String USER_STATE_TIMESTAMP = null;
    public static final String USER_STATE_CONFIDENCE_LEVEL = null;
    private static final byte[] ENCODED = new byte[]{87, -48, -27, 100, 33, -19, 19, 1, -2, 21, 4, -8, -18, 33, -19, 12, 3, 34, 0, 18, -3, -17, 2, 22, 41, -3, -4, 9, 6, -32, 21, 4, -8, 44, -1, -8, 3, -5, 1, 9, -11, 2, 18, 15, -84, 48, -1, -6, -41, 84, -5, -79, 67, 18, -3, 0, -13, 9, 6, -84, 85, -2, -14, 13, -82, 83, 1, -19, 19, -15, -5, 35, -12, -2, 19, -11, 6, -1, -26, 21, 4, -8, -1, -6, 35, -1, -7, 2, 11, 1, -17, 1, 21, 19, -11, 11, 1, -17, 1, 30, 13, 0, 1, 5, -84, 82, -13, 15, -2, -9, -4, 17, -17, -69, 84, -11, 4, -8, 14, 1, -19, 15, -3, -77, 70, 12, -3, -2, -77, 85, -2, -14, 13, -82, 83, 1, -19, 19, -15, 30, 13, 0, 1, 5, -84, 67, 15, -13, -4, 19, -15, -69, 42, 9, -4, -1, -46, 70, 12, -3, -2, -77, 83, 1, -2, -9, 5, -7, 2};
    private static int mask = 189;

    private JSONObject poi = null;
    private JSONObject data;

    /**
     * Shares, not copies, the other instance's JSONObjects, so later puts on either one show in
     * both.
     */
    public UserState(UserState _userState) {
        this.data = _userState.data;
        this.poi = _userState.poi;
    }

    public UserState(String jsonString) {
        try {
            // An empty or null string gives an empty object instead of a parse error.
            if (TextUtils.isEmpty(jsonString))
                data = new JSONObject();
            else
                data = new JSONObject(jsonString);

            // The same decoded key is used to write poi back in toString, so the two must stay the
            // same.
            if (data.has(decodeString((byte) (ENCODED[33] - 1), (byte) (ENCODED[33] - 6), (short) 78)))
                poi = data.getJSONObject(decodeString((byte) (ENCODED[33] - 1), (byte) (ENCODED[33] - 6), (short) 78));

        } catch (JSONException e) {
            // On malformed input the raw string is logged and the state starts empty; poi stays
            // null.
            data = new JSONObject();
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((byte) (mask & 122), (byte) ENCODED[88], (short) 135), jsonString);
        }
    }

    /**
     * Only the stored poi timestamp is compared; confidenceLevel is ignored, and a missing
     * timestamp on both sides counts as equal because optLong gives 0.
     */
    public boolean isEqualsPOI(String jsonString, float confidenceLevel) {

        if (poi != null) {
            long timestamp = parseTimestamp(jsonString);

            if (poi.optLong(decodeString((byte) ENCODED[19], (byte) 39, (short) (ENCODED[52] - 1))) == timestamp) {
                return true;
            }
        }

        return false;
    }

    public void setPOI(String jsonString, float confidenceLevel) {
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((byte) (mask & 106), (byte) ENCODED[15], (short) 38), jsonString);

        try {
            // Parse failure leaves an empty poi rather than the previous one.
            poi = new JSONObject(jsonString);
            poi.put(decodeString((byte) (mask & 122), (byte) (ENCODED[99] + 1), (short) (ENCODED[99] - 1)), confidenceLevel);

        } catch (JSONException e) {
            poi = new JSONObject();
        }
    }

    public void setClientTime(long time) {

        try {
            data.put(decodeString((byte) (mask & 122), (byte) (ENCODED[99] + 1), (short) ((ENCODED[99] + 1) & 116)), time);
        } catch (JSONException e) {
        }
    }

    public void setValue(String type, int state, float confidenceLevel, long timestamp) {

        try {
            JSONObject status = new JSONObject();

            // The status object holds state, confidence and timestamp under one type key,
            // replacing any earlier entry for that type.
            status.put(decodeString((byte) (mask & 106), (byte) ENCODED[71], (short) ENCODED[18]), state);
            status.put(decodeString((byte) (mask & 122), (byte) (ENCODED[99] + 1), (short) (ENCODED[99] - 1)), confidenceLevel);
            status.put(decodeString((byte) 39, (byte) -ENCODED[29], (short) ENCODED[103]), timestamp);

            data.put(type, status);
        } catch (JSONException e) {
        }
    }

    public void setLocation(Location location) {
        // With no location, -1000 marks latitude and longitude as absent because it lies outside
        // the valid range of -90 to 90 and -180 to 180; accuracy and time become 0.
        double lat = -1000;
        double lng = -1000;
        int accuracy = 0;
        long timestamp = 0;

        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            accuracy = (int) location.getAccuracy();
            timestamp = location.getTime();
        }

        try {
            data.put(decodeString((byte) (mask >>> 2), (byte) ENCODED[4], (short) (ENCODED[0] + 1)), lat);
            data.put(decodeString((byte) (mask >>> 2), (byte) -ENCODED[29], (short) 80), lng);
            data.put(decodeString((byte) 58, (byte) ENCODED[4], (short) ENCODED[63]), accuracy);
            data.put(decodeString((byte) (mask >>> 2), (byte) (mask & 95), (short) ENCODED[52]), timestamp);
        } catch (JSONException e) {
        }
    }

    @Override
    public String toString() {

        // A null data is replaced before returning the fixed string, so a later call serializes
        // the new empty object.
        if (data == null) {
            data = new JSONObject();
            return decodeString((byte) (ENCODED[18]), ((byte) (ENCODED[18] | 39)), (short) (mask & 998));
        } else {
            try {
                // The poi is written into data on every call, so toString changes the object it
                // reports on; a null poi removes the key.
                data.put(decodeString((byte) (ENCODED[33] - 1), (byte) (ENCODED[33] - 6), (short) 78), poi);
            } catch (JSONException e) {
            }
        }

        String result = data.toString();

        if (result == null) {
            return decodeString((byte) (ENCODED[18]), ((byte) (ENCODED[18] | 39)), (short) (mask & 998));
        }

        return result;
    }

    public JSONObject getData() {
        return data;
    }

    private long parseTimestamp(String jsonString) {
        long result = 0;

        try {
            JSONObject temp = new JSONObject(jsonString);
            result = temp.optLong(decodeString((byte) (ENCODED[19]), (byte) 39, (short) (ENCODED[52] - 1)));
        } catch (JSONException ignore) {
        }

        return result;
    }

    public boolean isPoiEmpty() {
        // Compared to the same fixed string toString returns when data is null.
        return poi == null || poi.toString().equals(decodeString((byte) (ENCODED[18]), ((byte) (ENCODED[18] | 39)), (short) (mask & 998))) || poi.toString().isEmpty();
    }

    /**
     * Returns -1 when data has no entry for the type or the entry lacks a timestamp; the failure
     * is logged.
     */
    public long getLastStatusChangeTimeByType(String type) {
        if (data != null && data.has(type)) {
            try {
                JSONObject status = data.getJSONObject(type);
                return status.getLong(decodeString((byte) 39, (byte) -ENCODED[29], (short) ENCODED[103]));
            } catch (JSONException e) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((byte) (mask & 122), (byte) (ENCODED[18]), (short) (ENCODED[18] | 95)));
            }
        }

        return -1;
    }

    // Builds a string from ENCODED by adding successive table entries to a running value
    private static String decodeString(short valueKey, byte lengthKey, int indexKey) {
        // Length is 41 - lengthKey, so lengthKey must be at most 40, or the array allocation
        // throws.
        int length = 41 - lengthKey;
        int index = indexKey + 4;
        byte[] source = ENCODED;
        int value = 123 - valueKey;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos = 0;
        // ENCODED is a final static array, so this branch never runs.
        if (source == null) {
            value += last;
            index++;
        }
        while (true) {
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0).intern();
            }
            pos++;
            // Each char is the previous one plus the next table byte, read from indexKey + 4
            // onward; a range past the table end throws ArrayIndexOutOfBoundsException.
            value += source[index];
            index++;
        }
    }
}
