/*
 * Holds one cell record parsed from a delimited text line: coordinates, four integer codes, and
 * two text fields. The separator is rebuilt from a byte table on every construction. searchRange
 * is a shared static set once at class load.
 */
package fenronor.mobility.internal;

public final class GeoPoint
{
    private static byte[] data = null;
    public static double searchRange;
    public int cellCode;
    private int countryCode;
    private int areaCode;
    public double latitude;
    public double longitude;
    public int networkCode;
    private String operator;
    private String radio;

    static
    {
        GeoPoint.initData();
        GeoPoint.searchRange = 0.0225D;
    }

    public GeoPoint(String s)
    {
        super();
        this.latitude = 0.0D;
        this.longitude = 0.0D;
        this.countryCode = 0;
        this.networkCode = 0;
        this.areaCode = 0;
        this.cellCode = 0;
        this.radio = "";
        this.operator = "";
        // String.split treats the built 3-char separator as a regular expression, not as literal
        // text.
        String[] parts = s.split(GeoPoint.separator().intern());
        // Fields are parsed in order. A bad number or a line with fewer than eight parts stops at
        // that field, and the error is swallowed. For example, five parts fill the latitude,
        // longitude and first three codes; parts[5] then throws and cellCode stays 0.
        try
        {
            this.latitude = Double.parseDouble(parts[0]);
            this.longitude = Double.parseDouble(parts[1]);
            this.countryCode = Integer.parseInt(parts[2]);
            this.networkCode = Integer.parseInt(parts[3]);
            this.areaCode = Integer.parseInt(parts[4]);
            this.cellCode = Integer.parseInt(parts[5]);
            this.radio = parts[6];
            this.operator = parts[7];
            return;
        }
        catch(Exception e) {
            return;
        }
    }

    private static void initData()
    {
        GeoPoint.data = new byte[] { 39, 68, 0xFFFFFFAD, 0xFFFFFF97, 0xFFFFFFDF, 33 };
    }

    private static String separator()
    {
        byte[] bytes = GeoPoint.data;
        int value = 91;
        int position = 0;
        byte[] chars = new byte[3];
        int index = 3;
        while(true)
        {
            chars[position] = ((byte) value);
            if(position == 2)
            {
                break;
            }

            ++position;
            ++index;
            value += bytes[index] + 1;
        }

        return new String(chars, 0x0);
    }
}
