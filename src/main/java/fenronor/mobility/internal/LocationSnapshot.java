/*
 * Records one position fix as a JSONObject. The fix holds an Android Location, trip reports, a
 * confidence, lists of activity types and location types, and a timestamp shifted to local time.
 * Callers fill the public fields and then call toJson. toJson reads the Location's coordinates,
 * accuracy, times, optional altitude, speed and bearing, and its provider, then nests each
 * TripReport's JSON and the two arrays built by the private helpers. Every JSON key, the number
 * format and the error message are rebuilt from the static byte table by decodeString on each
 * call.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.location.Location;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationSnapshot {

	public Location location;

	/**
	 * toJson iterates this list directly, so it must be non-null before serializing.
	 */
	public List<TripReport> scanResults;

	/**
	 * Field initializers run before the constructor body, so this holds the current UTC epoch
	 * milliseconds when the offset is added.
	 */
	public long timestamp = System.currentTimeMillis();

	public float confidence;

	/**
	 * This is a raw list, and every element must be a UserStateActivityType, or the cast in
	 * activitiesToJson throws ClassCastException.
	 */
	public ArrayList activityTypes;

	/**
	 * This is a raw list, and every element must be a UserStateLocationType for
	 * locationTypesToJson.
	 */
	public ArrayList locationTypes;

	public LocationSnapshot() {
		TimeZone timeZone = TimeZone.getDefault();
		// getOffset includes daylight saving at that instant; for example, a zone two hours ahead
		// adds 7,200,000 ms.
		int offset = timeZone.getOffset(timestamp);
		timestamp += (long) offset;
	}

	private JSONArray activitiesToJson() {
		JSONArray jsonArray = new JSONArray();
		Iterator iterator = activityTypes.iterator();
		while (iterator.hasNext()) {
			// Each activity becomes a one-key object holding its enum name; a JSONException drops
			// only that element.
			UserStateActivityType activity = (UserStateActivityType) iterator.next();
			JSONObject activityJson = new JSONObject();
			try {
				String k = decodeString(encodedStrings[11], (short) 153, encodedStrings[17]);
				activityJson.put(k, activity.name());
				jsonArray.put(activityJson);
			} catch (JSONException ignored) {
			}
		}
		return jsonArray;
	}

	private JSONArray locationTypesToJson() {
		JSONArray jsonArray = new JSONArray();
		Iterator<UserStateLocationType> iterator = locationTypes.iterator();
		while (iterator.hasNext()) {
			UserStateLocationType location = iterator.next();
			JSONObject locationJson = new JSONObject();
			try {
				String k = decodeString(encodedStrings[11], (short) 117, (byte) (-encodedStrings[19]));
				locationJson.put(k, location.name());
				jsonArray.put(locationJson);
			} catch (JSONException ignored) {
			}
		}
		return jsonArray;
	}

	public final JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			// The location field must be set; a null Location throws NullPointerException, which
			// the JSONException handler does not catch.
			String k = decodeString((short) 44, encodedStrings[54], (byte)(-encodedStrings[19]));
			double v = location.getLatitude();
			jsonObject.put(k, v);
			k = decodeString((byte) (encodedStrings[127] + 1), encodedStrings[14], (byte)(-encodedStrings[19]));
			v = location.getLongitude();
			jsonObject.put(k, v);
			k = decodeString((short) 44, (short) 169, encodedStrings[17]);
			double v2 = location.getAccuracy();
			jsonObject.put(k, v2);
			k = decodeString(encodedStrings[127], (short) 162, encodedStrings[44]);
			Locale l = Locale.US;
			String f = decodeString((short) 48, (short) (encodedStrings[28] - 1), (short) 48);
			// Milliseconds become fractional seconds, so 1500 ms gives 1.5, formatted with
			// Locale.US so the decimal separator does not depend on the device locale.
			double v3 = (double) this.timestamp / 1000.0D;
			v = v3;
			Object[] args = new Object[] { v };
			String st = String.format(l, f, args);
			jsonObject.put(k, st);
			k = decodeString(encodedStrings[11], (short) (salt >>> 2), (byte) (-encodedStrings[19]));
			l = Locale.US;
			f = decodeString((short) 48, (short) (encodedStrings[28] - 1), (short) 48);
			// location.getTime is UTC epoch time, while this.timestamp carries the local offset,
			// so the two formatted times differ by that offset.
			double v4 = (double) location.getTime() / 1000.0D;
			args = new Object[] { v4 };
			st = String.format(l, f, args);
			jsonObject.put(k, st);
			k = decodeString((short) 44, (short) 46, encodedStrings[17]);
			boolean hasAltitude = location.hasAltitude();
			// A Location without altitude writes -9999, so readers must treat that value as
			// absent.
			double v5 = -9999.0D;
			if (hasAltitude) {
				v5 = location.getAltitude();
			}
			jsonObject.put(k, v5);
			k = decodeString((short) 47, (short) (-encodedStrings[40]), encodedStrings[101]);
			boolean hasSpeed = location.hasSpeed();
			// Speed and bearing write -1 when the Location lacks them.
			double v6 = -1.0;
			if (hasSpeed) {
				v6 = location.getSpeed();
			}
			jsonObject.put(k, v6);
			k = decodeString((short) (45), (short) (142), (byte) (salt >>> 2));
			boolean hasBearing = location.hasBearing();
			double v7 = -1.0;
			if (hasBearing) {
				v7 = location.getBearing();
			}
			jsonObject.put(k, v7);
			k = decodeString((short) 44, (short) 124, encodedStrings[15]);
			String v8 = location.getProvider();
			jsonObject.put(k, v8);
			byte b = (byte) (encodedStrings[71] - 1);
			k = decodeString(b, (short) (b - 1), (byte) (salt >>> 2));
			double v9 = confidence;
			jsonObject.put(k, v9);
			JSONArray jsonArray = new JSONArray();
			// Trip reports keep their list order, and each contributes the object returned by its
			// own toJson.
			for (TripReport encodedParam : scanResults) {
				jsonArray.put(encodedParam.toJson());
			}
			k = decodeString((short) 44, (short) 55, encodedStrings[101]);
			jsonObject.put(k, jsonArray);
			k = decodeString((byte) (-encodedStrings[27]), encodedStrings[118], encodedStrings[54]);
			JSONArray activities = activitiesToJson();
			jsonObject.put(k, activities);
			k = decodeString((byte) (-encodedStrings[40]), (short) 136, encodedStrings[54]);
			JSONArray locationTypesJson = locationTypesToJson();
			jsonObject.put(k, locationTypesJson);
			return jsonObject;
		}
		catch (JSONException localJSONException)
		{
			// Any JSONException logs one error event and falls through to return null, so callers
			// get no partial object.
			byte b = encodedStrings[54];
			Logger.getInstance().log(EventTypes.EventType.ERROR, new Object[]
			{ decodeString(b, (short) (b | 0x6a), (byte) (encodedStrings[23] - 1)) });
		}
		return null;
	}

	private static final byte[] encodedStrings = {70, 4, 75, 97, 33, -1, 17, -4, -18, 1, 21, 40, -4, -5, 8, 5, -33, 20, 3, -9, 33,
			16, -12, 12, -14, 10, 4, -38, 36, -10, -12, 34, -5, 16, -10, 4, -8, 29, -15, 12, -39, 34, -13, -3, 18, -12,
			5, -2, 4, 33, -4, 6, -14, -6, 0, 12, 34, -13, -3, 18, -12, 5, -2, -27, 36, -10, -12, 40, -5, -2, -42, 50,
			-22, 1, 10, 3, -12, 5, -2, -67, -13, 66, -3, 12, -1, 0, 4, -85, 82, -15, 12, -10, -9, 10, -4, 16, -22, -70,
			86, -15, -4, 2, -74, 82, 0, -20, 18, -12, 5, -2, -79, 83, -6, -80, 73, 8, -5, -2, 32, -20, 18, -12, 5, -2,
			4, 30, 16, 42, 7, -12, 10, 0, -18, 0, 28, -12, -1, -2, 8, 4, 50, 29, -15, 12, -50, 33, 16, -12, 12, -14, 10,
			-12, -5, 13, 34, -13, -3, 18, -12, 5, -2, -27, 20, 3, -9, 34, -2, -8, 1, 10, 0, -18, 0, 20, 18, -12, 10, 0,
			-18, 0};
	/**
	 * salt >>> 2 evaluates to 19 wherever it is used as a key.
	 */
	private static int salt = 78;

	// Rebuilds a string from the encoded table: each character is the previous one plus the next table delta plus one.
	private static String decodeString(short lengthKey, short offsetKey, short startKey) {
		byte[] table = encodedStrings;
		// The length is 52 minus lengthKey, so a lengthKey of 44 yields 8 characters.
		byte[] chars = new byte[52 - lengthKey];
		int i = 0;
		// Deltas are read from index 173 minus offsetKey onward; for example, an offsetKey of 169
		// starts at index 4.
		int j = 173 - offsetKey;
		int m = 85 - startKey;
		while (true) {
			chars[i] = (byte) m;
			if (++i == chars.length) {
				// The deprecated String(byte[], int) constructor with hibyte 0 maps each byte to
				// one char, and intern returns the canonical shared instance.
				return new String(chars, 0).intern();
			}
			int k = m;
			byte b = table[j];
			k += b;
			m = k + 1;
			j++;
		}
	}
}
