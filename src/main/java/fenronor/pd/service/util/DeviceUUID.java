/*
 * Builds a device identifier when constructed by reading an Android secure setting whose key is
 * decoded at runtime, then prefixing a second decoded string to that setting's value. decodeString
 * rebuilds both strings from separate slices of one delta table.
 */
package fenronor.pd.service.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class DeviceUUID {
	private String deviceId = null;
	private String androidId = "";
     /**
      * Each entry is a difference between consecutive character codes, minus 2.
      */
     private final static byte[] encodedBytes =new byte[]{63,101,-37,-9,11,-12,12,-5,-8,-7,-7,8,-7,-2,-2,-2,-2,-2,-2,-2,-2,-2,-2,-2,-2,-2,-2,-2} ;
    private static int seed = 167;
	public String getDeviceId() {
		return deviceId;
	}

	public String getAndroidID() {
		return androidId;
	}

	public DeviceUUID(Context context) {
        getDeviceIdAndroid(context);
	}
	
	public void getDeviceIdAndroid(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        byte keyOffset = (byte) 0;
        byte keyIndex = (byte) keyOffset;
        androidId = Settings.Secure.getString(contentResolver, decodeString(keyOffset, keyIndex, (byte) (keyIndex + 1)).intern());
        // seed is 167, so this is 1, which gives the prefix 16 characters read from index 13, just
        // past the key's 9 deltas.
        byte prefixOffset = (byte) (seed & 1);
        byte prefixIndex = (byte) prefixOffset;
        deviceId = decodeString(prefixOffset, prefixIndex, (byte) (prefixIndex - 1)).intern() + androidId;
	}

    // Rebuilds a string from a start value and the running deltas stored in encodedBytes
    private static String decodeString(byte offsetValue, int offsetIndex, int offsetEncodeBytes){
        byte[] encoded = encodedBytes;
        int value = 97 - offsetValue * 49;
        // For the key call, offsetEncodeBytes 1 gives length 10 and index 4, using deltas 4
        // through 12.
        int length = 16 - offsetEncodeBytes * 6;
        int index = offsetIndex * 9 + 4;
        byte[] actualString = new byte[length];
        int last = length - 1;
        int position;
        if (encoded == null) {
            position = 0;
            value = value + last + 2;
            index++;
        } else {
            position = 0;
        }
        while (true) {
            actualString[position] = (byte) value;
            if (position == last) {
                return new String(actualString, 0);
            }
            position++;
            // Each next code is the previous one plus the stored delta plus 2.
            value = encoded[index] + value + 2;
            index++;
        }
    }
}
