/*
 * Collects typed values under fixed keys and renders them as one text block. Each setter turns its
 * argument into a string, using String.valueOf for numbers and the string as given otherwise, and
 * stores it in a per-instance Properties table. The key is rebuilt on every call by decodeString
 * from the shared static encodedData table. serialize then walks that table and writes each entry
 * as key, a one-byte separator and value, followed by a one-byte terminator; decodeString produces
 * both marks too. Setters may run in any order and any number of times before serialize, and
 * calling a setter again replaces its earlier value.
 */
package fenronor.mobility.internal;

import java.util.Enumeration;
import java.util.Properties;

/**
 * The properties field is the only per-instance state. The setters fill it and serialize reads it,
 * so two instances never share stored values.
 */
public final class PropertyWriter {    private Properties properties = new Properties();
    private static int stateA = 0;
    private static int stateB = 1;
    /**
     * decodeString reads this table as a run of differences from a starting value. Single entries
     * are also read as key lengths, as offsets and as inputs to a base value. sequenceBase,
     * declared right after it, is combined with constants to form some offsets. Changing any entry
     * changes every key whose read range or length lookup touches it.
     */
    private static final byte[] encodedData = {126, -85, 112, -128, -9, -3, 0, -18, -9, -5, 4, -3, 31, -29, 11, 0, 1, -19, -11,
            1, -3, -2, 33, -14, -12, -3, 4, 7, 17, -21, -4, 8, -30, 17, -5, 0, -3, 6, 16, -18, -13, -4, 17, -13, 49,
            -35, 0, -14, -35, 12, 2, -19, 11, -6, 1, 38, -33, -10, -1, 5, -3, -7, 52, -41, 13, -1, -10, 7, 1, -17, -17,
            7, -8, 30, -27, 12, 3, -19, 15, 7, -11, 6, -13, -33, 19, -19, -1, 2, 32, -33, 2, 9, -5, 7, -35, -15, 36,
            -21, -4, 8, -18, 3, -3, 22, -33, 19, -19, 11, -6, 1, 13, -17, -7, 38, -18, -13, -4, 17, -13, 49, -35, 0,
            -14, -46, 9, -13, 13, -5, 7, 36, -43, -6, -33, 11, -3, 0, 21, -10, -10, 6, 28, -37, -6, 15, -13, -4, 21,
            -11, -10, -11, 1, 2, -5, 7, -47, 0, -2, 3, 12, -5, -1, -5, 7, -33, 19, -19, 15, -30, -17, 46, -37, -10, -1,
            19, -13, 11, -2, -17, -14, -1, 33, -18, -13, -4, 17, -13, 49, -35, 0, -14, -49, 9, 11, -13, 38, -35, 12, 2,
            -11, 25, -18, -13, -4, 17, -13, 49, -35, 0, -14, -37, -10, 18, -1, -10, 7, 22, -38, 1, 37, -23, 35, -44, -6,
            7, -6, 2, -7, -31, -8, 18, -13, 47, -44, 1, -5, 18, -12, -3, -4, 11, -6, 1, -5, 38, -28, -5, -17, -17, 7, 2,
            -5, 7, 27, -35, -5, 1, 32, -18, -13, -4, 17, -13, 49, -35, 0, -14, -23, -15, -3, 8, -3, 7, 31, -35, 12, 2,
            -19, 11, -6, 1, 37, -37, -6, 15, -13, -4, 21, -11, -23, -15, -3, 8, -3, 7, 31, -35, 12, 2, -19, 11, -6, 1,
            42, -37, -10, -1, 19, -13, 11, -2, -17, -17, 7, 2, -5, 7, 19, -21, -4, 8, -19, -11, 1, -3, -2, 39, -28, -5,
            37, -37, -6, 15, -13, -4, 21, -11, -31, -19, 0, 15, -13, -7, 45, -25, -17, 17, -7, -27, -5, 19, -11, 40,
            -29, -19, 19, 14, -18, -9, -6, -20, -24, 23, -3, 21, -17, -17, 7, 20, -10, -10, 6, 28, -37, -6, 15, -13, -4,
            21, -11, -42, 50, -34, 0, 14, -27, 12, 3, -19, 15, -10, -11, 1, 2, -5, 7, 36, -43, -6, -9, -3, 0, -18, -9,
            -5, 4, -3, 38, -21, -19, -19, -11, 1, -3, -2, 43, -37, -6, 15, -13, -4, 21, -11, -17, -17, 7, 2, -5, 7, 32,
            -30, -9, 9, -13, 9, 6, 16, -33, 2, 9, -5, 7, -17, -17, 7, 2, -5, 7, 20, -18, -13, -4, 17, -13, 49, -35, 0,
            -14, -26, 0, -11, 47, -43, 3, -13, 17, 21, -17, -17, 17, -12, -6, 44, -30, -9, 9, -13, 9, 6, 16, -33, 2, 9,
            -5, 7, -34, -7, 13, -5, 7, 16, -10, -10, 6, 28, -37, -6, 15, -13, -4, 21, -11, -43, 5, -8, 28, -33, 19, -19,
            -1, 2, -26, 0, -11, 47, -43, 3, -13, 17, 18, -18, -13, -4, 17, -13, 49, -35, 0, -14, -5, 12, 3, -13, 31,
            -33, 19, -19, -1, 2, 32, -33, 2, 9, -5, 7, -31, -8, 18, -13, 47, -44, 1, -5, 18, -12, -3, -4, 11, -6, 1, -5,
            50, -53, 17, -13, 17, -6, 2, -34, 0, -2, -7, 7, -13, 3, 2, 8, -15, 15, -13, 41, -37, -6, 15, -13, -4, 21,
            -11, -25, 10, -1, -13, 11, -11, 3, -6, 7, 10, 17, -33, 19, -19, -1, 2, 32, -33, 2, 9, -5, 7, -19, -11, 1,
            -3, -2, 36, -21, -13, 9, -6, 11, -10, -10, 2, -5, 7, 21, -15, -19, 15, -27, -5, 19, -11, 30, -23, -15, 40,
            -35, 12, 2, -19, 11, -6, 1, 25, -27, 12, 3, -19, 15, -14, -17, -17, 7, 2, -5, 7, 38, -34, 0, -18, 3, 17, -2,
            -22, -18, -9, 10, 17, -33, 19, -19, 11, -6, 1, 13, -17, -7, 52, -41, 13, -1, -10, 7, 1, -5, 7, -17, 11, 2,
            -46, 9, -13, 13, -5, 7, 16, -10, -10, 6, 28, -37, -6, 15, -13, -4, 21, -11, -18, 3, -3, 22, -33, 19, -19,
            11, -6, 1, 13, -17, -7, -47, 0, -2, 3, 14, -2, -5, 31, -37, -6, 15, -13, -4, 21, -11, -47, 0, -2, 3, 14, -2,
            -5, 36, -37, -10, -1, 19, -13, 11, -2, -17, -17, 7, 2, -5, 7, 20, -29, 1, -5, 40, -35, 1, 7, -15, -13, -1,
            10, -6, 1, -42, 17, 14, -27, 0, -5, 12, 19, -27, 12, 3, -19, 15, -47, 0, -2, 3, 14, -2, -5, 35, -41, 10, 28,
            -39, -6, 3, -34, 0, 16, 18, -44, -3, 4, 7, 19, -15, -19, 15, -21, -4, 8, 18, -22, -5, 11, -2, 28, -37, -5,
            -1, 19, -11, 0, 23, -27, 12, 3, -19, 15, -47, 0, -2, 3, 14, -2, -5, 35, -41, 13, -1, -10, 7, 33, -37, -10,
            -1, 19, -13, 11, -2, -41, -3, 36, -31, 25, -27, 12, 3, -19, 15, -9, -3, 0, -18, -9, -5, 4, -3, 38, -35, 1,
            7, -17, -17, 7, 20, -10, -10, 6, 28, -37, -6, 15, -13, -4, 21, -11, -27, -5, 19, -11, 41, -45, -5, 33, -21,
            -4, 8, -35, 12, 2, -19, 11, -6, 1, 38, -33, -10, -1, 5, -3, -7, 38, -18, -13, -4, 17, -13, 49, -35, 0, -14,
            -24, -3, 7, 30, -34, 11, -1, -33, 3, -19, 14, 19, -17, -19, 4, -30, -11, 7, -9, 10, 3, -17, 38, -35, 12, 2,
            -19, 11, -6, 1, 27, -18, -13, -4, 17, -13, 49, -35, 0, -14, -45, -5, 34, -33, 19, -19, -1, 2, 32, -33, 2, 9,
            -5, 7, -18, -9, 10, 23, -20, -24, 23, -3, 21, -17, -17, 7, 6, 1, 31, -41, 13, -1, -10, 7, 1, -37, 7, -17,
            11, 2, -13, 32, -19, -11, 1, -3, -2, 43, -37, -6, 15, -13, -4, 21, -11, -31, -17, 3, 2, 8, -15, 15, -13, 31,
            -33, 19, -19, -1, 2, 32, -33, 2, 9, -5, 7, -31, -19, 0, 15, -13, -7, 38, -33, 19, -19, -47, 0, -2, 3, 14,
            -2, -5, 21, -33, 19, -17, -2, 44, -39, -6, 3, -41, 13, -1, -10, 7, 36, -47, 0, -2, 3, 14, -2, -5, 22, -19,
            -11, 1, -3, -2, -26, 0, -11, 47, -43, 3, -13, 17, 34, -44, 2, 0, 12, -13, 10, -15, 44, -30, -9, 9, -13, 9,
            6, 16, -33, 2, 9, -5, 7, -46, 9, -13, 13, -5, 7, -21, -18, -1, 40, -35, 12, 2, -19, 11, -6, 1, 24, -19, 4,
            -18, -34, 0, -18, 3, 17, -2, -22, 35, -19, 4, -18, -46, 9, -13, 17, 21, -31, -4, 10, -11, 11, -6, 1, -17,
            -17, 7, 2, -5, 7, 20, -29, 1, -5, 40, -21, -19, -23, -15, 37, -31, 25, -27, 12, 3, -19, 15, -27, -5, 19,
            -11, 25, -18, -13, -4, 17, -13, 27, -10, -10, 6, -31, -8, 18, -13, 47, -44, 1, -5, 18, -12, -3, -4, 11, -6,
            1, -5, 38, -20, -23, -19, -14, -1, 19, -17, -2, 49, -44, -6, 7, -6, 15, -13, -43, 5, -8, 28, -33, 19, -19,
            15, -35, 12, 2, -19, 11, -6, 1, 40, -35, -3, -8, 15, -13, -17, -17, 7, 39, -37, -10, -1, -29, -10, -1, 15,
            -9, 9, -13, 31, -33, 19, -19, -1, 2, -33, 19, -11, 0, -9, -3, -1, -21, -4, 8, -30, 17, -5, 0, -3, 6, 26,
            -37, -6, 15, -13, -4, 21, -11, -47, 0, -2, 3, 14, -2, -5, 21, -33, 19, -19, -1, 2, 32, -33, 2, 9, -5, 7,
            -27, -5, 19, -11, 37, -41, -3, 31, -21, -4, 8, -29, 4, -21, -3, 39, -35, 7, 0, 5, -5, 7, 21, -15, -19, 15}; private static int sequenceBase = 169;
    
    public final void setInt1(int a) {
        // Example: encodedData[10] is 4, so the key has 5 bytes. Its first byte comes from base
        // 73, and the other four subtract table entries 163 to 166 (1321 - 1158 = 163).
        properties.setProperty(decodeString((short) 1158, (byte) encodedData[10], 73), String.valueOf(a));
    }

    public final void setLong1(long a) {
        // The key length comes from encodedData[588], an entry far from this key's own read range,
        // which starts at 1321 - 1011 = 310.
        properties.setProperty(decodeString((short) 1011, (byte) encodedData[588], 70), String.valueOf(a));
    }

    public final void setLong2(long a) {
        // encodedData[37] is 6, giving a 7-byte key read from index 1113 onward.
        properties.setProperty(decodeString((short) 208, (byte) encodedData[37], 58), String.valueOf(a));
    }

    public final void setLong3(long a) {
        properties.setProperty(decodeString((short) 1173, (byte) encodedData[37], 77), String.valueOf(a));
    }

    public final void setString1(String a) {
        // String setters store the argument unchanged. Properties.setProperty goes through
        // Hashtable.put, which throws NullPointerException on a null value, so callers must pass
        // non-null strings.
        properties.setProperty(decodeString((short) 1198, (byte) encodedData[91], 58), a);
    }

    public final void setLong4(long a) {
        // The base is computed at run time: the length entry is OR-ed with 0x44 and narrowed to a
        // byte, then widened back to int for decodeString.
        properties.setProperty(decodeString((short) 932, (byte) encodedData[91], (byte) ((byte) encodedData[91] | 0x44)), String.valueOf(a));
    }

    public final void setString2(String a) {
        // Uses the same 5-byte length entry as setInt1 but reads from index 1267, so it writes a
        // different key.
        properties.setProperty(decodeString((short) 54, (byte) encodedData[10], 73), a);
    }

    public final void setLong5(long a) {
        properties.setProperty(decodeString((short) 523, (byte) encodedData[49], 55), String.valueOf(a));
    }

    public final void setString3(String a) {
        properties.setProperty(decodeString((short) 985, (byte) encodedData[14], 56), a);
    }

    public final void setString4(String a) {
        // sequenceBase 169 OR 0x12 gives offset 187 (0xA9 | 0x12 = 0xBB), so reading starts at
        // 1321 - 187 = 1134.
        properties.setProperty(decodeString((short) (sequenceBase | 0x12), (byte) encodedData[14], 55), a);
    }

    public final void setString5(String a) {
        properties.setProperty(decodeString((short) 202, (byte) encodedData[78], 66), a);
    }

    public final void setString6(String a) {
        properties.setProperty(decodeString((short) 636, (byte) encodedData[59], 89), a);
    }

    public final void setString7(String a) {
        properties.setProperty(decodeString((short) 67, (byte) encodedData[64], 66), a);
    }

    public final void setString8(String a) {
        properties.setProperty(decodeString((short) 820, (byte) encodedData[91], 55), a);
    }

    public final void setString9(String a) {
        properties.setProperty(decodeString((short) 1227, (byte) encodedData[37], 60), a);
    }

    public final void setString10(String a) {
        properties.setProperty(decodeString((short) 1167, (byte) encodedData[91], 55), a);
    }

    public final void setString11(String a) {
        // The offset here is itself a table entry widened from byte to short. If that entry is
        // negative, the read start moves past 1321.
        properties.setProperty(decodeString((short) encodedData[380], (byte) encodedData[37], 61), a);
    }

    public final void setString12(String a) {
        properties.setProperty(decodeString((short) 1154, (byte) encodedData[588], 57), a);
    }

    public final void setDoubles(double a, double b, double c) {
        // Writes three entries in a fixed order. String.valueOf renders very large or small
        // doubles in exponent form, for example 1.0E10, and renders NaN as NaN.
        properties.setProperty(decodeString((short) 923, (byte) encodedData[14], 61), String.valueOf(a));
        // Like setLong4, the base is derived from the same entry that gives the length, here with
        // 0x31 OR-ed in.
        properties.setProperty(decodeString((short) 459, (byte) encodedData[49], (byte) ((byte) encodedData[49] | 0x31)), String.valueOf(b));
        properties.setProperty(decodeString((short) 1317, (byte) encodedData[64], (byte) ((byte) encodedData[64] | 0x30)), String.valueOf(c));
    }

    public final void setInt2(int a) {
        properties.setProperty(decodeString((short) 108, (byte) encodedData[64], 72), String.valueOf(a));
    }

    public final void setString13(String a) {
        properties.setProperty(decodeString((short) 282, (byte) encodedData[588], 56), a);
    }

    public final void setString14(String a) {
        properties.setProperty(decodeString((short) 556, (byte) encodedData[37], 76), a);
    }

    public final void setString15(String a) {
        properties.setProperty(decodeString((short) 390, (byte) encodedData[31], (byte) ((byte) encodedData[31] | 0x32)), a);
    }

    public final void setDouble1(double a) {
        // sequenceBase - 5 gives offset 164, so reading starts at 1157.
        properties.setProperty(decodeString((short) (sequenceBase - 5), (byte) encodedData[64], 70), String.valueOf(a));
    }

    public final void setDouble2(double a) {
        // Reads from 1321 - 570 = 751.
        properties.setProperty(decodeString((short) 570, (byte) encodedData[355], 70), String.valueOf(a));
    }

    public final void setInt3(int a) {
        // Same length entry and base as setDouble2; only the read start differs (651 against 751),
        // and that alone separates the two keys.
        properties.setProperty(decodeString((short) 670, (byte) encodedData[355], 70), String.valueOf(a));
    }

    public final void setInt4(int a) {
        properties.setProperty(decodeString((short) 95, (byte) encodedData[31], 55), String.valueOf(a));
    }

    public final void setLong6(long a) {
        properties.setProperty(decodeString((short) 74, (byte) encodedData[27], 70), String.valueOf(a));
    }

    public final void setString16(String a) {
        properties.setProperty(decodeString((short) 912, (byte) encodedData[64], 72), a);
    }

    public final void setString17(String a) {
        properties.setProperty(decodeString((short) 322, (byte) encodedData[367], 57), a);
    }

    public final void setString18(String a) {
        properties.setProperty(decodeString((short) 712, (byte) encodedData[14], 72), a);
    }

    public final void setString19(String a) {
        properties.setProperty(decodeString((short) 1304, (byte) encodedData[78], 72), a);
    }

    public final void setString20(String a) {
        // 169 | 0x340 = 1001, so reading starts at 320. encodedData[38] is 16, making a 17-byte
        // key.
        properties.setProperty(decodeString((short) (sequenceBase | 0x340), (byte) encodedData[38], 72), a);
    }

    public final void setString21(String a) {
        properties.setProperty(decodeString((short) 600, (byte) encodedData[78], 55), a);
    }

    public final void setString22(String a) {
        properties.setProperty(decodeString((short) 585, (byte) encodedData[78], 55), a);
    }

    public final void setString23(String a) {
        properties.setProperty(decodeString((short) 490, (byte) encodedData[136], (byte) ((byte) encodedData[136] | 0x22)), a);
    }

    public final void setString24(String a) {
        properties.setProperty(decodeString((short) 272, (byte) encodedData[38], (byte) ((byte) encodedData[38] | 0x27)), a);
    }

    public final void setString25(String a) {
        properties.setProperty(decodeString((short) 537, (byte) encodedData[355], 55), a);
    }

    public final void setString26(String a) {
        properties.setProperty(decodeString((short) 962, (byte) encodedData[367], 67), a);
    }

    public final void setString27(String a) {
        properties.setProperty(decodeString((short) 631, (byte) encodedData[211], (byte) ((byte) encodedData[211] | 0x28)), a);
    }

    public final void setString28(String a) {
        // 169 | 0x116 = 447, so reading starts at 874.
        properties.setProperty(decodeString((short) (sequenceBase | 0x116), (byte) encodedData[78], 70), a);
    }

    public final void setString29(String a) {
        properties.setProperty(decodeString((short) 1189, (byte) encodedData[38], 73), a);
    }

    public final void setString30(String a) {
        properties.setProperty(decodeString((short) 837, (byte) encodedData[28], 67), a);
    }

    public final void setString31(String a) {
        properties.setProperty(decodeString((short) 256, (byte) encodedData[84], (byte) ((byte) encodedData[84] | 0x28)), a);
    }

    public final void setString32(String a) {
        properties.setProperty(decodeString((short) 1055, (byte) encodedData[103], 68), a);
    }

    public final void setString33(String a) {
        properties.setProperty(decodeString((short) 1033, (byte) encodedData[103], 68), a);
    }

    public final void setString34(String a) {
        properties.setProperty(decodeString((short) 942, (byte) encodedData[588], (byte) ((byte) encodedData[588] | 0x35)), a);
    }

    public final void setString35(String a) {
        properties.setProperty(decodeString((short) 550, (byte) encodedData[64], (byte) ((byte) encodedData[64] | 0x32)), a);
    }

    public final void setString36(String a) {
        properties.setProperty(decodeString((short) 469, (byte) encodedData[588], 61), a);
    }

    public final void setString37(String a) {
        // 169 | 0x156 = 511, so reading starts at 810.
        properties.setProperty(decodeString((short) (sequenceBase | 0x156), (byte) encodedData[136], 74), a);
    }

    public final void setString38(String a) {
        properties.setProperty(decodeString((short) 151, (byte) encodedData[588], 68), a);
    }

    public final void setString39(String a) {
        properties.setProperty(decodeString((short) 1252, (byte) encodedData[588], 70), a);
    }

    public final void setString40(String a) {
        properties.setProperty(decodeString((short) 397, (byte) encodedData[27], 77), a);
    }

    public final void setString41(String a) {
        properties.setProperty(decodeString((short) encodedData[471], (byte) encodedData[355], 74), a);
    }

    public final void setString42(String a) {
        properties.setProperty(decodeString((short) 777, (byte) encodedData[361], 70), a);
    }

    public final void setString43(String a) {
        properties.setProperty(decodeString((short) 1094, (byte) encodedData[84], 70), a);
    }

    public final void setString44(String a) {
        // encodedData[0] is 126, so the offset is 127 and reading starts at 1194.
        properties.setProperty(decodeString((short) (encodedData[0] + 1), (byte) encodedData[84], 70), a);
    }

    public final void setString45(String a) {
        properties.setProperty(decodeString((short) 432, (byte) encodedData[14], 74), a);
    }

    public final void setString46(String a) {
        properties.setProperty(decodeString((short) 974, (byte) encodedData[49], 74), a);
    }

    public final void setString47(String a) {
        properties.setProperty(decodeString((short) 141, (byte) encodedData[355], 74), a);
    }

    public final void setString48(String a) {
        properties.setProperty(decodeString((short) 692, (byte) encodedData[103], 74), a);
    }

    public final void setString49(String a) {
        // encodedData[14] is 11 and serves as both offset and length. That gives 12 bytes, with
        // differences read from index 1310 through 1320.
        properties.setProperty(decodeString((short) encodedData[14], (byte) encodedData[14], 74), a);
    }

    public final void setString50(String a) {
        properties.setProperty(decodeString((short) 754, (byte) encodedData[367], (byte) ((byte) encodedData[367] | 0x23)), a);
    }

    public final void setString51(String a) {
        // 169 | 0x214 = 701, so reading starts at 620. Length and base are the same expressions
        // setLong4 uses, so only the read start tells these two keys apart.
        properties.setProperty(decodeString((short) (sequenceBase | 0x214), (byte) encodedData[91], (byte) ((byte) encodedData[91] | 0x44)), a);
    }

    public final void setString52(String a) {
        // Offset 169 | 0x450 = 1273, so reading starts at 48. serialize passes the same offset for
        // its separator, but with length 0, so it never reads there.
        properties.setProperty(decodeString((short) (sequenceBase | 0x450), (byte) encodedData[136], 66), a);
    }

    public final void setString53(String a) {
        properties.setProperty(decodeString((short) 176, (byte) encodedData[49], 58), a);
    }

    public final void setString54(String a) {
        properties.setProperty(decodeString((short) 880, (byte) encodedData[38], 70), a);
    }

    public final void setString55(String a) {
        properties.setProperty(decodeString((short) 1144, (byte) encodedData[64], 74), a);
    }

    public final void setString56(String a) {
        properties.setProperty(decodeString((short) 811, (byte) encodedData[211], 65), a);
    }

    public final void setString57(String a) {
        properties.setProperty(decodeString((short) 1075, (byte) encodedData[367], 70), a);
    }

    public final void setString58(String a) {
        properties.setProperty(decodeString((short) 1131, (byte) encodedData[84], 62), a);
    }

    public final void setString59(String a) {
        properties.setProperty(decodeString((short) 1289, (byte) encodedData[38], 74), a);
    }

    public final void setString60(String a) {
        properties.setProperty(decodeString((short) 1112, (byte) encodedData[211], (byte) ((byte) encodedData[211] | 0x28)), a);
    }

    public final void setString61(String a) {
        // encodedData[6] is 0, so the offset is 0 and reading starts at index 1321.
        properties.setProperty(decodeString((short) encodedData[6], (byte) encodedData[78], 62), a);
    }

    public final void setString62(String a) {
        properties.setProperty(decodeString((short) 357, (byte) encodedData[355], 57), a);
    }

    public final void setString63(String a) {
        properties.setProperty(decodeString((short) encodedData[73], (byte) encodedData[84], (byte) ((byte) encodedData[84] | 0x24)), a);
    }

    public final void setString64(String a) {
        properties.setProperty(decodeString((short) 734, (byte) encodedData[103], 75), a);
    }

    public final void setString65(String a) {
        properties.setProperty(decodeString((short) 1242, (byte) encodedData[78], 62), a);
    }

    public final void setString66(String a) {
        properties.setProperty(decodeString((short) 302, (byte) encodedData[367], 56), a);
    }

    public final void setString67(String a) {
        properties.setProperty(decodeString((short) 793, (byte) encodedData[38], 101), a);
    }

    public final String serialize() {
        // When no setter has run, the loop body never executes and the result is an empty string.
        final StringBuffer tmp = new StringBuffer();
        // propertyNames follows Hashtable bucket order, not the order the setters ran in, so entry
        // order in the output is not set by call order.
        Enumeration<?> p = properties.propertyNames();
        stateB = (stateA + 37) % 128;
        while (p.hasMoreElements()) {
            stateA = (stateB + 33) % 128;
            String key = (String) p.nextElement();
            tmp.append(key);
            // Separator: the length entry encodedData[6] is 0, so decodeString returns one byte
            // built from the base alone and reads nothing at index 48.
            tmp.append(decodeString((short) (sequenceBase | 0x450), (byte) encodedData[6], (byte) (encodedData[6] | (byte)0x33)));
            // Values are appended as stored. A value containing the separator or terminator byte
            // is written without escaping.
            tmp.append(properties.getProperty(key));
            // Terminator: the length is zero again and the base is 0, so offset 1317 is never
            // read. Every entry, the last included, ends with this byte.
            tmp.append(decodeString((short) 1317, (byte) encodedData[6], (byte) (encodedData[6])));
        }
        return tmp.toString();
    }

    public final void setString68(String a) {
        properties.setProperty(decodeString((short) 656, (byte) encodedData[367], 73), a);
    }

    public final void setString69(String a) {
        properties.setProperty(decodeString((short) 87, (byte) encodedData[64], 66), a);
    }

    public final void setString70(String a) {
        properties.setProperty(decodeString((short) 343, (byte) encodedData[136], 73), a);
    }

    public final void setString71(String a) {
        properties.setProperty(decodeString((short) 899, (byte) encodedData[84], 70), a);
    }

    public final void setString72(String a) {
        properties.setProperty(decodeString((short) 864, (byte) encodedData[252], 65), a);
    }

    public final void setString73(String a) {
        // encodedData[13] is -29, and negating it gives 29, so the key has 30 bytes. The offset
        // 169 | 0x44 = 237 puts the read start at 1084.
        properties.setProperty(decodeString((short) (sequenceBase | 0x44), (byte) -encodedData[13], 65), a);
    }

    public final void setString74(String a) {
        properties.setProperty(decodeString((short) 1221, (byte) encodedData[361], 77), a);
    }

    public final void setString75(String a) {
        // The length comes from encodedData[1130], and reading starts at 1321 - 421 = 900.
        properties.setProperty(decodeString((short) 421, (byte) encodedData[1130], 66), a);
    }

    public final void setString76(String a) {
        properties.setProperty(decodeString((short) 382, (byte) encodedData[199], (byte) ((byte) encodedData[199] | 0x20)), a);
    }

    public final void setString77(String a) {
        // The base ORs the length entry with 0x40, the same entry setString35 combines with 0x32.
        properties.setProperty(decodeString((short) 613, (byte) encodedData[64], (byte) ((byte) encodedData[64] | 0x40)), a);
    }

    // Builds lastIndex + 1 bytes: the first is base + 10, each next one subtracts
    // the following entry of encodedData, starting at 1321 - offset.
    private static String decodeString(short offset, byte lastIndex, int base)
    {
        // lastIndex must be at least 0. A value of -1 gives an empty array, and the first store
        // then throws; anything below -1 makes this allocation throw NegativeArraySizeException.
        byte[] result = new byte[lastIndex + 1];
        // The entries read run from 1321 - offset through 1321 - offset + lastIndex - 1. All of
        // them must lie inside encodedData, or an ArrayIndexOutOfBoundsException is thrown.
        int readIndex = 1321 - offset;
        int writeIndex = 0;
        int last = -1 + result.length;
        // current is an int and each store keeps only its low 8 bits, so the running value may
        // pass outside byte range and still produce valid bytes.
        int current = base + 10;
        while (true)
        {
            result[writeIndex] = ((byte)current);
            // The end check comes before any table read, so a one-byte result reads no entry at
            // all; this is why serialize can pass offsets it never uses.
            if (writeIndex == last)
                return new String(result, 0).intern();
            writeIndex++;
            // Subtracting moves the value opposite to the entry's sign, so an entry of -3 raises
            // current by 3.
            current -= encodedData[readIndex];
            readIndex++;
            stateA = (stateB + 61) % 128;
        }
    }
}
