package fenronor.mobility.internal;

import fenronor.pd.internal.PermissionUtil;
import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;

import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Singleton access to the service's shared preferences: boolean flags, a stored time,
 * a stored string, two points and two string sets.
 */
public final class MobilityPrefs {

    // State for the opaque branches inserted by the obfuscator
    private static int switchStateA = 0;
    private static int switchStateB = 1;

    private static MobilityPrefs instance;
    /*Shared Preferences*/
    public SharedPreferences prefs;
    /*Service this is running in*/
    private MobilityService service;
    // cached copies of the stored points and sets
    private Point cachedPointA;
    private Point cachedPointB;

    private HashSet cachedSetA;
    private HashSet cachedSetB;

    static int keyMask = 156;
    public static final byte[] keyBytes = {97, 109, -95, -45, -20, -12, 15, 8, -1, -4, 5, -3, -27, 28, 0, -19, 13, 0, -28,
            15, 0, -18, 7, 13, 2, -4, 6, 10, -10, 10, -19, -1, 9, 2, -4, 3, 0, -9, -4, 11, 1, -20, 10, -7, 0, -40, 1, 7,
            21, -24, -1, -4, 5, -3, 54, -53, -8, -6, 8, -1, -4, 5, -3, -27, 18, -4, 11, 1, -20, 10, -7, 0, -8, 1, 7,
            -27, 27, -10, -10, 1, -2, 14, -14, -8, 1, 7, -27, 27, -10, -10, 1, -2, 14, -14, -14, 15, 2, 7, -20, -12, 22,
            -8, 1, 7, -27, 28, 0, -19, 13, 0, -28, 15, 0, -18, 7, 13, 2, -4, 10, -19, -2, -12, 7, 17, -1, -7, -2, -14,
            -7, 9, 4, 11, 2, -20, 14, 8, -1, -4, 5, -3, -27, 27, -10, -10, 1, -2, 14, -14, -14, 15, 2, 7, 1, 13, -14,
            -14, 11, -2, 18, -20, 14, -27, 11, -2, 18, -20, -2, 1, -4, -15, -2, -12, 18, 10, -19, -2, -12, 19, -4, -2,
            -9, 8, -18, 27, -10, -10, 1, -2, 14, -14, -14, 27, -13, 2, -1, 6, 1, -18, 14, 0, -8, 1, 7, -27, 18, -4, 11,
            1, -20, 10, -7, 0, -20, -12, 22, -8, 1, 7, -27, 28, 0, -19, 13, 0, -28, 15, 0, -18, 23, 1, -11, -17, 24, 0,
            -10, 10, -3, -20, -12, 15, 8, -1, -4, 5, -3, -27, 28, 0, -19, 13, 0, -28, 15, 0, -18, 23, 1, -11, -17, 24,
            0, -10, 10, -3, 8, -1, -4, 5, -3, -27, 27, -10, -10, 1, -2, 14, -14, 10, -19, -2, -12, 7, 13, 2, -4, -23,
            11, 15, 1, -14};


    /**
     * Initialize the preferences
     *
     * @param mobilityService the service whose preferences are used
     * @return the shared instance for accessing the preferences
     */
    public static synchronized MobilityPrefs getInstance(MobilityService mobilityService) {

        if (instance == null) {
            instance = new MobilityPrefs(mobilityService);
        }
        return instance;
    }

    /**
     * This enforces the singleton pattern, opens preferences
     *
     * @param mobilityService the service whose preferences are used
     */
    private MobilityPrefs(MobilityService mobilityService) {
        // The first service passed in is kept for the life of the process, and later getInstance
        // calls ignore their argument. Mode 0 opens the file as private to the app.
        service = mobilityService;
        prefs = service.getSharedPreferences(decodeString(232, (byte) keyBytes[13], (byte) keyBytes[177]), 0);
    }

    /**
     * Is the user enabled
     *
     * @return whether the user is enabled or not
     */
    public final boolean isEnabled() {

        // An unset flag reads as false. setEnabled must build its key from the same three
        // arguments, or the two would use different keys.
        return prefs.getBoolean(decodeString((short) -keyBytes[45], (byte) keyBytes[48], (byte) keyBytes[10]), false);
    }

    public final void setTrackingFlag(boolean i) {
        // Every setter uses commit(), which writes to disk before returning, so a read right after
        // a set sees the new value.
        prefs.edit().putBoolean(decodeString(65, (byte) keyBytes[48], (byte) keyBytes[22]), i).commit();
    }

    /* This enabled / disabled user flag */
    /**
     * @param i true if enabled
     */
    public final void setEnabled(boolean i) {
        // The key arguments must stay identical to those in isEnabled.
        prefs.edit().putBoolean(decodeString((short) -keyBytes[45], (byte) keyBytes[48], (byte) keyBytes[10]), i).commit();
    }

    public final void setFirstRunFlag(boolean i) {
        prefs.edit().putBoolean(decodeString(273, (byte) keyBytes[48], (byte) keyBytes[27]), i).commit();
    }


    public final void setOptionC(boolean i) {
        prefs.edit().putBoolean(decodeString(179, (byte) keyBytes[48], (byte) -keyBytes[5]), i).commit();
    }


    public final long getStoredTime() {
        short base = (short) keyBytes[14];
        // Returns 0 when nothing has been stored, so callers cannot tell "never stored" from a
        // stored 0.
        return prefs.getLong(decodeString(base, (byte) (base | 0x20), (byte) keyBytes[177]), 0L);
    }


    public final void setOptionD(boolean i) {
        prefs.edit().putBoolean(decodeString((short) keyBytes[1], (byte) keyBytes[100], (byte) keyBytes[14]), i).commit();
    }


    public final String getStoredString() {
        // The default is a second decoded string, not null. The key must match the one in
        // setStoredString.
        return prefs.getString(decodeString(125, (byte) 41, (byte) (keyMask & 0x70)), decodeString(251, (byte) 73, (byte) keyBytes[16]));
    }


    public final void setStoredString(String i) {
        prefs.edit().putString(decodeString(125, (byte) 41, (byte) (keyMask & 0x70)), i).commit();
    }


    /**
     * Point A is read from preferences once and then served from the field. Later changes to the
     * file made by other code are not seen; only setCachedPointA refreshes the cache.
     */
    public final Point getCachedPointA() {
        // (-1000, -1000) marks "no point". It is used both when the key is absent and when the
        // stored text does not deserialize. The marker is cached but never written back, so the
        // next process reads the stored text again.
        if (cachedPointA == null) {
            String pA = prefs.getString(decodeString(77, (byte) keyBytes[13], (byte) -keyBytes[4]), null);
            if (pA == null) {
                cachedPointA = new Point(-1000.0, -1000.0);
                switchStateB = (switchStateA + 87) % 128;
                if ((switchStateA + 87) % 2 == 0) {
                }
            } else {
                cachedPointA = (Point) PermissionUtil.deserializeFromBase64(pA);
                if (cachedPointA == null) {
                    cachedPointA = new Point(-1000.0, -1000.0);
                    switchStateB = (switchStateA + 91) % 128;
                    if ((switchStateA + 91) % 2 == 0) {
                    }
                }
            }
        }
        return cachedPointA;
    }


    /**
     * Same lazy, cached read as point A, with its own key and the same (-1000, -1000) marker.
     */
    public final Point getCachedPointB() {
        if (cachedPointB == null) {
            String pB = prefs.getString(decodeString(219, (byte) 35, (byte) keyBytes[64]), null);
            if (pB == null) {
                cachedPointB = new Point(-1000.0, -1000.0);
            } else {
                cachedPointB = (Point) PermissionUtil.deserializeFromBase64(pB);
                if (cachedPointB == null) {
                    cachedPointB = new Point(-1000.0, -1000.0);
                    switchStateA = (switchStateB + 15) % 128;
                    if ((switchStateB + 15) % 2 != 0) {
                    }
                }
            }
        }
        return cachedPointB;
    }


    /**
     * The cache is updated before the write, so this instance returns pA even if the serialized
     * form later fails to load.
     */
    public final void setCachedPointA(Point pA) {
        cachedPointA = pA;

        prefs.edit().putString(decodeString(77, (byte) keyBytes[13], (byte) -keyBytes[4]), PermissionUtil.serializeToBase64(pA)).commit();
    }


    public final void setCachedPointB(Point pB) {
        cachedPointB = pB;

        prefs.edit().putString(decodeString(219, (byte) 35, (byte) keyBytes[64]), PermissionUtil.serializeToBase64(pB)).commit();
    }


    /**
     * From API 11 the platform string set is used. Older releases fall back to a joined string
     * under a separate key. Set A's fallback is getLegacySetB, which reads the same legacy key
     * that setStringSetA writes.
     */
    public final Set<String> getStringSetA() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? prefs.getStringSet(decodeString(205, (byte) keyBytes[13], (byte) keyBytes[48]), new HashSet<String>()) : getLegacySetB();
    }


    /**
     * Set B's fallback is getLegacySetA, which reads the key that setStringSetB writes on older
     * releases.
     */
    public final Set<String> getStringSetB() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ? prefs.getStringSet(decodeString((short) keyBytes[16], (byte) 35, (byte) keyBytes[177]), new HashSet<String>()) : getLegacySetA();
    }


    /**
     * On API 11 and later the native set key is written. Below that, the joined-string key is
     * written. The two keys differ, so data written on one path is not visible on the other.
     */
    public final void setStringSetA(HashSet i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            switchStateA = (switchStateB + 83) % 128;
            if ((switchStateB + 83) % 2 == 0) {
            }
            prefs.edit().putStringSet(decodeString(205, (byte) keyBytes[13], (byte) keyBytes[48]), i).commit();
        }
        else {
            writeStringSet(decodeString(194, (byte) keyBytes[13], (byte) keyBytes[123]), i);
        }
    }


    public final void setStringSetB(HashSet i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            prefs.edit().putStringSet(decodeString((short) keyBytes[16], (byte) 35, (byte) keyBytes[177]), i).commit();
        }
        else {
            writeStringSet(decodeString(142, (byte) 35, (byte) keyBytes[6]), i);
        }
    }

    /**
     * String set emulation for pre honeycomb OSs
     *
     * @return Set B
     */
    private HashSet getLegacySetA() {
        // Loaded once. After that the field is returned as-is, and it is the same object on each
        // call.
        if (cachedSetA == null) {
            cachedSetA = readStringSet(decodeString(142, (byte) 35, (byte) keyBytes[6]));
            switchStateA = (switchStateB + 105) % 128;
            if ((switchStateB + 105) % 2 != 0) {
            }
        }
        return cachedSetA;
    }

    /**
     * String set emulation for pre honeycomb OSs
     *
     * @return Set A
     */
    private HashSet getLegacySetB() {
        if (cachedSetB == null) {
            switchStateA = (switchStateB + 19) % 128;
            if ((switchStateB + 19) % 2 != 0) {
            }
            cachedSetB = readStringSet(decodeString(194, (byte) keyBytes[13], (byte) keyBytes[123]));
            switchStateB = (switchStateA + 17) % 128;
            if ((switchStateA + 17) % 2 == 0) {
            }
        }
        return cachedSetB;
    }

    /**
     * Stores the set as one joined string; a null set clears the value.
     *
     * @param key preference key
     * @param set the strings to store
     */
    private void writeStringSet(@NonNull String key, HashSet set) {
        if (set != null) {
            byte base = (byte) keyBytes[14];
            // join inserts the separator literally, while readStringSet splits on it as a regular
            // expression. Elements that contain the separator come back split into several
            // strings.
            String str = TextUtils.join(decodeString(273, base, (byte) (base | 0x20)), set);
            prefs.edit().putString(key, str).commit();
        } else {
            prefs.edit().putString(key, null).commit();
        }
    }

    /**
     * @param key preference key of the joined string
     * @return a hash set of Strings
     */
    private HashSet readStringSet(@NonNull String key) {
        String str = prefs.getString(key, null);
        HashSet set;
        // A missing or empty string gives an empty set. split also drops trailing empty strings,
        // so an empty element at the end of the join is lost.
        if (!TextUtils.isEmpty(str)) {
            byte base = (byte) keyBytes[14];
            set = new HashSet<>(Arrays.asList(str.split(decodeString(273, base, (byte) (base | 0x20)))));
        } else {
            switchStateA = (switchStateB + 57) % 128;
            if ((switchStateB + 57) % 2 != 0) {
            }
            set = new HashSet<>();
        }
        return set;
    }

    /*Decodes a string from keyBytes*/
    public static String decodeString(int seed, byte keyVal, byte keyDec) {
        // Output length is 33 - keyDec. The first byte is keyVal + 44. Each later byte is the
        // previous one minus keyBytes[k] minus 1, and k starts at 277 - seed. For example, keyDec
        // 30 yields 3 bytes. The seed must keep every k read within keyBytes.
        byte[] cb = keyBytes;
        int cnt = 33 - keyDec;
        int k = 276 - seed;
        byte[] dstr = new byte[cnt];
        int ck = keyVal + 44;
        int j = 0;
        while (true) {
            k++;
            int next = j + 1;
            dstr[j] = (byte) ck;
            if (next == cnt) {
                // The String(byte[], int) constructor sets each char's high byte to 0, so every
                // byte becomes one char in the range 0 to 255. intern() makes equal keys share one
                // instance.
                return new String(dstr, 0).intern();
            }
            ck = ck - cb[k] - 1;
            j = next;
        }
    }
}
