/*
 * Keeps the app's screen state, sound flags, counters, coordinates, intervals and server addresses
 * as strings in one java.util.Properties store, with each typed setter writing text and its
 * matching getter returning it raw or parsed back into a number. Every key, and several defaults
 * and separators, is rebuilt on each call by decodeString from the static delta table, so a setter
 * and its getter reach the same entry only because they pass the same three arguments. Nothing is
 * cached. saveToString flattens the whole store into one string, loadFromString replaces the store
 * from such a string, and reset empties it.
 */
package fenronor.pd.service;

import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Each instance owns its own settings store, while encodedData and keyBase are static and shared
 * by every instance, so two instances decode identical keys but hold separate values.
 */
public class UIData {

    /**
     * Delta table read by decodeString: a call reads a run of consecutive entries, and many call
     * sites also read single entries here to use as the start, offset or length argument of a
     * decode. Changing, inserting or removing any entry alters every key whose run or argument
     * touches that index, which orphans values previously written by saveToString.
     */
    private static final byte[] encodedData = {93, -117, 48, -72, 0, -7, 28, -34, 32, 10, -3, -6, -16, 21, 21, -3, 2, 9, -3, -16,
            33, 3, 9, 13, 7, 4, 22, 13, 9, 0, 7, -27, 33, -7, 4, 3, 23, 15, 3, 7, 6, -29, 18, 16, 7, 0, -3, -13, 25, 8,
            -4, 34, -13, 9, 4, 7, -2, -12, 22, 17, 8, -13, 17, -45, 39, 4, 18, 39, -8, 2, 23, -7, 10, 3, -34, 37, 14, 5,
            -1, 7, 11, -48, 45, -9, 5, 14, -3, 3, 21, 21, -3, 12, -26, 31, -8, 1, 23, -11, 38, 11, 4, -31, 41, -4, 13,
            0, -7, 28, -40, 38, -9, 11, 7, 1, 15, 9, -50, 48, 2, 4, -8, 17, -6, -13, 32, 10, -3, -6, -3, 15, -2, 17, 37,
            -15, 23, 5, 2, -28, 37, 2, -5, 9, -3, 39, 19, -32, 25, 8, -4, 22, 1, 7, -18, 37, -15, 23, -7, 10, 3, -9, 21,
            11, -34, 22, 17, 8, -13, 17, -45, 39, 4, 18, 50, -5, 17, -9, 9, -3, -32, 47, 10, 37, -7, 7, 4, -17, 14, 14,
            -2, -24, 41, 10, -11, 17, 8, -17, 15, 14, 15, 3, 2, 9, -3, 51, 4, 6, 1, -8, 9, 5, 9, -3, 37, -15, 23, -11,
            0, -7, 28, -34, 37, -1, 5, -25, 32, 10, -3, -6, 34, 21, -42, 41, 14, 5, -15, 17, -7, 6, 21, 18, 5, -29, 22,
            17, 8, -13, 17, -45, 39, 4, 18, 23, 18, 5, -15, 21, 6, -45, 48, 10, -3, 10, -11, 17, -27, 22, 2, 16, 3, -6,
            19, 53, -5, -7, 17, -34, 39, -8, 2, 15, -21, 22, 17, 8, -13, 17, -45, 39, 4, 18, 38, 11, 4, -46, 41, 14,
            -14, 5, 14, -3, -18, 42, 3, -33, 27, -31, 48, 10, -3, 10, 2, 11, 0, -7, 28, -35, 19, 7, 1, 21, -27, 32, 10,
            -3, -6, 0, -7, 28, -34, 32, 10, -3, -6, 35, 12, -14, 17, -43, 48, 3, 9, -14, 16, 7, 8, -7, 10, 3, 9, -34,
            32, 9, 25, 8, -4, -13, 21, 23, 0, 20, 19, -31, 35, -39, 41, 1, 2, 12, -2, 3, 21, 21, -3, 2, 9, -3, -23, 39,
            9, 3, -28, 22, 17, 8, -13, 17, -45, 39, 4, 18, 38, -9, 3, 9, -2, 21, -11, 3, -28, 37, 18, 5, -7, 9, -9, 23,
            -7, 10, 3, -30, 25, 23, 0, -7, 28, -34, 37, -1, 5, -40, 37, 4, 15, -25, 29, -3, 4, 15, 27, 19, 7, -4, 7, -3,
            -27, 39, -8, 2, 23, -7, 10, 3, -33, 41, 10, -11, 17, 8, -17, 15, 0, -7, 28, -35, 23, 18, 5, -15, 21, 6, -43,
            49, 4, 1, 7, -27, 32, 10, -3, -6, 27, 19, 7, -4, 7, -3, -27, 39, -8, 2, 23, -7, 10, 3, -38, 41, 14, 5, -15,
            17, -7, 6, 21, 21, -3, 2, 9, -3, -15, 25, 8, -4, 23, 15, 3, 7, 6, -35, 32, 9, -33, 41, 10, -11, 17, 8, -17,
            15, 35, 23, 4, -11, 17, 11, -41, 29, 21, -13, 11, 31, 9, -15, 15, -36, 33, 23, -15, -10, 22, 13, 10, 24, 28,
            -19, 7, -17, 21, 21, -3, -16, 14, 14, -2, -24, 41, 10, -11, 17, 8, -17, 15, 46, -46, 38, 4, -10, 31, -8, 1,
            23, -11, 14, 15, 3, 2, 9, -3, -32, 47, 10, 13, 7, 4, 22, 13, 9, 0, 7, -34, 25, 23, 23, 15, 3, 7, 6, -39, 41,
            10, -11, 17, 8, -17, 15, 21, 21, -3, 2, 9, -3, -28, 34, 13, -5, 17, -5, -2, -12, 37, 2, -5, 9, -3, 0, -7,
            28, -34, 37, -15, 21, 6, -29, 32, 10, -3, -6, 21, 21, -3, 2, 9, -3, -16, 22, 17, 8, -13, 17, -45, 39, 4, 18,
            30, 4, 15, -43, 47, 1, 17, -13, -17, 21, 21, -13, 16, 10, -40, 34, 13, -5, 17, -5, -2, -12, 37, 2, -5, 9,
            -3, 39, -5, 0, 13, 10, -15, 23, -7, 10, 3, -41, 61, -13, 8, 12, 3, -8, 38, 11, -9, 9, -3, -12, 14, 14, -2,
            -24, 41, 10, -11, 17, 8, -17, 15, 47, -1, 12, -24, 37, -15, 23, 5, 2, 30, 4, 15, -43, 47, 1, 17, -13, -14,
            22, 17, 8, -13, 17, -45, 39, 4, 18, 9, -8, 1, 17, -27, 37, -15, 23, 5, 2, -28, 37, 2, -5, 9, -3, 35, 12,
            -14, 17, -43, 48, 3, 9, -14, 16, 7, 8, -7, 10, 3, 9, -46, 57, -13, 17, -13, 10, 2, 0, -7, 28, -30, 14, 15,
            3, 2, 9, -3, -16, 32, 10, -3, -6, 0, -7, 28, -34, 37, -15, 21, 6, -44, 37, 4, 15, -25, 29, -3, 4, 15, 38, 4,
            6, 11, -3, 17, 1, 2, -4, 19, -11, 17, -37, 41, 10, -11, 17, 8, -17, 15, 29, -6, 5, 17, -7, 15, 1, 10, -3,
            -6, -13, 37, -15, 23, 5, 2, -28, 37, 2, -5, 9, -3, 23, 15, 3, 7, 6, -32, 25, 17, -5, 10, -7, 0, -7, 28, -41,
            39, -8, 12, -2, 3, -13, 32, 10, -3, -6, 14, 14, 2, 9, -3, -17, 19, 23, -11, 0, -7, 28, -49, 50, -5, 17, -9,
            9, -3, -16, 32, 10, -3, -6, 31, 9, -15, 15, -26, 27, 19, -36, 39, -8, 2, 23, -7, 10, 3, -21, 31, -8, 1, 23,
            -11, 18, 21, 21, -3, 2, 9, -3, -34, 38, 4, 22, 1, -13, 6, 26, 22, 13, -6, -13, 37, -15, 23, -7, 10, 3, -9,
            21, 11, -48, 45, -9, 5, 14, -3, 3, 9, -3, 21, -7, 2, 50, -5, 17, -9, 9, -3, -12, 14, 14, -2, -24, 41, 10,
            -11, 17, 8, -17, 15, 22, 1, 7, -18, 37, -15, 23, -7, 10, 3, -9, 21, 11, 51, 4, 6, 1, -10, 6, 9, -27, 41, 10,
            -11, 17, 8, -17, 15, 0, -7, 28, -40, 38, 11, -13, 12, -4, 13, 10, -29, 32, 10, -3, -6, 51, 4, 6, 1, -10, 6,
            9, -32, 41, 14, 5, -15, 17, -7, 6, 21, 21, -3, 2, 9, -3, -16, 33, 3, 9, -36, 39, 3, -3, 19, 17, 5, -6, 10,
            3, 46, -13, -10, 31, 4, 9, -8, -15, 31, -8, 1, 23, -11, 0, -7, 28, -35, 19, 7, 1, 21, -43, 48, 3, 10, -29,
            32, 10, -3, -6, 51, 4, 6, 1, -10, 6, 9, -31, 45, -6, -24, 43, 10, 1, 38, 4, -12, -14, 48, 7, 0, -3, -15, 19,
            23, -11, 25, 8, -4, -14, 26, 9, -7, 6, -24, 41, 9, 5, -15, 15, 4, -19, 31, -8, 1, 23, -11, 0, -7, 28, -46,
            45, 7, -42, 49, 4, 1, 7, -27, 32, 10, -3, -6, 51, 4, 6, 1, -10, 6, 9, -31, 45, -9, 5, 14, -3, -29, 41, 14,
            5, -15, 17, -7, 6, 45, 7, -32, 35, -21, 31, -8, 1, 23, -11, 13, 7, 4, 22, 13, 9, 0, 7, -34, 39, 3, -3, 21,
            21, -3, -16, 14, 14, -2, -24, 41, 10, -11, 17, 8, -17, 15, 31, 9, -15, 15, -37, 49, 9, -29, 25, 8, -4, 0,
            -7, 28, -40, 38, 11, -13, 12, -4, 13, 10, -33, 39, -5, -18, 32, 10, -3, -6, 38, -9, 3, 9, -2, 21, -11, 3,
            -28, 37, 18, 5, -7, 9, -9, 23, -7, 10, 3, -30, 39, 3, -3, 39, -8, 2, 23, -7, 10, 3, -34, 37, 14, 5, -1, 7,
            11, -34, 22, 17, 8, -13, 17, -45, 39, 4, 18, 28, 7, -3, -26, 38, -7, 5, 37, 1, 23, -10, -15, 21, 23, 0, 8,
            34, 15, -3, 13, -6, 1, 21, -34, 39, -8, 2, 23, -7, 10, 3, -23, 22, 17, 8, -13, 17, -45, 39, 4, 18, 2, 7,
            -12, 49, 9, -30, 37, -15, 23, 5, 2, -28, 37, 2, -5, 9, -3, 22, 13, -6, -19, 24, 28, -19, 7, -17, 21, 21, -3,
            -2, 3, -27, 45, -9, 5, 14, -3, 3, 41, -3, 21, -7, 2, 17, -28, 23, 15, 3, 7, 6, -39, 41, 10, -11, 17, 8, -17,
            15, 35, 21, 1, 2, -4, 19, -11, 17, -27, 37, -15, 23, 5, 2, -28, 37, 2, -5, 9, -3, 35, 23, 4, -11, 17, 11,
            -34, 37, -15, 23, 51, 4, 6, 1, -10, 6, 9, -17, 37, -15, 21, 6, -40, 43, 10, 1, 45, -9, 5, 14, -3, -32, 51,
            4, 6, 1, -10, 6, 9, -18, 23, 15, 3, 7, 6, 30, 4, 15, -43, 47, 1, 17, -13, -30, 48, 2, 4, -8, 17, -6, 19,
            -40, 34, 13, -5, 17, -5, -2, -12, 37, 2, -5, 9, -3, 50, -5, 17, -9, 9, -3, 38, 4, 22, 1, -13, 6, 26, -31,
            23, 0, 22, -48, 48, 1, 7, 7, 25, 22, 5, -36, 39, -8, 2, 23, -7, 10, 3, -20, 23, 0, 22, 38, 4, 22, 1, -13, 6,
            26, -31, 23, 0, 22, 38, 11, 4, -31, 31, 50, -5, 17, -13, -17, 35, 8, -6, 15, -7, 10, 3, 21, 21, -3, 2, 9,
            -3, -16, 33, 3, 9, -36, 25, 23, 27, 19, -33, 35, -21, 31, -8, 1, 23, -11, 31, 9, -15, 15, -21, 22, 17, 8,
            -13, 17, -23, 14, 14, -2, 35, 12, -14, 17, -43, 48, 3, 9, -14, 16, 7, 8, -7, 10, 3, 9, -34, 24, 27, 23, 18,
            5, -15, 21, 6, -45, 48, 10, -3, 10, -11, 17, 37, -15, 23, -11, -30, 48, 1, 7, 7, 39, -5, 0, 13, 10, -15, 23,
            -7, 10, 3, -26, 29, 15, -13, 9, 47, -1, 12, -24, 37, -15, 23, -11, 39, -8, 2, 23, -7, 10, 3, -36, 39, 7, 12,
            -11, 17, 21, 21, -3, -35, 41, 14, 5, 33, 14, 5, -11, 13, -5, 17, -27, 37, -15, 23, 5, 2, 0, -7, 28, -50, 34,
            21, -41, 55, -11, 15, -29, 32, 10, -3, -6, 37, -15, 15, 4, 13, 7, 5, 25, 8, -4, 0, -7, 28, -34, 32, 10, -3,
            -6, -16, 21, 21, -3, 2, 9, -3, -16, 33, 3, 9, -62, 34, -13, 9, 4, 7, -2, -22, 41, 10, -11, 17, 8, -17, 15,
            39, -5, 0, 13, 10, -15, 23, -7, 10, 3, -24, 33, 1, 4, 51, 4, 6, 1, -10, 6, 9, -17, 37, -15, 23, 5, 2, -28,
            37, 2, -5, 9, -3, 31, 9, -15, 15, -33, 45, 7, -27, 25, 8, -4, 33, 0, 25, 7, -35, 39, -3, 4, -1, 9, -3, -17,
            19, 23, -11};

    /**
     * Not final, and read at every call, so key expressions built from it are recomputed each
     * time: keyBase << 2 gives offset 860 and keyBase & 0x3f8 gives offset 208 while it holds 215.
     * Assigning it would move every dependent key, and entries written under the old value would
     * stay behind unreachable.
     */
    private static int keyBase = 215;

    /**
     * The only per-instance state. Properties rejects null values, so setters that pass a caller's
     * String straight through throw NullPointerException on null, while setters that prepend ""
     * store the four-letter text "null" instead.
     */
    private Properties settings = new Properties();

    /**
     * Starts with an empty store: every is-flag check reads false, getters without a default
     * return null, and getters with a default return or parse that default until something is set
     * or loadFromString runs.
     */
    public UIData() {

    }

    /**
     * Marks the flag by storing a fixed decoded value; the value itself never matters because
     * isPlaySound tests only for presence. No method removes a single key, so once set the flag
     * stays set until reset or loadFromString clears the whole store.
     */
    public void playSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 321, (byte) encodedData[13]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    /**
     * True whenever the key has any value at all, including an empty value restored by
     * loadFromString from a token such as "key=".
     */
    public boolean isPlaySound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 321, (byte) encodedData[13])) != null;
    }

    /**
     * Follows the same flag pattern with offset 1005. The setter and isPlayMovementSound must keep
     * identical arguments, or the check looks under a different key and keeps reading false.
     */
    public void playMovementSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 1005, (byte) encodedData[23]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayMovementSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 1005, (byte) encodedData[23])) != null;
    }

    /**
     * Offset 1218 with its length taken from encodedData[9]; isPlayMovementOriSound repeats the
     * same triple.
     */
    public void playMovementOriSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 1218, (byte) encodedData[9]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayMovementOriSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 1218, (byte) encodedData[9])) != null;
    }

    /**
     * The offset is written as 102 - 1, that is 101, in both this setter and
     * isPlayMobilityCommandSound.
     */
    public void playMobilityCommandSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) (102 - 1), (byte) encodedData[40]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayMobilityCommandSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) (102 - 1), (byte) encodedData[40])) != null;
    }

    /**
     * Shares its length entry encodedData[76] with playDrivingSound but starts at offset 775
     * instead of 883, so the two keys come from different table runs.
     */
    public void playWalkingSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 775, (byte) encodedData[76]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayWalkingSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 775, (byte) encodedData[76])) != null;
    }

    public void playDrivingSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 883, (byte) encodedData[76]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayDrivingSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 883, (byte) encodedData[76])) != null;
    }

    /**
     * Reuses the length entry encodedData[23] of playMovementSound with offset 1133, so both keys
     * have equal length but read separate runs.
     */
    public void playGpsErrorSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 1133, (byte) encodedData[23]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayGpsErrorSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 1133, (byte) encodedData[23])) != null;
    }

    public void playRestartErrorSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 446, (byte) encodedData[17]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayRestartErrorSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 446, (byte) encodedData[17])) != null;
    }

    public void playCarExitSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 1676, (byte) encodedData[76]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayCarExitSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 1676, (byte) encodedData[76])) != null;
    }

    /**
     * Offset 619 with length from encodedData[43]; playRadarSound uses the same length entry with
     * offset 308.
     */
    public void playStartSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 619, (byte) encodedData[43]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayStartSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 619, (byte) encodedData[43])) != null;
    }

    /**
     * The offset keyBase - 3 is 212 while keyBase holds 215, and it moves if keyBase is ever
     * reassigned.
     */
    public void playStopSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) (keyBase - 3), (byte) encodedData[59]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayStopSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) (keyBase - 3), (byte) encodedData[59])) != null;
    }

    /**
     * The offset keyBase << 2 is 860; shifting an int cannot overflow at this size, and 860 fits
     * the short cast unchanged.
     */
    public void playLockedSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) (keyBase << 2), (byte) encodedData[37]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayLockedSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) (keyBase << 2), (byte) encodedData[37])) != null;
    }

    public void playRadarSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 308, (byte) encodedData[43]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayRadarSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 308, (byte) encodedData[43])) != null;
    }

    public void playRadarContSound() {

        settings.setProperty(this.decodeString((byte) 102, (short) 1069, (byte) encodedData[91]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayRadarContSound() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 1069, (byte) encodedData[91])) != null;
    }

    /**
     * The offset comes from table entry encodedData[4] widened to short, so decodeString starts
     * reading at that entry plus 4; the entry must be at least -4 for the read to stay inside the
     * table.
     */
    public void playSoundParkingSpot() {

        settings.setProperty(this.decodeString((byte) 102, (short) (encodedData[4]), (byte) encodedData[9]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlaySoundParkingSpot() {

        return settings.getProperty(this.decodeString((byte) 102, (short) (encodedData[4]), (byte) encodedData[9])) != null;
    }

    public void playSoundParkingSpot2() {

        settings.setProperty(this.decodeString((byte) 102, (short) 1701, (byte) encodedData[17]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlaySoundParkingSpot2() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 1701, (byte) encodedData[17])) != null;
    }

    public void playStartDeepSleep() {

        settings.setProperty(this.decodeString((byte) 102, (short) 790, (byte) encodedData[91]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayStartDeepSleep() {

        return settings.getProperty(this.decodeString((byte) 102, (short) 790, (byte) encodedData[91])) != null;
    }

    /**
     * The offset 102 << 2 evaluates to 408.
     */
    public void playStopDeepSleep() {

        settings.setProperty(this.decodeString((byte) 102, (short) (102 << 2), (byte) encodedData[23]), this.decodeString((byte) 106, (short) 1325, (byte) encodedData[937]));
    }

    public boolean isPlayStopDeepSleep() {

        return settings.getProperty(this.decodeString((byte) 102, (short) (102 << 2), (byte) encodedData[23])) != null;
    }

    /**
     * The boolean is stored as the text "true" or "false"; getScrOnChecked returns that text
     * rather than a boolean, and null if it was never set.
     */
    public void setScrOnChecked(boolean scrOnState) {

        settings.setProperty(this.decodeString((byte) 73, (short) 355, (byte) encodedData[42]), "" + scrOnState);
    }

    public String getScrOnChecked() {

        return settings.getProperty(this.decodeString((byte) 73, (short) 355, (byte) encodedData[42]));
    }

    /**
     * Joins the two ints into one value with a decoded separator between them, so 5 and 80 become
     * "5", the separator, then "80". The key offset 73 | 0x602 evaluates to 1611. getStateColor
     * returns the joined text, so a reader must split it on the same separator.
     */
    public void setStateColor(int color, int intensity) {

        settings.setProperty(this.decodeString((byte) 73, (short) (73 | 0x602), (byte) encodedData[359]), color + this.decodeString((byte) encodedData[51], (short) encodedData[8], (byte) encodedData[424]) + intensity);
    }

    public String getStateColor() {

        return settings.getProperty(this.decodeString((byte) 73, (short) (73 | 0x602), (byte) encodedData[359]));
    }

    /**
     * Stored as decimal text under offset keyBase & 0x3f8, which is 208.
     */
    public void setState(int state) {

        settings.setProperty(this.decodeString((byte) 73, (short) (keyBase & 0x3f8), (byte) encodedData[48]), "" + state);
    }

    /**
     * Parses with Integer.parseInt; an absent key falls back to the shared default triple, which
     * goes through the same parse. Stored text that is not a plain int, for instance one restored
     * by loadFromString, throws NumberFormatException here.
     */
    public int getState() {

        return Integer.parseInt(settings.getProperty(this.decodeString((byte) 73, (short) (keyBase & 0x3f8), (byte) encodedData[48]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    /**
     * The long is written as decimal text; getParkingTime reads it back with Long.parseLong, so
     * any long survives the round trip exactly.
     */
    public void setParkingTime(long time) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 488, (byte) encodedData[144]), "" + time);
    }

    /**
     * The fallback uses decodeString(encodedData[333], 1299, encodedData[6]) rather than the
     * shared default triple most numeric getters use, and whatever it decodes to must still parse
     * as a long.
     */
    public long getParkingTime() {

        return Long.parseLong(settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 488, (byte) encodedData[144]), this.decodeString((byte) encodedData[333], (short) 1299, (byte) encodedData[6])));
    }

    /**
     * The first argument is a table entry plus one, summed as int and then cast to byte;
     * setDrivingCnt, setDebugText and others derive theirs the same way.
     */
    public void setDriving(long driving) {

        settings.setProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 1477, (byte) encodedData[36]), driving + "");
    }

    public long getDriving() {

        return Long.parseLong(settings.getProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 1477, (byte) encodedData[36]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    /**
     * The offset keyBase & 0x3e1 is 193.
     */
    public void setWalking(long walking) {

        settings.setProperty(this.decodeString((byte) 77, (short) (keyBase & 0x3e1), (byte) encodedData[36]), walking + "");
    }

    public long getWalking() {

        return Long.parseLong(settings.getProperty(this.decodeString((byte) 77, (short) (keyBase & 0x3e1), (byte) encodedData[36]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    /**
     * Stored as given, so null throws NullPointerException. Unlike setWalkingCnt, which takes a
     * long, this counter is text, and getDrivingCnt returns it unparsed with the shared default.
     */
    public void setDrivingCnt(String value) {

        settings.setProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 168, (byte) encodedData[359]), value);
    }

    public String getDrivingCnt() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 168, (byte) encodedData[359]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setWalkingCnt(long value) {

        settings.setProperty(this.decodeString((byte) 77, (short) 567, (byte) encodedData[359]), "" + value);
    }

    /**
     * Long.parseLong rejects decimal or blank text, so a non-numeric value from loadFromString
     * throws here.
     */
    public long getWalkingCnt() {

        return Long.parseLong(settings.getProperty(this.decodeString((byte) 77, (short) 567, (byte) encodedData[359]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    public void setStallCnt(String value) {

        settings.setProperty(this.decodeString((byte) 73, (short) 1691, (byte) encodedData[48]), value);
    }

    /**
     * Returns text and falls back to the same decoded default as getParkingTime, not the shared
     * one.
     */
    public String getStallCnt() {

        return settings.getProperty(this.decodeString((byte) 73, (short) 1691, (byte) encodedData[48]), this.decodeString((byte) encodedData[333], (short) 1299, (byte) encodedData[6]));
    }

    /**
     * The first argument comes from table entry encodedData[1687], the same entry used by the
     * accuracy, algorithm and approach keys.
     */
    public void setAccSampleRate(long value) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1100, (byte) encodedData[59]), "" + value);
    }

    /**
     * Parsed as long from the stored decimal, with the shared default when absent.
     */
    public long getAccSampleRate() {

        return Long.parseLong(settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1100, (byte) encodedData[59]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    public void setBatteryLevel(String value) {

        settings.setProperty(this.decodeString((byte) (encodedData[773] - 1), (short) 514, (byte) encodedData[42]), value);
    }

    /**
     * Has no default, so it returns null until setBatteryLevel runs.
     */
    public String getBatteryLevel() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] - 1), (short) 514, (byte) encodedData[42]));
    }

    public void setAccuracyView(String value) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1514, (byte) encodedData[42]), value);
    }

    public String getAccuracyView() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1514, (byte) encodedData[42]));
    }

    /**
     * The offset ((byte) (keyBase & 0x16a) | 0x599) evaluates to 66 | 1433 = 1499 while keyBase
     * holds 215.
     */
    public void setLastLocationView(String value) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16a), (short) ((byte) (keyBase & 0x16a) | 0x599), (byte) encodedData[76]), value);
    }

    public String getLastLocationView() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16a), (short) ((byte) (keyBase & 0x16a) | 0x599), (byte) encodedData[76]));
    }

    public void setCellIdView(String value) {

        settings.setProperty(this.decodeString((byte) encodedData[773], (short) 1525, (byte) encodedData[541]), value);
    }

    public String getCellIdView() {

        return settings.getProperty(this.decodeString((byte) encodedData[773], (short) 1525, (byte) encodedData[541]));
    }

    public void setChargerBt(String value) {

        settings.setProperty(this.decodeString((byte) 89, (short) 954, (byte) encodedData[541]), value);
    }

    public String getChargerBt() {

        return settings.getProperty(this.decodeString((byte) 89, (short) 954, (byte) encodedData[541]));
    }

    public void setListenerStatus(String value) {

        // The offset uses the same masked value ORed with 0x63d, which gives 66 | 1597 = 1663.
        settings.setProperty(this.decodeString((byte) (keyBase & 0x16a), (short) ((byte) (keyBase & 0x16a) | 0x63d), (byte) encodedData[43]), value);
    }

    public String getListenerStatus() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16a), (short) ((byte) (keyBase & 0x16a) | 0x63d), (byte) encodedData[43]));
    }

    public void setAlgoStatus(String value) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 709, (byte) encodedData[359]), value);
    }

    public String getAlgoStatus() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 709, (byte) encodedData[359]));
    }

    /**
     * Stores the int as decimal text; getAccuracyViewColor hands it back as a String, so the
     * caller parses it.
     */
    public void setAccuracyViewColor(int color) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1483, (byte) encodedData[23]), "" + color);
    }

    public String getAccuracyViewColor() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1483, (byte) encodedData[23]));
    }

    public void setFixTime(String value) {

        settings.setProperty(this.decodeString((byte) (encodedData[690] - 1), (short) 139, (byte) encodedData[36]), value);
    }

    public String getFixTime() {

        return settings.getProperty(this.decodeString((byte) (encodedData[690] - 1), (short) 139, (byte) encodedData[36]));
    }

    /**
     * The offset keyBase & 0x3ef evaluates to 199.
     */
    public void setApproching(String value) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) (keyBase & 0x3ef), (byte) encodedData[359]), value);
    }

    public String getApproching() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) (keyBase & 0x3ef), (byte) encodedData[359]));
    }

    public void setGPSTime(String value) {

        settings.setProperty(this.decodeString((byte) encodedData[690], (short) 1695, (byte) encodedData[36]), value);
    }

    public String getGPSTime() {

        return settings.getProperty(this.decodeString((byte) encodedData[690], (short) 1695, (byte) encodedData[36]));
    }

    public void setCarDistance(String value) {

        settings.setProperty(this.decodeString((byte) encodedData[773], (short) 224, (byte) encodedData[144]), value);
    }

    public String getCarDistance() {

        return settings.getProperty(this.decodeString((byte) encodedData[773], (short) 224, (byte) encodedData[144]));
    }

    /**
     * Writes three keys in three separate calls. A null argument throws NullPointerException at
     * its own call, so earlier values are already stored and later ones are left untouched; a
     * concurrent reader may also see a new azimuth with an old pitch.
     */
    public void setOrientation(String azimuth, String pitch, String roll) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16d), (short) 675, (byte) encodedData[91]), azimuth);
        settings.setProperty(this.decodeString((byte) (keyBase & 0x16d), (short) 1620, (byte) encodedData[76]), pitch);
        // The offset ((byte) (keyBase & 0x16d) | 0x682) evaluates to 69 | 1666 = 1735.
        settings.setProperty(this.decodeString((byte) (keyBase & 0x16d), (short) ((byte) (keyBase & 0x16d) | 0x682), (byte) encodedData[37]), roll);
    }

    public String getOrientationAzimuth() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16d), (short) 675, (byte) encodedData[91]));
    }

    public String getOrientationPitch() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16d), (short) 1620, (byte) encodedData[76]));
    }

    public String getOrientationRoll() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16d), (short) ((byte) (keyBase & 0x16d) | 0x682), (byte) encodedData[37]));
    }

    /**
     * Each double is stored through "" + value, giving Double.toString text such as "32.1" or
     * "1.0E-5"; the getters' Double.parseDouble reads either form back to the same value, and
     * "NaN" and "Infinity" also round-trip.
     */
    public void setGPSSensor(double latitude, double longitude, double speed) {

        settings.setProperty(this.decodeString((byte) encodedData[690], (short) 576, (byte) encodedData[42]), "" + latitude);
        settings.setProperty(this.decodeString((byte) encodedData[690], (short) 1180, (byte) encodedData[59]), "" + longitude);
        // The speed key's offset is table entry encodedData[144] widened to short.
        settings.setProperty(this.decodeString((byte) encodedData[690], (short) (encodedData[144]), (byte) encodedData[43]), "" + speed);
    }

    public double getGPSSensorLat() {

        // Absent values fall back to the shared default, which must parse as a double.
        return Double.parseDouble(settings.getProperty(this.decodeString((byte) encodedData[690], (short) 576, (byte) encodedData[42]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    public double getGPSSensorLong() {

        return Double.parseDouble(settings.getProperty(this.decodeString((byte) encodedData[690], (short) 1180, (byte) encodedData[59]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    public double getGPSSensorSpeed() {

        return Double.parseDouble(settings.getProperty(this.decodeString((byte) encodedData[690], (short) (encodedData[144]), (byte) encodedData[43]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])));
    }

    /**
     * The first argument negates table entry encodedData[3] as an int before the byte cast; the
     * report keys derive theirs the same way.
     */
    public void setRestartCounter(int counter) {

        settings.setProperty(this.decodeString((byte) -encodedData[3], (short) 1598, (byte) encodedData[43]), counter + "");
    }

    public int getRestartCounter() {

        // Its fallback starts from encodedData[64] instead of encodedData[98], which the other
        // numeric defaults use, so the default text it parses can differ from theirs.
        return Integer.parseInt(settings.getProperty(this.decodeString((byte) -encodedData[3], (short) 1598, (byte) encodedData[43]), this.decodeString((byte) encodedData[64], (short) encodedData[8], (byte) encodedData[424])));
    }

    public void setCellInfo(String cellInfo) {

        // The offset is table entry encodedData[0] plus one.
        settings.setProperty(this.decodeString((byte) encodedData[773], (short) (encodedData[0] + 1), (byte) encodedData[26]), cellInfo);
    }

    public String getCellInfo() {

        // Falls back to a decoded string of its own rather than the shared default.
        return settings.getProperty(this.decodeString((byte) encodedData[773], (short) (encodedData[0] + 1), (byte) encodedData[26]), this.decodeString((byte) encodedData[773], (short) 286, (byte) encodedData[48]));
    }

    public void setRestartCounterSeconds(long secondsCounter, long secondsSyncTime) {

        // Joins the two longs with the same decoded separator as setStateColor; the key offset
        // keyBase | 0x20 is 247, since bit 32 is clear in 215.
        settings.setProperty(this.decodeString((byte) -encodedData[3], (short) (keyBase | 0x20), (byte) encodedData[17]), secondsCounter + this.decodeString((byte) encodedData[51], (short) encodedData[8], (byte) encodedData[424]) + secondsSyncTime);
    }

    public String getRestartCounterSeconds() {

        return settings.getProperty(this.decodeString((byte) -encodedData[3], (short) (keyBase | 0x20), (byte) encodedData[17]));
    }

    public void setTimeText(String timeTitleText) {

        settings.setProperty(this.decodeString((byte) 74, (short) 348, (byte) encodedData[26]), timeTitleText);
    }

    public void setBatteryStatText(String batteryStatText) {

        // The offset ORs the byte-cast first argument with 0x543, so it changes whenever that
        // table entry changes.
        settings.setProperty(this.decodeString((byte) (encodedData[773] - 1), (short) ((byte) (encodedData[773] - 1) | 0x543), (byte) encodedData[144]), batteryStatText);
    }

    public String getBatteryStatText() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] - 1), (short) ((byte) (encodedData[773] - 1) | 0x543), (byte) encodedData[144]));
    }

    public String getTimeText() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 348, (byte) encodedData[26]));
    }

    public void setVersionText(String versionText) {

        settings.setProperty(this.decodeString((byte) 76, (short) 1050, (byte) encodedData[36]), versionText);
    }

    public String getVersionText() {

        return settings.getProperty(this.decodeString((byte) 76, (short) 1050, (byte) encodedData[36]));
    }

    public void setDebugText(String debugText) {

        settings.setProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 1291, (byte) encodedData[13]), debugText);
    }

    public String getDebugText() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 1291, (byte) encodedData[13]));
    }

    /**
     * Double.valueOf(...).doubleValue() yields the same value as Double.parseDouble and throws
     * NumberFormatException on the same input.
     */
    public double getParkingSpotLat() {

        return Double.valueOf(settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1542, (byte) encodedData[43]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])))
                .doubleValue();
    }

    /**
     * Stored as Double.toString text through + "", so getParkingSpotLat reads back the identical
     * double.
     */
    public void setParkingSpotLat(double parkingSpotLat) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1542, (byte) encodedData[43]), parkingSpotLat + "");
    }

    public double getParkingSpotLong() {

        return Double.valueOf(settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1036, (byte) encodedData[37]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])))
                .doubleValue();
    }

    public void setParkingSpotLong(double parkingSpotLong) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1036, (byte) encodedData[37]), parkingSpotLong + "");
    }

    public void setParkingAccuracy(int accuracy) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 920, (byte) encodedData[37]), "" + accuracy);
    }

    /**
     * Parses an int and widens it to double, so a stored "15" returns 15.0, while a stored "15.5"
     * throws NumberFormatException because Integer.valueOf rejects a decimal point.
     */
    public double getParkingAccuracy() {

        return Integer.valueOf(settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 920, (byte) encodedData[37]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])))
                .intValue();
    }

    public void setAlgorithmState(int algorithmState) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1635, (byte) encodedData[13]), "" + algorithmState);
    }

    /**
     * Like getParkingAccuracy, an int parse widened to double; the algorithm state setter only
     * ever writes int text.
     */
    public double getAlgorithmState() {

        return Integer.valueOf(settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1635, (byte) encodedData[13]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])))
                .intValue();
    }

    public void setDistanceFromParkingSpot(long distance) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1656, (byte) encodedData[26]), "" + distance);
    }

    /**
     * Long.valueOf(...).longValue() behaves like Long.parseLong, with the shared default when
     * absent.
     */
    public long getDistanceFromParkingSpot() {

        return Long.valueOf(settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1656, (byte) encodedData[26]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424])))
                .longValue();
    }

    /**
     * Defaults to a literal empty string rather than a decoded one, so callers get "" and never
     * null.
     */
    public String getPredictedDestinationLat() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 386, (byte) encodedData[24]), "");
    }

    public void setPredictedDestinationLat(String predictedDestinationLat) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 386, (byte) encodedData[24]), predictedDestinationLat);
    }

    public String getPredictedDestinationLong() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1237, (byte) encodedData[40]), "");
    }

    public void setPredictedDestinationLong(String predictedDestinationLong) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1237, (byte) encodedData[40]), predictedDestinationLong);
    }

    /**
     * "" + reportInterval turns a null argument into the text "null" instead of throwing. The
     * offset is the negated table entry ORed with 0x203.
     */
    public void setReportInterval(String reportInterval) {

        settings.setProperty(this.decodeString((byte) -encodedData[3], (short) (-encodedData[3] | 0x203), (byte) encodedData[43]), "" + reportInterval);
    }

    /**
     * Returns text with the shared default; it is not parsed here.
     */
    public String getReportInterval() {

        return settings.getProperty(this.decodeString((byte) -encodedData[3], (short) (-encodedData[3] | 0x203), (byte) encodedData[43]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setChargerReportInterval(String reportInterval) {

        settings.setProperty(this.decodeString((byte) encodedData[773], (short) 1363, (byte) encodedData[17]), "" + reportInterval);
    }

    public String getChargerReportInterval() {

        return settings.getProperty(this.decodeString((byte) encodedData[773], (short) 1363, (byte) encodedData[17]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setReportPeriod(String reportPeriod) {

        settings.setProperty(this.decodeString((byte) -encodedData[3], (short) 849, (byte) encodedData[42]), "" + reportPeriod);
    }

    public String getReportPeriod() {

        return settings.getProperty(this.decodeString((byte) -encodedData[3], (short) 849, (byte) encodedData[42]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setReportSampleTime(String reportSampleTime) {

        // The offset is encodedData[8], the same entry the shared default uses as its offset, but
        // the start value and length differ, so the decoded key differs from the default text.
        settings.setProperty(this.decodeString((byte) -encodedData[3], (short) encodedData[8], (byte) encodedData[76]), "" + reportSampleTime);
    }

    public String getReportSampleTime() {

        return settings.getProperty(this.decodeString((byte) -encodedData[3], (short) encodedData[8], (byte) encodedData[76]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setReportMinInterval(String reportMinInterval) {

        settings.setProperty(this.decodeString((byte) -encodedData[3], (short) 498, (byte) encodedData[23]), "" + reportMinInterval);
    }

    public String getReportMinInterval() {

        return settings.getProperty(this.decodeString((byte) -encodedData[3], (short) 498, (byte) encodedData[23]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setApproachInterval(String approachInterval) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 990, (byte) encodedData[76]), "" + approachInterval);
    }

    public String getApproachInterval() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 990, (byte) encodedData[76]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setApproachDistance(String approachDistance) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1021, (byte) encodedData[76]), "" + approachDistance);
    }

    public String getApproachDistance() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1021, (byte) encodedData[76]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setApproachEnableDistance(String approachEnableDistance) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1149, (byte) encodedData[49]), "" + approachEnableDistance);
    }

    public String getApproachEnableDistance() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1149, (byte) encodedData[49]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setApproachStartHour(String approachStartHour) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1413, (byte) encodedData[23]), "" + approachStartHour);
    }

    public String getApproachStartHour() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1413, (byte) encodedData[23]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setApproachEndHour(String approachEndHour) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1086, (byte) encodedData[37]), "" + approachEndHour);
    }

    public String getApproachEndHour() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1086, (byte) encodedData[37]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setMaybeParkWakeInterval(String maybeParkWakeInterval) {

        // The first argument keyBase & 0x16b evaluates to 67; setMovingWakeInterval shares it with
        // a different offset.
        settings.setProperty(this.decodeString((byte) (keyBase & 0x16b), (short) 537, (byte) encodedData[17]), "" + maybeParkWakeInterval);
    }

    public String getMaybeParkWakeInterval() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16b), (short) 537, (byte) encodedData[17]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setDrivingWakeInterval(String drivingWakeInterval) {

        // The offset ORs the byte-cast first argument with 0x385, so it depends on the same table
        // entry as the first argument.
        settings.setProperty(this.decodeString((byte) (encodedData[773] + 1), (short) ((byte) (encodedData[773] + 1) | 0x385), (byte) encodedData[80]), "" + drivingWakeInterval);
    }

    public String getDrivingWakeInterval() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] + 1), (short) ((byte) (encodedData[773] + 1) | 0x385), (byte) encodedData[80]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setParkWakeInterval(String parkWakeInterval) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1192, (byte) encodedData[76]), "" + parkWakeInterval);
    }

    public String getParkWakeInterval() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1192, (byte) encodedData[76]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setStillWakeInterval(String stillWakeInterval) {

        settings.setProperty(this.decodeString((byte) 73, (short) 177, (byte) encodedData[23]), "" + stillWakeInterval);
    }

    public String getStillWakeInterval() {

        return settings.getProperty(this.decodeString((byte) 73, (short) 177, (byte) encodedData[23]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    /**
     * Appends "" after the value instead of before it; the effect is the same, and null is still
     * stored as "null".
     */
    public void setMovingWakeInterval(String movingWakeInterval) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16b), (short) 692, (byte) encodedData[91]), movingWakeInterval + "");
    }

    public String getMovingWakeInterval() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16b), (short) 692, (byte) encodedData[91]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setEnableApproachReport(String enableApproachReport) {

        settings.setProperty(this.decodeString((byte) 59, (short) 1429, (byte) encodedData[9]), enableApproachReport + "");
    }

    public String getEnableApproachReport() {

        return settings.getProperty(this.decodeString((byte) 59, (short) 1429, (byte) encodedData[9]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setNetworkLocationInterval(String networkLocationInterval) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16c), (short) 424, (byte) encodedData[24]), "" + networkLocationInterval);
    }

    public String getNetworkLocationInterval() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16c), (short) 424, (byte) encodedData[24]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setNetworkLocationDistance(String networkLocationDistance) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16c), (short) 466, (byte) encodedData[24]), "" + networkLocationDistance);
    }

    public String getNetworkLocationDistance() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16c), (short) 466, (byte) encodedData[24]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    /**
     * The 63 first argument is also used by setIsbToothUpdate, and the two keys differ by offset:
     * 557 here, 1056 there.
     */
    public void setIsAccUpdate(String isAccUpdate) {

        settings.setProperty(this.decodeString((byte) 63, (short) 557, (byte) encodedData[144]), "" + isAccUpdate);
    }

    public String getIsAccUpdate() {

        return settings.getProperty(this.decodeString((byte) 63, (short) 557, (byte) encodedData[144]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setIsbToothUpdate(String isbToothUpdate) {

        settings.setProperty(this.decodeString((byte) 63, (short) 1056, (byte) encodedData[43]), "" + isbToothUpdate);
    }

    public String getIsbToothUpdate() {

        return settings.getProperty(this.decodeString((byte) 63, (short) 1056, (byte) encodedData[43]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setGpsOnUpdate(String gpsOnUpdate) {

        settings.setProperty(this.decodeString((byte) encodedData[690], (short) 1170, (byte) encodedData[144]), "" + gpsOnUpdate);
    }

    public String getGpsOnUpdate() {

        return settings.getProperty(this.decodeString((byte) encodedData[690], (short) 1170, (byte) encodedData[144]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setTimeSinceInstallUpdate(String timeSinceInstallUpdate) {

        settings.setProperty(this.decodeString((byte) 74, (short) 1112, (byte) encodedData[49]), "" + timeSinceInstallUpdate);
    }

    public String getTimeSinceInstallUpdate() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 1112, (byte) encodedData[49]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setNetOnUpdate(String netOnUpdate) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16c), (short) 1555, (byte) encodedData[144]), "" + netOnUpdate);
    }

    public String getNetOnUpdate() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16c), (short) 1555, (byte) encodedData[144]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setParksUpdate(String parksUpdate) {

        // The offset keyBase & 0x17c evaluates to 84.
        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) (keyBase & 0x17c), (byte) encodedData[144]), "" + parksUpdate);
    }

    public String getParksUpdate() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) (keyBase & 0x17c), (byte) encodedData[144]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setWorkMode(String workMode) {

        settings.setProperty(this.decodeString((byte) 77, (short) 1284, (byte) encodedData[26]), "" + workMode);
    }

    public String getWorkMode() {

        return settings.getProperty(this.decodeString((byte) 77, (short) 1284, (byte) encodedData[26]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setTrafficInterval(String trafficInterval) {

        settings.setProperty(this.decodeString((byte) 74, (short) 1721, (byte) encodedData[37]), "" + trafficInterval);
    }

    public String getTrafficInterval() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 1721, (byte) encodedData[37]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setPowerConsamptionsAverage(String powerConsamptionsAverage) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 752, (byte) encodedData[40]), "" + powerConsamptionsAverage);
    }

    public String getPowerConsamptionsAverage() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 752, (byte) encodedData[40]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setPowerConsamptionsMin(String powerConsamptionsMin) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 329, (byte) encodedData[9]), "" + powerConsamptionsMin);
    }

    public String getPowerConsamptionsMin() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 329, (byte) encodedData[9]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setPowerConsamptionsMax(String powerConsamptionsMax) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1579, (byte) encodedData[9]), "" + powerConsamptionsMax);
    }

    public String getPowerConsamptionsMax() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 1579, (byte) encodedData[9]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setTotalCpuTime(String totalCpuTime) {

        settings.setProperty(this.decodeString((byte) 74, (short) 1207, (byte) encodedData[42]), "" + totalCpuTime);
    }

    public String getTotalCpuTime() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 1207, (byte) encodedData[42]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setTotalDataSent(String totalDataSent) {

        settings.setProperty(this.decodeString((byte) 74, (short) 525, (byte) encodedData[59]), "" + totalDataSent);
    }

    public String getTotalDataSent() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 525, (byte) encodedData[59]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setTotalServerWake(String totalServerWake) {

        settings.setProperty(this.decodeString((byte) 74, (short) 1565, (byte) encodedData[37]), "" + totalServerWake);
    }

    public String getTotalServerWake() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 1565, (byte) encodedData[37]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setTotalNetLocationUpdates(String totalNetLocationUpdates) {

        settings.setProperty(this.decodeString((byte) 74, (short) 898, (byte) encodedData[24]), "" + totalNetLocationUpdates);
    }

    public String getTotalNetLocationUpdates() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 898, (byte) encodedData[24]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setTotalGpsTime(String totalGpsTime) {

        settings.setProperty(this.decodeString((byte) 74, (short) 1768, (byte) encodedData[42]), "" + totalGpsTime);
    }

    public String getTotalGpsTime() {

        return settings.getProperty(this.decodeString((byte) 74, (short) 1768, (byte) encodedData[42]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setAccelerometerInterval(String accelerometerInterval) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 807, (byte) encodedData[17]), "" + accelerometerInterval);
    }

    public String getAccelerometerInterval() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 807, (byte) encodedData[17]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    /**
     * Paired with getWakingRate below the location-history pair; both use the triple (77, 874,
     * encodedData[359]).
     */
    public void setWakingRate(String wakingRate) {

        settings.setProperty(this.decodeString((byte) 77, (short) 874, (byte) encodedData[359]), "" + wakingRate);
    }

    public String getLocationHistoryEnabled() {

        // The offset (keyBase & 0x16a) - 3 evaluates to 63 and is computed without the byte cast
        // used for the first argument; both give 66 here.
        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16a), (short) ((keyBase & 0x16a) - 3), (byte) encodedData[49]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setLocationHistoryEnabled(String enabled) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16a), (short) ((keyBase & 0x16a) - 3), (byte) encodedData[49]), "" + enabled);
    }

    public String getWakingRate() {

        return settings.getProperty(this.decodeString((byte) 77, (short) 874, (byte) encodedData[359]), this.decodeString((byte) encodedData[98], (short) encodedData[8], (byte) encodedData[424]));
    }

    public void setDrivePosition(String drivePosition) {

        settings.setProperty(this.decodeString((byte) (encodedData[773] + 1), (short) ((byte) (encodedData[773] + 1) | 0x5c0), (byte) encodedData[59]), drivePosition);
    }

    public String getDrivePosition() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] + 1), (short) ((byte) (encodedData[773] + 1) | 0x5c0), (byte) encodedData[59]));
    }

    public void setParkingServerAddr(String parkingServerAddr) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 632, (byte) encodedData[23]), parkingServerAddr);
    }

    public String getParkingServerAddr() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 632, (byte) encodedData[23]));
    }

    public void setTestServerAddr(String testServerAddr) {

        // The offset 74 | 0xa0 evaluates to 234.
        settings.setProperty(this.decodeString((byte) 74, (short) (74 | 0xa0), (byte) encodedData[43]), testServerAddr);
    }

    public String getTestServerAddr() {

        return settings.getProperty(this.decodeString((byte) 74, (short) (74 | 0xa0), (byte) encodedData[43]));
    }

    public void setKeepAliveServerAddr(String keepAliveServerAddr) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x161), (short) 718, (byte) encodedData[80]), keepAliveServerAddr);
    }

    public String getKeepAliveServerAddr() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x161), (short) 718, (byte) encodedData[80]));
    }

    public void setParkingLotsServerAddr(String parkingServerAddr) {

        // & binds tighter than |, so the offset is (keyBase & 0x16e) | 0x128, which is 70 | 296 =
        // 366.
        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) (keyBase & 0x16e | 0x128), (byte) encodedData[17]), parkingServerAddr);
    }

    public String getParkingLotsServerAddr() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) (keyBase & 0x16e | 0x128), (byte) encodedData[17]));
    }

    public void setHyperLocalServerAddr(String hyperLocalServerAddr) {

        // The first argument negates table entry encodedData[1724]; setHeavyRunningRate and the
        // HALF status pair share it.
        settings.setProperty(this.decodeString((byte) -encodedData[1724], (short) 267, (byte) encodedData[9]), hyperLocalServerAddr);
    }

    public String getHyperLocalServerAddr() {

        return settings.getProperty(this.decodeString((byte) -encodedData[1724], (short) 267, (byte) encodedData[9]));
    }

    public void setTrafficServerAddr(String trafficServerAddr) {

        // The offset comes from table entry encodedData[179], so that entry must be at least -4.
        settings.setProperty(this.decodeString((byte) 74, (short) encodedData[179], (byte) encodedData[23]), trafficServerAddr);
    }

    public String getTrafficServerAddr() {

        return settings.getProperty(this.decodeString((byte) 74, (short) encodedData[179], (byte) encodedData[23]));
    }

    public void setDisableOutOfCountry(String disableOutOfCountry) {

        settings.setProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 290, (byte) encodedData[80]), disableOutOfCountry);
    }

    public String getDisableOutOfCountry() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] + 1), (short) 290, (byte) encodedData[80]));
    }

    public void setHeavyRunningRate(String heavyRunningRate) {

        settings.setProperty(this.decodeString((byte) -encodedData[1724], (short) 1779, (byte) encodedData[76]), heavyRunningRate);
    }

    public String getHeavyRunningRate() {

        return settings.getProperty(this.decodeString((byte) -encodedData[1724], (short) 1779, (byte) encodedData[76]));
    }

    public String getCpuStatusString() {

        // Has no default and returns null until setCpuStatusString runs.
        return settings.getProperty(this.decodeString((byte) encodedData[773], (short) 1328, (byte) encodedData[37]));
    }

    public void setCpuStatusString(String Status) {

        settings.setProperty(this.decodeString((byte) encodedData[773], (short) 1328, (byte) encodedData[37]), Status);
    }

    public void setApproachStatusString(String approachStatus) {

        settings.setProperty(this.decodeString((byte) encodedData[1687], (short) 1749, (byte) encodedData[9]), approachStatus);
    }

    public String getApproachStatusString() {

        return settings.getProperty(this.decodeString((byte) encodedData[1687], (short) 1749, (byte) encodedData[9]));
    }

    public void setUndergroundStatusString(String Status) {

        settings.setProperty(this.decodeString((byte) 75, (short) 827, (byte) encodedData[24]), Status);
    }

    public String getUndergroundStatusString() {

        return settings.getProperty(this.decodeString((byte) 75, (short) 827, (byte) encodedData[24]));
    }

    public void setHALFStatusString(String Status) {

        // The offset is the negated table entry shifted left by one, which is twice that value.
        settings.setProperty(this.decodeString((byte) -encodedData[1724], (short) (-encodedData[1724] << 1), (byte) encodedData[76]), Status);
    }

    public String getHALFStatusString() {

        return settings.getProperty(this.decodeString((byte) -encodedData[1724], (short) (-encodedData[1724] << 1), (byte) encodedData[76]));
    }

    public void setBarometerStatusString(String Status) {

        settings.setProperty(this.decodeString((byte) (encodedData[773] - 1), (short) 1383, (byte) encodedData[17]), Status);
    }

    public String getBarometerStatusString() {

        return settings.getProperty(this.decodeString((byte) (encodedData[773] - 1), (short) 1383, (byte) encodedData[17]));
    }

    public void setOtherStatusString(String Status) {

        settings.setProperty(this.decodeString((byte) 101, (short) 736, (byte) encodedData[23]), Status);
    }

    public String getOtherStatusString() {

        return settings.getProperty(this.decodeString((byte) 101, (short) 736, (byte) encodedData[23]));
    }

    /**
     * Drops every entry at once: flags read false again, getters without a default return null,
     * and numeric getters parse their defaults.
     */
    public void reset() {

        settings.clear();
    }

    /**
     * Produces name, separator, value and terminator for each entry, all as decoded strings. The
     * order is whatever Properties.propertyNames yields, not the order in which values were set.
     */
    public String saveToString() {

        // StringBuffer is synchronized; the enumeration of settings itself is not locked across
        // the loop.
        StringBuffer buffer = new StringBuffer();

        Enumeration<?> array = settings.propertyNames();
        while (array.hasMoreElements()) {
            // The cast holds because every key reaches the store through setProperty or
            // loadFromString, which take only String keys.
            String propertyName = (String) array.nextElement();
            buffer.append(propertyName);
            buffer.append(decodeString((byte) encodedData[203], (short) (encodedData[203] | 0xc), (byte) encodedData[424]));
            buffer.append(settings.getProperty(propertyName));
            // The terminator follows every pair including the last, so a non-empty result ends
            // with it and an empty store returns "".
            buffer.append(decodeString((byte) encodedData[4], (short) encodedData[144], (byte) encodedData[424]));
        }
        return buffer.toString();
    }

    /**
     * Replaces the store rather than merging into it. A null argument still clears the store first
     * and then throws NullPointerException when the tokenizer is built.
     */
    public void loadFromString(String string) {

        // Clearing first means a failure on a bad token leaves only the entries parsed before it.
        settings.clear();

        // StringTokenizer treats each character of the decoded terminator as a delimiter and skips
        // empty tokens, so repeated terminators produce nothing, and a value containing any
        // delimiter character is cut into separate tokens.
        StringTokenizer tokenizer = new StringTokenizer(string, decodeString((byte) encodedData[4], (short) encodedData[144], (byte) encodedData[424]));
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            // Splits at the first '=', so "a=b=c" gives key "a" and value "b=c", and "k=" gives an
            // empty value. A token with no '=' makes indexOf return -1, and substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            int separator = token.indexOf('=');
            String key = token.substring(0, separator);
            String value = token.substring(separator + 1, token.length());

            // A key that appears twice keeps the value from its later token.
            settings.setProperty(key, value);
        }
    }

    public String getSendStationaryEnabled() {

        // Has no default and returns null when unset; setSendStationaryEnabled stores the string
        // as given, so null throws.
        return settings.getProperty(this.decodeString((byte) 73, (short) 934, (byte) encodedData[17]));
    }

    public void setSendStationaryEnabled(String sendStationaryEnabled) {

        settings.setProperty(this.decodeString((byte) 73, (short) 934, (byte) encodedData[17]), sendStationaryEnabled);
    }

    public String getLocationFilter() {

        // The offset (keyBase & 0x16a) | 0x629 evaluates to 66 | 1577 = 1643.
        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16a), (short) (keyBase & 0x16a | 0x629), (byte) encodedData[43]));
    }

    public void setLocationFilter(String locationFilter) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16a), (short) (keyBase & 0x16a | 0x629), (byte) encodedData[43]), locationFilter);
    }

    public String getSendMaybeParkedEnabled() {

        return settings.getProperty(this.decodeString((byte) 73, (short) 1342, (byte) encodedData[49]));
    }

    public void setSendMaybeParkedEnabled(String sendMaybeParkedEnabled) {

        settings.setProperty(this.decodeString((byte) 73, (short) 1342, (byte) encodedData[49]), sendMaybeParkedEnabled);
    }

    public String getParkingGenericString() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 600, (byte) encodedData[9]));
    }

    public String getKeepAliveParamsGenericString() {

        // The length argument is table entry encodedData[16], which the other keys here do not
        // use.
        return settings.getProperty(this.decodeString((byte) (keyBase & 0x161), (short) 648, (byte) encodedData[16]));
    }

    public String getKeepAliveCommandsGenericString() {

        return settings.getProperty(this.decodeString((byte) (keyBase & 0x161), (short) 1448, (byte) encodedData[4]));
    }

    public void setParkingGenericString(String parkingGenericString) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16e), (short) 600, (byte) encodedData[9]), parkingGenericString);
    }

    public void setKeepAliveParamsGenericString(String keepAliveParamsGenericString) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x161), (short) 648, (byte) encodedData[16]), keepAliveParamsGenericString);
    }

    public void setKeepAliveCommandsGenericString(String keepAliveCommandsGenericString) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x161), (short) 1448, (byte) encodedData[4]), keepAliveCommandsGenericString);
    }

    public String getWifiStationaryServerAddr() {

        // The offset keyBase & 0x3b9 evaluates to 145.
        return settings.getProperty(this.decodeString((byte) 77, (short) (keyBase & 0x3b9), (byte) encodedData[40]));
    }

    public void setWifiStationaryServerAddr(String wifiStationaryServerAddr) {

        settings.setProperty(this.decodeString((byte) 77, (short) (keyBase & 0x3b9), (byte) encodedData[40]), wifiStationaryServerAddr);
    }

    public String getLocationHistoryServerAddr() {

        // The length argument is table entry encodedData[77], next to the encodedData[76] used by
        // many other keys.
        return settings.getProperty(this.decodeString((byte) (keyBase & 0x16a), (short) 1260, (byte) encodedData[77]));
    }

    public void setLocationHistoryServerAddr(String locationHistoryServerAddr) {

        settings.setProperty(this.decodeString((byte) (keyBase & 0x16a), (short) 1260, (byte) encodedData[77]), locationHistoryServerAddr);
    }

    public String getCalendarLocationServerAddr() {

        // Shares its first argument encodedData[773] with the cell and CPU keys, and its offset
        // 1300 sits one past the 1299 used by another default's decode, so the two read
        // overlapping runs.
        return settings.getProperty(this.decodeString((byte) encodedData[773], (short) 1300, (byte) encodedData[25]));
    }

    public void setCalendarLocationServerAddr(String calendarLocationServerAddr) {

        settings.setProperty(this.decodeString((byte) encodedData[773], (short) 1300, (byte) encodedData[25]), calendarLocationServerAddr);
    }

    public void setWifiStationaryString(String str) {

        settings.setProperty(this.decodeString((byte) 77, (short) 977, (byte) encodedData[43]), str);
    }

    public String getWifiStationaryString() {

        return settings.getProperty(this.decodeString((byte) 77, (short) 977, (byte) encodedData[43]));
    }

    // Rebuilds a string by summing byte deltas from the encoded table, starting at the given offset.
    private static String decodeString(short secondRot, int thirdIn, byte fourthRot) {

        // A fourthRot of 27 gives 3 characters. A fourthRot of 30 gives length 0, and the first
        // write to stackArray[0] then throws. Above 30 it throws NegativeArraySizeException, so
        // callers must pass at most 29; a byte argument caps the length at 158.
        int length = 30 - fourthRot;
        // For offset 321 the first delta is read at index 325. A call reads length - 1 deltas, so
        // index thirdIn + 4 + length - 2 must still lie inside the table.
        int index = thirdIn + 4;
        byte[] array = encodedData;
        // The first character's code is secondRot + 10. Later characters are built from it, so
        // changing the start value changes every code in the key.
        int value = secondRot + 10;
        byte[] stackArray = new byte[length];
        int last = length - 1;
        int position = 0;
        if (array == null) {
            value = index + value - 4;
            index++;
        }
        while (true) {
            // The cast keeps only the low 8 bits of the running int, so sums outside -128..127
            // wrap around.
            stackArray[position] = (byte) value;
            // The loop stops right after writing the last slot, so a length of 1 reads no deltas
            // at all.
            if (position == last) {
                // String(byte[], int) with hibyte 0 maps each byte b to the char b & 0xff, giving
                // chars 0..255 with no charset applied. intern returns the pooled instance, so
                // equal keys decoded at different call sites are the same object.
                return new String(stackArray, 0).intern();
            }
            byte delta = array[index];
            position++;
            // Each step adds the delta minus 4 to the previous value; for example, a previous
            // value of 100 with a delta of 7 gives 103.
            value = value + delta - 4;
            index++;
        }
    }
}
