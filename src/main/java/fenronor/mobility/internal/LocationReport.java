/*
 * Carries one located sample: a point, a timestamp, a source label, and public cell and area
 * codes. The codes start at -1 until a caller sets them. toString interleaves these values with
 * label strings that decode builds from one shared byte table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

import java.sql.Timestamp;

public final class LocationReport
{
    private static final byte[] ENCODED = { 90, -43, 112, 79, -50, -32, 5, 39, 23, -24, -22, 55, 23, -42, -46, 14, -6, -4, 40,
            23, -47, -24, -21, -4, 55, 23, -47, -38, -2, 4, 42, 23, -36, -38, -3, -17, 53, 23, -55, -40, 6, 8, 40, 23 };
    private static int seed = 3;
    public Point point;
    public int areaCode;
    public int cellId;
    private boolean flagged;
    private Timestamp timestamp;
    public String source;

    public LocationReport(Point point, Timestamp timestamp, String source)
    {
        this.point = point;
        this.areaCode = -1;
        this.cellId = -1;
        this.flagged = false;
        this.timestamp = timestamp;
        this.source = source;
    }

    @Override
    public final String toString()
    {
        // Each label's length is its first decode argument plus 5. With seed 3 the head is 5
        // chars, and labels sized from -ENCODED[28], which is 2, are 7 chars. Changing seed or
        // that entry resizes the labels.
        byte headLength = (byte) (seed - 3);
        byte headValue = (byte) headLength;
        String head = decode(headLength, headValue, (byte) (headValue | 0x1d));
        double lat = this.point.getLat();
        byte lonLength = (byte) -ENCODED[28];
        String beforeLon = decode(lonLength, (byte) (lonLength - 1), (byte) (seed << 2));
        double lon = this.point.getLon();
        byte cellLength = (byte) -ENCODED[28];
        byte cellValue = (byte) (cellLength - 1);
        String beforeCellId = decode(cellLength, cellValue, (byte) (cellValue - 1));
        int cell = this.cellId;
        byte areaLength = (byte) seed;
        byte areaValue = (byte) (areaLength - 2);
        String beforeAreaCode = decode(areaLength, areaValue, (byte) (areaValue | 0x18));
        int area = this.areaCode;
        byte flagLength = (byte) (seed - 2);
        String beforeFlag = decode(flagLength, (byte) flagLength, 34);
        byte timeLength = (byte) -ENCODED[28];
        String beforeTimestamp = decode(timeLength, (byte) (timeLength - 1), 18);
        // point and timestamp must be non-null here, or toString throws NullPointerException.
        String time = this.timestamp.toString();
        byte sourceLength = (byte) -ENCODED[28];
        return head + lat + beforeLon + lon + beforeCellId + cell + beforeAreaCode + area + beforeFlag + "false"
                + beforeTimestamp + time + decode(sourceLength, (byte) (sourceLength - 1), (byte) ENCODED[40])
                + this.source;
    }

    /**
     * The first byte is 76 - valueBase * 44. Each next byte subtracts the table entry plus 3,
     * reading ENCODED from 38 - indexBase onward. For example, the head uses indexBase 29 and
     * reads entries 9 to 12 for its 5 chars. Callers must stay within the 44 entries. Results are
     * interned.
     */
    private static String decode(byte lengthBase, int valueBase, int indexBase)
    {
        int length = lengthBase + 5;
        byte[] data = ENCODED;
        byte[] chars = new byte[length];
        int last = length - 1;
        int value = 76 - valueBase * 44;
        int index = 37 - indexBase;
        int position = 0;
        while(true)
        {
            index++;
            chars[position] = (byte) value;
            if(position == last)
            {
                return new String(chars, 0).intern();
            }

            value = value - data[index] - 3;
            position++;
        }
    }
}
