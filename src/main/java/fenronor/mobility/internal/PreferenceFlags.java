/*
 * Keeps one boolean preference under a current key and converts a value held under an older key
 * whose meaning is inverted. decodeKey rebuilds both key names from a small byte table. The two
 * calls differ only in the offset argument, so the names have the same length and the same first
 * character. isOptedOut reads without writing, checkAndMigrate rewrites the store so that only the
 * current key remains, and getFlag and setFlag touch only the current key.
 */
package fenronor.mobility.internal;

import android.content.SharedPreferences;

/**
 * Reads and writes a boolean flag in shared preferences, migrating it from a legacy key.
 */
public final class PreferenceFlags {

    private static final byte[] encodedKeys = {17, -81, 53, -89, 30, -14, -9, 0, 17, 10, 2, 22, -29, 9, 3, 4, 15, 5, 30, -14, -9, 0, 17, 10, 2, 36, -37, 17, 3, -6, 11, 5};

    /**
     * A null store yields false, but a non-null store with neither key yields true, the same value
     * checkAndMigrate writes in that case.
     */
    public static boolean isOptedOut(SharedPreferences sharedPreferences) {
        boolean z = false;
        if (sharedPreferences != null) {
            if (sharedPreferences.contains(decodeKey(encodedKeys[7], (byte) (encodedKeys[7] + 1), encodedKeys[7]).intern())) {
                z = sharedPreferences.getBoolean(decodeKey(encodedKeys[7], (byte) (encodedKeys[7] + 1), encodedKeys[7]).intern(), false);
            } else if (!sharedPreferences.contains(decodeKey(encodedKeys[7], encodedKeys[7], encodedKeys[7]).intern())) {
                z = true;
            } else {
                // The legacy key stores the inverted value.
                z = !sharedPreferences.getBoolean(decodeKey(encodedKeys[7], encodedKeys[7], encodedKeys[7]).intern(), false);
            }
        }
        return z;
    }

    /**
     * Unlike isOptedOut, this throws NullPointerException on a null store. When the commits
     * succeed, the current key exists afterwards and the legacy key is gone, so later calls take
     * the else branch.
     */
    public static boolean checkAndMigrate(SharedPreferences sharedPreferences) {
        boolean result;
        if (!sharedPreferences.contains(decodeKey(encodedKeys[7], (byte) (encodedKeys[7] + 1), encodedKeys[7]).intern())) {
            if (sharedPreferences.contains(decodeKey(encodedKeys[7], encodedKeys[7], encodedKeys[7]).intern())) {
                // The legacy key stores the inverted value.
                boolean flag = !sharedPreferences.getBoolean(decodeKey(encodedKeys[7], encodedKeys[7], encodedKeys[7]).intern(), true);
                setFlag(sharedPreferences, flag);
                removeLegacyKey(sharedPreferences);
            } else {
                setFlag(sharedPreferences, true);
            }
            // The value is read back from the store instead of being returned directly. For
            // example, a legacy false is stored and returned as true.
            result = sharedPreferences.getBoolean(decodeKey(encodedKeys[7], (byte) (encodedKeys[7] + 1), encodedKeys[7]).intern(), false);
        } else {
            removeLegacyKey(sharedPreferences);
            result = sharedPreferences.getBoolean(decodeKey(encodedKeys[7], (byte) (encodedKeys[7] + 1), encodedKeys[7]).intern(), false);
        }
        return result;
    }

    private static void removeLegacyKey(SharedPreferences sharedPreferences) {
        if (sharedPreferences.contains(decodeKey(encodedKeys[7], encodedKeys[7], encodedKeys[7]).intern())) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove(decodeKey(encodedKeys[7], encodedKeys[7], encodedKeys[7]).intern());
            edit.commit();
        }
    }

    public static boolean getFlag(SharedPreferences sharedPreferences) {
        return sharedPreferences.getBoolean(decodeKey(encodedKeys[7], (byte) (encodedKeys[7] + 1), encodedKeys[7]).intern(), false);
    }

    public static void setFlag(SharedPreferences sharedPreferences, boolean z) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(decodeKey(encodedKeys[7], (byte) (encodedKeys[7] + 1), encodedKeys[7]).intern(), z);
        edit.commit();
    }

    /**
     * Decodes a preference key from the encoded table.
     */
    private static String decodeKey(short lengthKey, int offsetKey, int seedKey) {
        // Each offsetKey step moves the start by 14 bytes, and each lengthKey step adds four
        // characters: lengthKey 1 with offsetKey 2 gives 19 characters, reading from index 32
        // onward.
        int index = offsetKey * 14 + 4;
        int value = seedKey * 2 + 109;
        int pos = -1;
        int length = lengthKey * 4 + 15;
        byte[] data = encodedKeys;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            byte b = data[index];
            // Each character is the previous one minus the table byte plus 4, so a table byte of 4
            // repeats the character. The result is not interned here; each caller calls intern()
            // itself.
            value = value - b + 4;
            index++;
        }
    }
}
