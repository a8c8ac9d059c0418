/*
 * Static helpers over the ActivityKind constants. A constant whose mode is MODE_ONE keeps an int
 * counter in its intValues map, and one with MODE_TWO keeps a boolean flag in boolValues, both
 * under the constant's key; other modes hold nothing here. serialize writes those values in enum
 * order, each followed by a decoded separator, and parseValues reads them back in that same order,
 * so the two must agree on order and separator. resetAll restores defaults, and toJson emits one
 * object per constant.
 */
package fenronor.mobility.internal;

import static fenronor.mobility.internal.ModeFlags.MODE_ONE;
import static fenronor.mobility.internal.ModeFlags.MODE_TWO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps per-kind counters and flags and converts them to and from text.
 */
public final class CounterStore {

  private static final byte[] encodedKeys = new byte[]{
      101, 44, -5, -71, 11, 11, 9, -16, -18, 33, -2, 27, 8,
      3, -76, 84, -5, -79, 67, 15, -13, -4, 19, -15, -69, 65,
      13, -13, 11, 13, -5, -11, -6, 16, -83, 65, 18, -83, 42, 9,
      -4, -1, 19, 12, -8
  };

  private static int phase = 0;

  private static int index = 1;


  /**
   * Adds one to the stored counter. The map lookup is unboxed, so a kind whose key has no entry
   * throws NullPointerException; other modes are left unchanged.
   */
  public static void incrementCounter(ActivityKind key) {
    if (key.mode == ModeFlags.MODE_ONE) {
      key.intValues.put(key.key, key.intValues.get(key.key) + 1);
    }
  }

  /**
   * Only MODE_TWO kinds are set, and once true the flag stays true until resetAll or parseValues
   * replaces it.
   */
  public static void setFlag(ActivityKind key) {
    if (key.mode == ModeFlags.MODE_TWO) {
      key.boolValues.put(key.key, true);
    }
  }

  public static void parseValues(String input) {
    byte byteVal = (byte) encodedKeys[41];
    byte lengthSeed = (byte) (byteVal + 1);
    String strSeparator = decodeString((short) byteVal, lengthSeed,
        (byte) (lengthSeed | 0x15));
    // String.split treats the separator as a regular expression and drops trailing empty parts.
    String[] splitKeyValue = input.split(strSeparator.intern());

    // The part count is checked against every ActivityKind constant. On a mismatch, all values
    // fall back to 0 and false and the input is ignored.
    if (splitKeyValue.length != ActivityKind.values().length) {
      phase = (index + 113) % 128;
      resetAll();
      return;
    }

    ActivityKind[] kinds = ActivityKind.values();
    index = (phase + 21) % 128;

    // Only kinds with a mode consume a value from the input
    int j = 0;
    for (ActivityKind key : kinds) {
      switch (key.mode) {
        case MODE_ONE:
          // A non-numeric part throws NumberFormatException here, after earlier kinds have already
          // been overwritten.
          key.intValues.put(key.key, Integer.parseInt(splitKeyValue[j]));
          ++j;
          break;
        case MODE_TWO:
          // parseBoolean gives true only for "true" in any letter case; anything else becomes
          // false.
          key.boolValues.put(key.key, Boolean.parseBoolean(splitKeyValue[j]));
          ++j;
          break;
        default:
          break;
      }
    }

  }

  public static String serialize() {
    StringBuilder ret = new StringBuilder();
    ActivityKind[] kindValArr = ActivityKind.values();
    int len = kindValArr.length;

    for (int i = 0; i < len; i++) {
      index = (phase + 89) % 128;
      ActivityKind key = kindValArr[i];

      switch (key.mode) {
        case MODE_ONE: {
          byte byteVal = (byte) encodedKeys[41];
          byte lengthSeed = (byte) (byteVal + 1);
          ret.append((int) key.intValues.get(key.key)).append(
              decodeString((short) byteVal, lengthSeed, (byte) (lengthSeed | 0x15)).intern());
          index = (phase + 111) % 128;
          break;
        }
        case MODE_TWO: {
          byte byteVal = (byte) encodedKeys[41];
          byte lengthSeed = (byte) (byteVal + 1);
          ret.append((boolean) key.boolValues.get(key.key)).append(
              decodeString((short) byteVal, lengthSeed, (byte) (lengthSeed | 0x15)).intern());
          break;
        }
        default:
          break;
      }
    }

    // Drop the trailing separator
    int outLen = ret.toString().length();
    // Exactly one trailing character is removed. If no kind has a mode, the builder is empty and
    // substring(0, -1) throws StringIndexOutOfBoundsException.
    return ret.toString().substring(0, outLen - 1);

  }

  public static void resetAll() {
    ActivityKind[] kindMethodArr = ActivityKind.values();

    for (ActivityKind key : kindMethodArr) {
      switch (key.mode) {
        case MODE_ONE:
          key.intValues.put(key.key, 0);
          break;
        case MODE_TWO:
          key.boolValues.put(key.key, false);
          break;
        default:
          break;
      }
    }

  }

  public static String toJson() {
    JSONArray array = buildJsonArray();
    return array.toString();
  }

  /**
   * Every constant gets an object holding its key, and only MODE_ONE and MODE_TWO kinds add a
   * second field, whose value is written as a string. On JSONException the error is logged at INFO
   * and the array built so far is returned.
   */
  private static JSONArray buildJsonArray() {
    JSONArray array = new JSONArray();

    try {
      ActivityKind[] kindArr = ActivityKind.values();

      for (ActivityKind key : kindArr) {
        JSONObject json = new JSONObject();
        json.put(decodeString((short) 37, (byte) encodedKeys[13],
            (byte) -encodedKeys[21]).intern(), key.key);

        switch (key.mode) {
          case MODE_ONE: {
            byte byteVal = (byte) encodedKeys[41];
            json.put(decodeString((short) (byteVal), (byte) (byteVal & 7),
                (byte) (encodedKeys[41] + 1)).intern(), "" + (int) key.intValues.get(key.key));
            break;
          }
          case MODE_TWO: {
            byte byteVal = (byte) encodedKeys[41];
            json.put(decodeString((short) (byteVal), (byte) (byteVal & 7),
                (byte) (encodedKeys[41] + 1)).intern(), "" + (boolean) key.boolValues.get(key.key));
            break;
          }
          default:
            break;
        }

        array.put(json);
        index = (phase + 93) % 128;
      }

      phase = (index + 15) % 128;
      return array;
    } catch (JSONException e) {
      Logger.getInstance().log(EventTypes.EventType.INFO,
          decodeString((short) -encodedKeys[32], (byte) (-encodedKeys[32] | 25),
              (byte) encodedKeys[12]).intern());
    }

    return array;
  }

  /**
   * Produces 1 + lengthSeed bytes. The first is 86 - charSeed * 2, and each next one is the
   * previous plus keys[position], reading from 5 + indexSeed upward. With lengthSeed 0 it returns
   * one byte and reads nothing.
   */
  private static String decodeString(short indexSeed, short lengthSeed, int charSeed) {
    int length = 1 + lengthSeed;
    byte[] keys = encodedKeys;
    int position = 4 + indexSeed;
    int current = 86 - charSeed * 2;
    int pos = 0;
    byte[] out = new byte[length];

    while (true) {
      ++position;
      int next = pos + 1;
      out[pos] = (byte) current;
      if (next == length) {
        return new String(out, 0);
      }

      current = keys[position] + current;
      pos = next;
    }
  }

}
