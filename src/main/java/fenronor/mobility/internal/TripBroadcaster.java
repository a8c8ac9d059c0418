package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Intent;
import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class TripBroadcaster {
    private static final byte[] stringTable = {52, -49, 60, 82, -2, 0, -18, 3, 17, -2, -22, 43, 6, -6, 44, -5, 10, -11, 9, -5,
            4, -2, -6, 42, 2, 5, -5, -3, 12, 2, -19, 11, -6, 1, 26, -21, -4, 8, -2, 3, -7, 13, 5, -1, -13, 4, -4, -21,
            -19, -3, 1, 7, -2, -11, -1, 17, -1, -34, 0, -18, 3, 17, -2, -22, -41, 3, 4, -9, -6, 32, -21, -4, 8, 50, -10,
            0, 9, -2, -3, -5, 6, -3, -3, -35, 1, 7, -35, 4, -17, 9, -5, 7, -34, 3, -7, 13, 5, -1, -13, -13, 13, -6, -8,
            8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55, -59, -5, -6, 15, -9, -6, 70, -30, -3, 12, 2, -19, 11,
            -6, 1, -17, 23, -1, -10, -1, 5, -3, -7, -6, 13, 13, -14, 3, 1, 1, -5, 14, -26, 26, -17, 17, -9, -6, 47, -3,
            -1, -2, -2, 3, 6, -1, -2, -2, 5, 0, 0, 24, -9, -3, -10, 0, 9, -2, -3, -3, -2, 0, 3, 43, 1, 5, -5, 0, 5, -5,
            44, 5, -5, -9, -3, -9, 3, 4, -9, -6, 32, -21, -4, 8, 44, -5, 10, -10, -1, 9, -9, 8, 0, -29, 11, 0, 1, -5,
            10, -10, -1, 2, 1, 1, -3, -3, 4, -17, 9, -5, 7, -35, 12, 2, -19, 11, -6, 1, 26, -21, -4, 8, 46, -3, -1, -2,
            0, -1, 1, 4, 0, -2, 5, 0, 0, 11, -19, 11, -11, -1, 17, -1, 3, 11, 0, 1, 46, -3, -1, -2, -1, 1, 4, -4, 4, -2,
            5, 0, 0, 50, -10, 0, 9, -2, -2, -3, -4, 1, 4};
    private static int seed = 203;
    private static int cursor = 0;
    private static int cursorNext = 1;

    public static void broadcastTripData(MobilityService mobilityService, int tripId, boolean useSampleData, @NonNull MobilityController mobilityManager) {
        String startTimes = "";
        String latitudes = "";
        String longitudes = "";
        String floatValues = "";
        String endTimes = "";
        String thirdRawValues = "";
        String firstRawValues = "";
        String secondRawValues = "";
        if (!useSampleData) {
            if (mobilityManager == null) {
                return;
            }
            List records = mobilityManager.sessionTracker.loadAfter(tripId, mobilityManager.dispatcher);
            try {
                if (!records.isEmpty()) {
                    JSONObject first = new JSONObject((String) records.get(0));
                    cursorNext = (cursor + 55) % 128;
                    startTimes = "" + (long) (first.getDouble(decryptString((byte) stringTable[238], (byte) -stringTable[10],
                            (short) -stringTable[116])) * 1000.0);
                    latitudes = "" + first.getInt(decryptString((byte) (stringTable[107] - 1), (byte) (stringTable[69] - 1),
                            (short) stringTable[23])) / 1E06;
                    longitudes = "" + first.getInt(decryptString((byte) stringTable[0], (byte) (stringTable[69] - 1), 78)) / 1E06;
                    floatValues = "" + (float) first.getDouble(decryptString((byte) (stringTable[154] + 1), (byte) 20,
                            (short) stringTable[0]));
                    endTimes = "" + (long) (first.getDouble(decryptString((byte) stringTable[14], (byte) (stringTable[69] - 1),
                            222)) * 1000.0);
                    firstRawValues = "" + first.get(decryptString((byte) (stringTable[0] - 1), (byte) 38, (short) (seed + 1)));
                    secondRawValues = "" + first.get(decryptString((byte) -stringTable[1], (byte) -stringTable[35],
                            (short) (stringTable[3] - 1)));
                    thirdRawValues = "" + first.get(decryptString((byte) (stringTable[154] + 1), (byte) -stringTable[83], 87));
                    for (int index = 1; index < records.size(); index++) {
                        cursor = (cursorNext + 103) % 128;
                        JSONObject record = new JSONObject((String) records.get(index));
                        startTimes = startTimes + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6])
                                + (long) (record.getDouble(decryptString((byte) stringTable[238],
                                (byte) -stringTable[10], (short) -stringTable[116])) * 1000.0);
                        latitudes = latitudes + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6])
                                + record.getInt(decryptString((byte) (stringTable[107] - 1),
                                (byte) (stringTable[69] - 1), (short) stringTable[23])) / 1E06;
                        longitudes = longitudes + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6])
                                + record.getInt(decryptString((byte) stringTable[0],
                                (byte) (stringTable[69] - 1), 78)) / 1E06;
                        floatValues = floatValues + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6])
                                + (float) record.getDouble(decryptString((byte) (stringTable[154]
                                + 1), (byte) 20, (short) stringTable[0]));
                        endTimes = endTimes + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6])
                                + (long) (record.getDouble(decryptString((byte) stringTable[14],
                                (byte) (stringTable[69] - 1), 222)) * 1000.0);
                        firstRawValues = firstRawValues + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6]) + record.get(decryptString((byte) (stringTable[0]
                                - 1), (byte) 38, (short) (seed + 1)));
                        secondRawValues = secondRawValues + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6])
                                + record.get(decryptString((byte) -stringTable[1],
                                (byte) -stringTable[35], (short) (stringTable[3] - 1)));
                        thirdRawValues = thirdRawValues + decryptString((byte) stringTable[115], (byte) stringTable[73],
                                (short) -stringTable[6])
                                + record.get(decryptString((byte) (stringTable[154] + 1),
                                (byte) -stringTable[83], 87));
                    }
                }
                cursorNext = (cursor + 87) % 128;
            } catch (JSONException e) {
                // A malformed record ends parsing; the values collected so far are still sent.
            }
        } else {
            cursor = (cursorNext + 27) % 128;
            // Fixed sample values assembled from the string table.
            startTimes = decryptString((byte) stringTable[11], (byte) stringTable[20], (short) (stringTable[20] | 0x92))
                    + decryptString((byte) stringTable[23], (byte) stringTable[73], 257)
                    + decryptString((byte) stringTable[23], (byte) stringTable[73], 233);
            latitudes = decryptString((byte) stringTable[154], (byte) stringTable[12], (short) (seed + 5))
                    + decryptString((byte) stringTable[238], (byte) stringTable[73], (short) stringTable[18])
                    + decryptString((byte) stringTable[238], (byte) stringTable[73], (short) (seed & 0x3f7));
            longitudes = decryptString((byte) stringTable[238], (byte) stringTable[5], (short) (stringTable[5] | 0xa5))
                    + decryptString((byte) (stringTable[238] - 1), (byte) stringTable[73], 68)
                    + decryptString((byte) (stringTable[238] - 1), (byte) stringTable[73], 270);
            floatValues = decryptString((byte) stringTable[115], (byte) stringTable[7], (short) stringTable[18])
                    + decryptString((byte) stringTable[107], (byte) stringTable[73], 149)
                    + decryptString((byte) stringTable[107], (byte) stringTable[73], 149);
            endTimes = decryptString((byte) stringTable[11], (byte) stringTable[20], (short) (stringTable[20] | 0x92))
                    + decryptString((byte) stringTable[23], (byte) stringTable[73], 257)
                    + decryptString((byte) stringTable[23], (byte) stringTable[73], 233);
            firstRawValues = decryptString((byte) (stringTable[107] - 1), (byte) stringTable[25], 40)
                    + decryptString((byte) stringTable[0], (byte) stringTable[73], 181)
                    + decryptString((byte) stringTable[0], (byte) stringTable[73], (short) stringTable[12]);
            secondRawValues = decryptString((byte) stringTable[0], (byte) stringTable[12], 178)
                    + decryptString((byte) (stringTable[0] - 1), (byte) stringTable[73], 174)
                    + decryptString((byte) (stringTable[0] - 1), (byte) stringTable[73], (short) -stringTable[6]);
            thirdRawValues = decryptString((byte) (stringTable[107] - 1), (byte) stringTable[34], 184)
                    + decryptString((byte) stringTable[0], (byte) stringTable[73], 162)
                    + decryptString((byte) stringTable[0], (byte) stringTable[73], 162);
        }
        Intent intent = new Intent(decryptString((byte) stringTable[5], (byte) stringTable[0], 94));
        intent.putExtra(decryptString((byte) stringTable[238], (byte) stringTable[107], 186), startTimes);
        intent.putExtra(decryptString((byte) (stringTable[154] + 1), (byte) ((byte) (stringTable[154] + 1) | 0xf), 246), latitudes);
        intent.putExtra(decryptString((byte) stringTable[154], (byte) (stringTable[154] | 0x10), (short) stringTable[14]), longitudes);
        intent.putExtra(decryptString((byte) (stringTable[154] + 1), (byte) stringTable[0], (short) stringTable[43]), floatValues);
        intent.putExtra(decryptString((byte) stringTable[14], (byte) (stringTable[14] | 0x13), (short) -stringTable[10]), endTimes);
        intent.putExtra(decryptString((byte) (stringTable[0] - 1), (byte) stringTable[122], 253), firstRawValues);
        intent.putExtra(decryptString((byte) -stringTable[1], (byte) ((byte) -stringTable[1] + 4), 216), secondRawValues);
        intent.putExtra(decryptString((byte) (stringTable[154] + 1), (byte) (seed & 0x177),
                (short) ((byte) (seed & 0x177) >>> 1)), thirdRawValues);
        mobilityService.sendBroadcast(intent);
    }

    private static String decryptString(short lengthOffset, byte firstChar, int tableIndex) {
        byte[] table = stringTable;
        int length = 56 - lengthOffset;
        byte[] chars = new byte[length];
        int last = length - 1;
        int value = firstChar + 45;
        int position = tableIndex + 4;
        int count = 0;
        while (true) {
            position++;
            chars[count] = (byte) value;
            if (count == last) {
                return new String(chars, 0).intern();
            }
            count++;
            value -= table[position];
        }
    }
}
