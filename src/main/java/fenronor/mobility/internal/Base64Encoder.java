package fenronor.mobility.internal;

import java.util.Arrays;

public final class Base64Encoder {
    private static byte[] tableData = null;
    private static int state = 1;
    private static final char[] encodeTable;
    private static final int[] decodeTable;

    static {
        initTableData();
        // Derives the 64-character alphabet from tableData.
        byte base = tableData[1];
        byte[] buffer = new byte[64 - base * 4];
        int last = buffer.length - 1;
        int value = base * 3 + 65;
        int source = (byte) (base - 1) + 4;
        for (int index = 0; ; index++) {
            buffer[index] = (byte) value;
            if (index == last) {
                break;
            }
            source++;
            if ((state + 67) % 2 != 0) {
            }
            value = value - tableData[source] - 33;
        }
        encodeTable = new String(buffer, 0).intern().toCharArray();
        decodeTable = new int[256];
        Arrays.fill(decodeTable, -1);
        for (int index = 0; index < encodeTable.length; index++) {
            decodeTable[encodeTable[index]] = index;
        }
        // '=' padding decodes as zero.
        decodeTable[61] = 0;
    }

    private static char[] encodeToChars(byte[] data) {
        int length;
        if (data != null) {
            length = data.length;
        } else {
            length = 0;
        }
        if (length == 0) {
            return new char[0];
        }
        int fullLength = (length / 3) * 3;
        char[] chars = new char[(((((length - 1) / 3) + 1) << 2))];
        int src = 0;
        int dst = 0;
        while (src < fullLength) {
            int second = src + 1;
            int third = second + 1;
            int next = third + 1;
            int bits = (((data[src + 0] & 255) << 16) | ((data[second] & 255) << 8)) | (data[third] & 255);
            int dst1 = dst + 1;
            chars[dst] = encodeTable[(bits >>> 18) & 63];
            int dst2 = dst1 + 1;
            chars[dst1] = encodeTable[(bits >>> 12) & 63];
            int dst3 = dst2 + 1;
            chars[dst2] = encodeTable[(bits >>> 6) & 63];
            dst = dst3 + 1;
            chars[dst3] = encodeTable[bits & 63];
            src = next;
        }
        int rest = length - fullLength;
        if (rest > 0) {
            int bits = ((data[fullLength] & 255) << 10) | (rest == 2 ? (data[length - 1] & 255) << 2 : 0);
            chars[chars.length - 4] = encodeTable[bits >> 12];
            chars[chars.length - 3] = encodeTable[(bits >>> 6) & 63];
            chars[chars.length - 2] = rest == 2 ? encodeTable[bits & 63] : '=';
            chars[chars.length - 1] = '=';
        }
        return chars;
    }

    public static final String encode(byte[] data) {
        return new String(encodeToChars(data));
    }

    private static void initTableData() {
        tableData = new byte[]{65, 0, 83, 86, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34,
                -34, -34, -34, -34, -34, -34, -34, -34, -34, -40, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34,
                -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, -34, 41, -34, -34, -34, -34, -34, -34,
                -34, -34, -34, -19, -37};
    }
}
