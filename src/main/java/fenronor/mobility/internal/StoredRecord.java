/*
 * Captures one location fix, a confidence value, activity and location types, and optional trip
 * details from a TrackRecord, then builds a JSON object whose keys and some values come from
 * decodeString. The static initialiser fills decodeTable and maskSeed before building typeNames,
 * because every decodeString call reads the table. The constructor shifts the creation time and
 * the fix time to local wall-clock millis. toJson turns them into seconds, rebuilds the local day
 * and hour, nests the type lists and trip array, and logs the result before returning it.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.location.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a data point in time and serializes it to JSON.
 */
public final class StoredRecord {

  /**
   * Stays 0 until initDecodeTable sets it. Several decode arguments are derived by masking it, so
   * those calls depend on that order.
   */
  private static int maskSeed;
  private static byte[] decodeTable = null;

  /**
   * Keys are Integer codes 0 to 15; any other code looks up to null.
   */
  private static final HashMap typeNames = new HashMap<>();

  static {
    // Must run first, because every entry below reads decodeTable and maskSeed.
    initDecodeTable();
    typeNames.put(0, decodeString((byte) decodeTable[13], (byte) -decodeTable[51], (short) 173));
    typeNames.put(1, decodeString((byte) -decodeTable[51], (byte) -decodeTable[14], (short) 101));
    typeNames.put(2, decodeString((byte) -decodeTable[29], (byte) -decodeTable[14], (short) decodeTable[0]));
    typeNames.put(3, decodeString((byte) decodeTable[13], (byte) -decodeTable[14], (short) -decodeTable[17]));
    typeNames.put(4, decodeString((byte) decodeTable[120], (byte) -decodeTable[14], (short) 75));
    typeNames.put(5, decodeString((byte) -decodeTable[29], (byte) decodeTable[43], (short) decodeTable[18]));
    typeNames.put(6, decodeString((byte) -decodeTable[29], (byte) decodeTable[43], (short) -decodeTable[57]));
    typeNames.put(7, decodeString((byte) (maskSeed & 0xa5), (byte) -decodeTable[29], (short) 236));
    typeNames.put(8, decodeString((byte) -decodeTable[62], (byte) -decodeTable[29], (short) 105));
    typeNames.put(9, decodeString((byte) -decodeTable[62], (byte) -decodeTable[29], (short) ((byte) -decodeTable[29] | 0x60)));
    typeNames.put(10, decodeString((byte) -decodeTable[62], (byte) -decodeTable[14], (short) (maskSeed & 0x1ed)));
    typeNames.put(11, decodeString((byte) -decodeTable[17], (byte) -decodeTable[14], (short) decodeTable[43]));
    typeNames.put(12, decodeString((byte) -decodeTable[29], (byte) decodeTable[43], (short) -decodeTable[137]));
    typeNames.put(13, decodeString((byte) decodeTable[18], (byte) decodeTable[120], (short) decodeTable[13]));
    typeNames.put(14, decodeString((byte) -decodeTable[29], (byte) -decodeTable[29], (short) (maskSeed & 0x1c8)));
    typeNames.put(15, decodeString((byte) -decodeTable[62], (byte) -decodeTable[29], (short) decodeTable[99]));
  }

  /**
   * The constructor adds the default zone's offset, so this holds local wall-clock millis rather
   * than UTC; at UTC+1, 1000 becomes 3601000.
   */
  long createdAtMillis = System.currentTimeMillis();
  private final Location location;
  private final float confidence;

  private String sessionId = "";
  private String typeName = "";
  private String source = "";
  private String origin = "";
  private int typeIndex = 0;
  private String extraJson = "";

  /**
   * Set to the current UTC millis and not shifted, unlike createdAtMillis.
   */
  private long locationTimeMillis = System.currentTimeMillis();
  private ArrayList activityTypes;
  private ArrayList locationTypes;

  public StoredRecord(Location loc, TrackRecord cs, float c, ArrayList<UserStateActivityType> activityTypes,
      ArrayList<UserStateLocationType> locationTypes) {
    // shift both timestamps to local time
    createdAtMillis += (long) TimeZone.getDefault().getOffset(createdAtMillis);
    // The copy constructor is used so that setTime below and later changes by the caller do not
    // touch each other's Location.
    location = new Location(loc);
    location.setTime(location.getTime() + TimeZone.getDefault().getOffset(location.getTime()));
    confidence = c;

    // With a null cs, the metadata stays as empty strings and typeIndex stays 0.
    if (cs != null) {
      sessionId = cs.title;
      // Gives null when cs.count is outside 0 to 15.
      typeName = (String) typeNames.get(cs.count);
      source = cs.label;
      origin = cs.tag;
      typeIndex = cs.index;

      // cs.detail must be non-null; a null trip is stored as the text of an empty array.
      TripReport result = cs.detail;
      JSONArray trip = result.trip != null ? result.trip.toJsonArray() : new JSONArray();
      extraJson = trip.toString();
    }
    this.activityTypes = activityTypes;
    this.locationTypes = locationTypes;
  }

  /**
   * activityTypes must be non-null. Each entry becomes a one-key object holding the enum name, and
   * an entry whose put fails is dropped.
   */
  private JSONArray activitiesToJson() {
    JSONArray jsonArray = new JSONArray();
    for (Object type : activityTypes) {
      UserStateActivityType activityType = (UserStateActivityType) type;
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put(decodeString((byte) -decodeTable[137], (byte) decodeTable[18], (short) 184), activityType.name());
        jsonArray.put(jsonObject);
      } catch (JSONException ignored) {
      }
    }
    return jsonArray;
  }

  /**
   * Mirrors activitiesToJson for location types; locationTypes must be non-null.
   */
  private JSONArray locationTypesToJson() {
    JSONArray jsonArray = new JSONArray();
    for (Object type : locationTypes) {
      UserStateLocationType locationType = (UserStateLocationType) type;
      JSONObject jsonObject = new JSONObject();
      try {
        jsonObject.put(decodeString((byte) decodeTable[18], (byte) decodeTable[18], (short) (decodeTable[18] | 0x76)), locationType.name());
        jsonArray.put(jsonObject);
      } catch (JSONException ignored) {
      }
    }
    return jsonArray;
  }

  public JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();

    // A JSONException from any put, such as a NaN confidence, skips all remaining keys and leaves
    // a partial object.
    try {
      // Millis become fractional seconds formatted with Locale.US, so the separator is a dot on
      // every device; 1500 ms becomes 1.5.
      jsonObject.put(decodeString((byte) decodeTable[120], (byte) -decodeTable[39], (short) 193), String.format(Locale.US, decodeString((byte) (maskSeed & 0xb0), (byte) -decodeTable[14], (short) (maskSeed & 0x1df)), createdAtMillis / 1000.0));
      Calendar rightNow = Calendar.getInstance();
      // Subtracting the offset recovers the real instant, so Calendar, which applies the default
      // zone itself, reports the local day and hour.
      rightNow.setTimeInMillis(createdAtMillis - TimeZone.getDefault().getOffset(createdAtMillis));
      jsonObject.put(decodeString((byte) decodeTable[24], (byte) -decodeTable[39], (short) 225), String.format(Locale.US, decodeString((byte) (maskSeed & 0xb0), (byte) -decodeTable[14], (short) (maskSeed & 0x1df)), locationTimeMillis / 1000.0));
      // Calendar numbers days from 1 for Sunday to 7 for Saturday.
      jsonObject.put(decodeString((byte) -decodeTable[14], (byte) decodeTable[120], (short) (maskSeed & 0x1f5)), rightNow.get(Calendar.DAY_OF_WEEK));
      jsonObject.put(decodeString((byte) -decodeTable[62], (byte) -decodeTable[14], (short) 167), rightNow.get(Calendar.HOUR_OF_DAY));
      // Degrees are scaled to micro-degrees and truncated toward zero, so 52.5201234 becomes
      // 52520123.
      jsonObject.put(decodeString((byte) decodeTable[18], (byte) decodeTable[120], (short) (decodeTable[120] | 0xc4)), (int) (location.getLatitude() * 1E6));
      jsonObject.put(decodeString((byte) decodeTable[18], (byte) -decodeTable[14], (short) 164), (int) (location.getLongitude() * 1E6));
      // -9999 marks a missing altitude, and -1 marks a missing speed or bearing below.
      jsonObject.put(decodeString((byte) -decodeTable[137], (byte) decodeTable[120], (short) 212), location.hasAltitude() ? location.getAltitude() : -9999);


      // The fix time was already shifted to local time in the constructor.
      jsonObject.put(decodeString((byte) decodeTable[18], (byte) decodeTable[18], (short) (maskSeed & 0x1c5)), String.format(Locale.US, decodeString((byte) (maskSeed & 0xb0), (byte) -decodeTable[14], (short) (maskSeed & 0x1df)), location.getTime() / 1000.0));
      // Accuracy is truncated to whole metres.
      jsonObject.put(decodeString((byte) -decodeTable[137], (byte) -decodeTable[62], (short) 210), (int) location.getAccuracy());
      jsonObject.put(decodeString((byte) -decodeTable[61], (byte) decodeTable[120], (short) (decodeTable[120] | 0x60)), confidence);

      jsonObject.put(decodeString((byte) decodeTable[24], (byte) -decodeTable[29], (short) -decodeTable[1]), location.hasSpeed() ? location.getSpeed() : -1);
      jsonObject.put(decodeString((byte) -decodeTable[61], (byte) -decodeTable[51], (short) 152), location.hasBearing() ? location.getBearing() : -1);

      jsonObject.put(decodeString((byte) decodeTable[60], (byte) -decodeTable[62], (short) 134), location.getProvider());

      jsonObject.put(decodeString((byte) decodeTable[13], (byte) decodeTable[131], (short) 91), activitiesToJson());
      jsonObject.put(decodeString((byte) decodeTable[13], (byte) -decodeTable[7], (short) 146), locationTypesToJson());

      jsonObject.put(decodeString((byte) decodeTable[131], (byte) decodeTable[216], (short) (decodeTable[216] | 0xc1)), typeName);
      jsonObject.put(decodeString((byte) -decodeTable[7], (byte) decodeTable[120], (short) 216), source);
      jsonObject.put(decodeString((byte) -decodeTable[7], (byte) decodeTable[120], (short) (decodeTable[120] | 0x88)), origin);

      // A null value from an out-of-range index removes the key in org.json instead of storing
      // null, and the same holds for typeName.
      jsonObject.put(decodeString((byte) -decodeTable[137], (byte) -decodeTable[7], (short) -decodeTable[124]), typeNames.get(typeIndex));
      jsonObject.put(decodeString((byte) decodeTable[95], (byte) -decodeTable[62], (short) 161), sessionId);
      // extraJson is parsed back into a nested array; this is the last put, so a parse failure
      // here loses only this key.
      jsonObject.put(decodeString((byte) decodeTable[120], (byte) -decodeTable[62], (short) 232), new JSONArray(extraJson));

    } catch (JSONException ignored) {
    }

    // The log is written even when the block above stopped early, so it shows exactly what is
    // returned.
    Logger logger = Logger.getInstance();
    EventTypes.EventType category = EventTypes.EventType.RECORDS;
    logger.log(category, new Object[]{
        decodeString((byte) decodeTable[18], (byte) decodeTable[13], (short) (decodeTable[13] | 0x39)),
        jsonObject.toString()});
    return jsonObject;
  }

  // Decodes an obfuscated string from the table.
  private static String decodeString(short skip, byte limit, short keyIndex) {
    // result.length is 21 - limit. A limit of 21 leaves no slot and throws at result[0], and a
    // limit above 21 throws on allocation.
    byte[] sTable = decodeTable;
    byte[] result = new byte[21 - limit];
    // The first output byte is 85 - skip, and table reads start at 240 - keyIndex because kgen is
    // incremented before use.
    int sIndex = 85 - skip;
    int kgen = 239 - keyIndex;

    for (int i = 0; ; i++) {
      kgen++;
      result[i] = (byte) sIndex;
      // The loop returns as soon as the last slot is filled, so no table entry is read past the
      // final byte.
      if (i == result.length - 1) {
        // The hibyte-0 String constructor maps each byte to a char from 0 to 255. intern returns
        // one shared instance per distinct text.
        return new String(result, 0).intern();
      }
      // Each next byte is the previous one minus the current table entry minus 8. With skip 5,
      // limit 18 and entries 2 and -10, the bytes are 80, 70, 72.
      sIndex = sIndex - sTable[kgen] - 8;
    }
  }

  /**
   * Called only from the static initialiser, before any decodeString call.
   */
  private static void initDecodeTable() {
    decodeTable = new byte[]{78, -98, -31, -126, -79, 30, -10, -8, -42, -15, -8, 27, -45, 0, -17, -26, -21, -12, 9, -21, 22, -29, -12, 0, 2, -8, -29, -27, -51, -16, -42, -8, -26, -5, 9, -10, -30, -31, -23, -11, 0, -11, -1, 15, -45, 1, 3, -49, -5, -4, -17, -14, 24, -29, -12, 0, -42, -25, 3, -21, 5, -19, -13, 29, -45, 1, 3, -1, -5, -11, -9, -16, 1, -47, -14, -5, -43, -7, -1, -41, 3, -21, 9, -27, -3, -11, -9, 3, -43, -4, -25, 1, -13, -1, -38, 6, -21, 30, -43, 4, -6, -27, 3, -14, -7, -13, -42, -5, -15, 5, -3, -9, -21, -43, 4, -6, -27, 3, -14, -7, 18, -45, 1, 3, -37, -32, -39, -25, -19, -10, -3, 7, -19, -5, 7, -19, 7, -20, 7, -17, -10, -9, -37, 3, -8, -7, -17, -13, -59, -38, 6, -21, 41, -42, -25, 3, -21, 5, -19, 3, -4, -22, -7, -11, -6, -9, -17, 4, -11, -18, -6, 4, -43, 4, -6, -27, 3, -14, -7, 18, -29, -12, 0, -43, 4, -6, -27, 3, -14, -7, 70, -80, -9, -18, -9, -3, -11, -15, 81, -50, -17, -4, -7, -42, -25, 3, -21, 9, 15, -31, -23, -11, 0, -11, -1, -25, 10, -19, -24, 22, -25, 10, -19, -24, 21, -3, -9, -17, 0, -15, -7, -25, 10, -19, -24, 39, -19, -5, 7, -23, -16, 7};
    maskSeed = 126;
  }
}
