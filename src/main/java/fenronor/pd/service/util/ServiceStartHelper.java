/*
 * Reads, writes and migrates an on/off setting stored in SharedPreferences. Two key names are
 * built by decodeString: the current key, made with keyOffset one higher, stores the enabled state
 * directly, and a legacy key stores its opposite. Readers prefer the current key and fall back to
 * the legacy key, and onUpgradeBefore616 moves the legacy value into the current key and removes
 * the legacy one.
 */
package fenronor.pd.service.util;

import android.content.SharedPreferences;

public class ServiceStartHelper {

    static private final byte[] encodedKeys = {69, -68, -61, 47, -30, 14, 9, 0, -17, -10, -2, -22, 29, -9, -3, -4, -15, -5, -30, 14, 9, 0, -17, -10, -2, -36, 37, -17, -3, 6, -11, -5};
    static private int decodeKey = 251;
    static private int decodeStep = 1;
    static private int decodePosition = 0;

    /**
     * The first byte is 109 - 2 * xORKey, and each later byte adds the next table entry plus 4 to
     * the previous one, reading from index 14 * keyOffset + 4; raising keyOffset by one therefore
     * reads 14 entries further along.
     */
    static private String decodeString(final int arrayLength, final short xORKey, final int keyOffset) {
        int encodedBufferIndex = keyOffset * 14 + 4;
        int byteToDecode = 109 - xORKey * 2;
        int length = 15 - arrayLength * 2;
        final byte[] encodedBuffer = encodedKeys;
        byte[] decodeBuffer = new byte[length];
        int lastByte = length - 1;
        int decodeBufferIndex = -1;
        if (encodedBuffer == null) {
            byteToDecode = byteToDecode + lastByte + 4;
            encodedBufferIndex++;
        }
        while (true) {
            decodeBufferIndex++;
            decodeBuffer[decodeBufferIndex] = (byte) byteToDecode;
            if (decodeBufferIndex == lastByte)
                return new String(decodeBuffer, 0);
            byteToDecode = encodedBuffer[encodedBufferIndex] + byteToDecode + 4;
            encodedBufferIndex++;
        }
    }

    /**
     * A null preferences argument gives false, while preferences that hold neither key give true.
     */
    public static boolean shouldStartFromExternalReceiver(SharedPreferences preferences) {
        if (preferences == null) {
            return false;
        }
        if (preferences.contains(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) (encodedKeys[7] + 1)).intern())) {
            return preferences.getBoolean(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) (encodedKeys[7] + 1)).intern(), false);
        }
        if (preferences.contains(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) encodedKeys[7]).intern())) {
            // the legacy flag holds the opposite of the enabled state
            return !preferences.getBoolean(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) encodedKeys[7]).intern(), false);
        }
        return true;
    }

    /**
     * Returns the enabled state that is stored after the migration, so with neither key present
     * the result is true.
     */
    public static boolean onUpgradeBefore616(SharedPreferences preferences) {
        // When the current key already exists its value wins, and any leftover legacy key is
        // simply removed.
        if (preferences.contains(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) (encodedKeys[7] + 1)).intern())) {
            clearLegacyPreference(preferences);
            return preferences.getBoolean(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) (encodedKeys[7] + 1)).intern(), false);
        }
        if (preferences.contains(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) encodedKeys[7]).intern())) {
            // migrate the legacy flag, whose meaning is inverted
            boolean startService = !preferences.getBoolean(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) encodedKeys[7]).intern(), true);
            if (startService) {
                decodePosition = (decodeStep + 31) % 128;
            } else {
                decodeStep = (decodePosition + 45) % 128;
            }
            setServiceEnabled(preferences, startService);
            clearLegacyPreference(preferences);
        } else {
            setServiceEnabled(preferences, true);
            decodeStep = (decodePosition + 3) % 128;
        }
        return preferences.getBoolean(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) (encodedKeys[7] + 1)).intern(), false);
    }

    /**
     * Removes the legacy key only if it is present, and commit writes the change synchronously.
     */
    private static void clearLegacyPreference(SharedPreferences preferences) {
        if (
                preferences.contains(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) encodedKeys[7]).intern())) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) encodedKeys[7]).intern());
            editor.commit();
        }
    }

    /**
     * A missing key reads as false here, unlike shouldStartFromExternalReceiver, which treats it
     * as true.
     */
    public static boolean isServiceEnabled(SharedPreferences preferences) {
        return preferences.getBoolean(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) (encodedKeys[7] + 1)).intern(), false);
    }

    /**
     * commit writes synchronously, so isServiceEnabled sees the new value straight after this
     * returns.
     */
    public static void setServiceEnabled(SharedPreferences preferences, boolean val) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(decodeString((byte) encodedKeys[7], (byte) encodedKeys[7], (byte) (encodedKeys[7] + 1)).intern(), val);
        editor.commit();
    }
}
