/*
 * Captures a CDMA cell's base station, network and system ids at construction and turns them into
 * a JSON array of three small objects. Each object gets two entries. The key strings, and the
 * string value of the first entry, are rebuilt at call time by decodeString from the static byte
 * table. The second entry carries one id converted to a string.
 */
package fenronor.mobility.internal;

import android.telephony.cdma.CdmaCellLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CellInfo
  implements JsonArrayProvider
{
  /**
   * decodeString reads its deltas from this table, and toJsonArray takes its arguments from fixed
   * indices in it, so changing any entry changes the keys produced.
   */
  private static final byte[] encodedKeys = { 14, -106, 65, 111, -23, -15, -3, 8, -3, 7, 34, -27, -11, -11, -9, 16, -26, -20,
          -31, -18, 14, 18, -33, 19, -19, 11, -6, 1, 37, -27, -38, 6, -1, 15, -8, 36, -27 };
  private int baseStationId;
  private int networkId;
  private int systemId;

  public CellInfo(CdmaCellLocation cdmaCellLocation)
  {
    this.baseStationId = cdmaCellLocation.getBaseStationId();
    this.networkId = cdmaCellLocation.getNetworkId();
    this.systemId = cdmaCellLocation.getSystemId();
  }

  @Override
  public final JSONArray toJsonArray()
  {
    JSONArray array = new JSONArray();
    try
    {
      JSONObject object1 = new JSONObject();
      // These key arguments repeat unchanged in all three objects, so every object has the same
      // two keys and differs only in its values.
      byte b1 = (byte) (encodedKeys[27] - 1);
      byte b2 = (byte) encodedKeys[25];
      byte b3 = (byte) encodedKeys[9];
      String str = decodeString(b1, b2, b3);
      b1 = (byte) (encodedKeys[25] - 1);
      b2 = (byte)-encodedKeys[17];
      b3 = (byte) encodedKeys[31];

      object1.put(str, decodeString(b1, b2, b3));
      b1 = (byte) (encodedKeys[27] + 1);
      b2 = (byte)( b1 - 2 );
      b3 = (byte)-encodedKeys[14];

      // Ids are stored as strings, so base station id 1234 becomes "1234" rather than a JSON
      // number.
      object1.put(decodeString(b1, b2, b3), String.valueOf(this.baseStationId));
      array.put(object1);

      JSONObject object2 = new JSONObject();
      b1 = (byte) (encodedKeys[27] - 1);
      b2 = (byte) encodedKeys[25];
      b3 = (byte) encodedKeys[9];
      str = decodeString(b1, b2, b3);
      b1 = (byte) encodedKeys[31];
      b2 = (byte) encodedKeys[7];
      b3 = (byte)( b2 + 5 );

      object2.put(str, decodeString(b1, b2, b3));
      b1 = (byte) (encodedKeys[27] + 1);
      b2 = (byte)( b1 - 2 );
      b3 = (byte)-encodedKeys[14];

      object2.put(decodeString(b1, b2, b3), String.valueOf(this.systemId));
      array.put(object2);

      JSONObject object3 = new JSONObject();
      b1 = (byte) (encodedKeys[27] - 1);
      b2 = (byte) encodedKeys[25];
      b3 = (byte) encodedKeys[9];
      str = decodeString(b1, b2, b3);
      b1 = (byte) (encodedKeys[31] - 1);
      b2 = (byte)-encodedKeys[6];
      b3 = (byte)( b2 - 3);

      object3.put(str, decodeString(b1, b2, b3));
      b1 = (byte) (encodedKeys[27] + 1);
      b2 = (byte)( b1 - 2 );
      b3 = (byte)-encodedKeys[14];

      object3.put(decodeString(b1, b2, b3), String.valueOf(this.systemId));
      array.put(object3);
    }
    catch (JSONException e)
    {
    }

    // A JSONException from put is swallowed, so the returned array holds only the objects appended
    // before the failure, possibly none.
    return array;
  }

  // Rebuilds an obfuscated string from the encoded byte table
  private static String decodeString(int lengthKey, byte startKey, int offset)
  {
    byte[] source = encodedKeys;

    // Output length is 3 + lengthKey, so lengthKey must be at least -2 or the write to result[0]
    // fails. j advances before each read, so deltas come from source[30 - 2*offset] onward and
    // must stay inside the table.
    byte[] result = new byte[3 + lengthKey];
    int last = result.length - 1;

    int value = 86 - startKey;

    int j = 29 - offset * 2;

    int k = 0;
    while (true)
    {
      j++;
      result[k] = (byte) value;
      if (k == last)
        break;
      k++;
      byte delta = source[j];

      // Each following byte is the previous one minus the next table byte. The loop stops right
      // after writing the last slot, so an n-byte result reads n - 1 deltas.
      value -= delta;
    }

    // The hibyte constructor widens each byte to a char with a zero high byte, and intern makes
    // equal keys share one instance.
    String str = new String(result, 0).intern();

    return str;
  }
}
