/*
 * Assembles one text report on whether the given service holds each of eight permissions, then
 * sends it to the shared Logger as a single INFO entry. Every piece of text, including the labels,
 * separators, status words and the log tag, is rebuilt at run time by decodeString from the byte
 * table rather than stored as literals. checkPermissions runs the eight checks in a fixed order,
 * so the report entries always appear in that order.
 */
package fenronor.mobility.internal;

import android.content.pm.PackageManager;

import fenronor.pd.service.MobilityService;

/**
 * Builds a report of which permissions the service holds and logs it.
 */
public final class PermissionChecker {

    /**
     * Source bytes for every decoded string. decodeString treats a run of entries as successive
     * differences from a starting character, so changing, inserting or removing an entry alters
     * every string whose run covers it, and an offset that reaches past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final byte[] encodedStrings = {70, -24, 36, -126, 0, 0, 0, -13, 10, -14, 3, 6, 5, 54, -66, 11, -13, 5, 4, -10,
            0, 10, -6, 1, 64, -27, -5, -6, 15, -13, 4, 9, -15, -13, 10, -14, 3, 6, 5, 54, -66, 11, -13, 5, 4, -10, 0,
            10, -6, 1, 64, -36, 13, 2, -2, -4, -13, 17, -26, 29, -13, 0, -5, -11, 28, -12, 2, -3, 4, 7, -15, 15, 1, -1,
            -9, 5, 4, 1, -13, 10, -14, 3, 6, 5, 54, -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64, -41, 5, 9, -11, 15, -26,
            26, -19, 4, 15, -13, 4, 13, -11, -19, 12, -1, 5, -3, 17, -6, 2, -11, 17, -13, -6, 15, 1, -13, 10, -14, 3, 6,
            5, 54, -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64, -41, 22, -10, 6, -26, 19, -3, 12, -8, -13, 10, -14, 3, 6,
            5, 54, -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64, -19, -2, 0, -2, -14, 0, -12, 25, -3, -5, 9, -26, 19, -3,
            12, 2, -19, 11, -6, 1, -13, 10, -14, 3, 6, 5, 54, -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64, -20, -10, -9,
            16, -15, 5, 0, -5, 12, -13, 10, -14, 3, 6, 5, 54, -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64, -36, 13, 4, -3,
            -27, 28, 2, -11, 7, -9, 10, 3, -17, -13, 10, -14, 3, 6, 5, 54, -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64,
            -19, -2, 0, -2, -14, 0, -12, 17, 9, -15, -3, 8, -3, 7, -20, 12, -1, 19, -19, 15, -13, 10, -14, 3, 6, 5, 54,
            -66, 11, -13, 5, 4, -10, 0, 10, -6, 1, 64, -19, -2, 0, -2, -14, 0, -12, 8, 14, 3, -3, -22, 12, -1, 19, -19,
            15, -20, -13, 5, 3, 1, -14, -1, 84, -80, 11, -13, 5, 4, -10, 0, 10, -6, 1, -5, 83, -83, -1, 19, -19, -1, 2,
            57, 48};
    // Counters that are updated along the way but do not affect any result.
    private static int toggleIndex = 1;
    private static int keyOffset = 33;
    private static int toggleState = 0;

    /**
     * checkCallingOrSelfPermission is called on the argument, so a null service throws
     * NullPointerException at the first check; the method returns nothing and reports only through
     * the log.
     */
    public static void checkPermissions(MobilityService mobilityService) {
        // StringBuilder.append returns the same builder, so append through append8 all refer to
        // sb, and the final sb.toString() holds the whole report.
        StringBuilder sb = new StringBuilder();
        // Each block appends a decoded label and a decoded separator; the status word and a
        // closing piece are appended at the start of the next statement.
        StringBuilder append = sb.append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[53], (short) (encodedStrings[53] | 144))).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str;
        // The permission name is decoded again rather than reused from the append above. A result
        // equal to PERMISSION_GRANTED selects the first status text, and any other result,
        // including PERMISSION_DENIED, selects the second.
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[53], (short) (encodedStrings[53] | 144))) == PackageManager.PERMISSION_GRANTED) {
            toggleIndex = (toggleState + 101) % 128;
            str = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
        } else {
            str = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
        }
        // The same decodeString arguments produce the granted text, the not-granted text and the
        // closing piece in every block, so changing one of those calls changes that text for all
        // entries.
        StringBuilder append2 = append.append(str).append(decodeString(87, 40, (short) encodedStrings[73])).append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[311], (short) encodedStrings[53])).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str2;
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[311], (short) encodedStrings[53])) == PackageManager.PERMISSION_GRANTED) {
            toggleIndex = (toggleState + 79) % 128;
            str2 = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
        } else {
            str2 = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
        }
        StringBuilder append3 = append2.append(str2).append(decodeString(87, 40, (short) encodedStrings[73])).append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[52], (short) 184)).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str3;
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[52], (short) (keyOffset | 86))) == PackageManager.PERMISSION_GRANTED) {
            int i = toggleIndex + 73;
            toggleState = i % 128;
            str3 = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
            if (i % 2 == 0) {
                toggleIndex = (toggleState + 55) % 128;
            }
        } else {
            str3 = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
            toggleState = (toggleIndex + 63) % 128;
        }
        StringBuilder append4 = append3.append(str3).append(decodeString(87, 40, (short) encodedStrings[73])).append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[53], (short) (encodedStrings[53] | 240))).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str4;
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[53], (short) (encodedStrings[53] | 240))) == PackageManager.PERMISSION_GRANTED) {
            str4 = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
        } else {
            str4 = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
        }
        StringBuilder append5 = append4.append(str4).append(decodeString(87, 40, (short) encodedStrings[73])).append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[12], (short) 280)).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str5;
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[12], (short) 280)) == PackageManager.PERMISSION_GRANTED) {
            int i = toggleIndex + 11;
            toggleState = i % 128;
            str5 = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
            if (i % 2 == 0) {
                toggleIndex = (toggleState + 55) % 128;
            }
        } else {
            str5 = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
        }
        StringBuilder append6 = append5.append(str5).append(decodeString(87, 40, (short) encodedStrings[73])).append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[4], (short) encodedStrings[64])).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str6;
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[4], (short) encodedStrings[64])) == PackageManager.PERMISSION_GRANTED) {
            toggleState = (toggleIndex + 37) % 128;
            str6 = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
        } else {
            str6 = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
            toggleIndex = (toggleState + 113) % 128;
        }
        StringBuilder append7 = append6.append(str6).append(decodeString(87, 40, (short) encodedStrings[73])).append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[4], (short) (encodedStrings[4] | 0x49))).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str7;
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[4], (short) (encodedStrings[4] | 0x49))) == PackageManager.PERMISSION_GRANTED) {
            int i = toggleIndex + 83;
            toggleState = i % 128;
            str7 = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
            if (i % 2 == 0) {
                toggleIndex = (toggleState + 21) % 128;
            }
        } else {
            str7 = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
        }
        StringBuilder append8 = append7.append(str7).append(decodeString(87, 40, (short) encodedStrings[73])).append(decodeString((byte) encodedStrings[4], (byte) encodedStrings[31], (short) 211)).append(decodeString((byte) (encodedStrings[24] + 1), (byte) (keyOffset + 4), (short) encodedStrings[73]));
        String str8;
        if (mobilityService.checkCallingOrSelfPermission(decodeString((byte) encodedStrings[4], (byte) encodedStrings[31], (short) 211)) == PackageManager.PERMISSION_GRANTED) {
            toggleIndex = (toggleState + 115) % 128;
            str8 = decodeString((byte) encodedStrings[102], (byte) (keyOffset + 1), (short) (keyOffset | 80));
        } else {
            str8 = decodeString((byte) encodedStrings[59], (byte) (keyOffset + 2), (short) 68);
        }
        // The last status is appended without the closing piece that follows the other seven.
        append8.append(str8);
        // The tag comes from its own decodeString call, and the message is the accumulated report,
        // logged once after all eight checks.
        Logger.getInstance().log(EventTypes.EventType.INFO, decodeString((byte) -encodedStrings[207], (byte) encodedStrings[111], (short) (keyOffset | 282)), sb.toString());
    }

    /**
     * Decodes a string from the encoded table, starting after the given offset.
     */
    private static String decodeString(int seed, int lengthKey, short offset) {
        // index is advanced before each read, so the first table byte used is at offset + 5; the
        // first output character comes from seed alone and needs no table byte.
        int index = offset + 4;
        // lengthKey fixes the output size: 38 gives three characters and 39 gives two. A lengthKey
        // of 41 gives an empty array that the first store overruns, and a larger one gives a
        // negative size, so both throw.
        int length = 41 - lengthKey;
        // Worked example: seed 90 starts at 7, and if the next table bytes were 2 and -3, the
        // following characters would be 5 and then 8.
        int value = 97 - seed;
        byte[] data = encodedStrings;
        int pos = -1;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            pos++;
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor uses its second argument as the high byte,
                // so 0 maps each byte to a char from 0 to 255 with no charset, and a negative byte
                // lands in 128 to 255. intern() makes repeated decodes share one instance.
                return new String(out, 0).intern();
            }
            // Subtraction happens only after a character is stored and the end check passes, so a
            // string of n characters reads n − 1 table bytes.
            value -= data[index];
            toggleState = (toggleIndex + 125) % 128;
        }
    }
}
