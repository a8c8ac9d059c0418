/*
 * Wraps a telephony CellLocation in the JsonArrayProvider for its network type, GSM or CDMA. It
 * returns null for any other type and for null. A byte table is filled once when the class loads.
 */
package fenronor.mobility.internal;

import android.telephony.CellLocation;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public final class CellInfoConverter
{
    private static byte[] data = null;

    static
    {
        // initData must run first, because the next lines read data[6] and data would otherwise
        // still be null.
        initData();
        // Decodes a value from the data table; the result is never stored
        byte step = (byte) (data[6] - 1);
        byte base = (byte) -data[6];
        int length = 15 - (byte) (base + 1) * 2;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int value = step * 2 + 80;
        int index = base + 4;
        int position = 0;
        while(true)
        {
            index++;
            decoded[position] = (byte) value;
            if(position == last)
            {
                break;
            }
            position++;
            value = value + data[index] - 2;
        }
    }

    public static JsonArrayProvider fromCellLocation(CellLocation location)
    {
        // instanceof is false for null, so a null location falls through both checks and yields
        // null.
        if(location instanceof GsmCellLocation)
        {
            return new GsmCellLocationInfo(((GsmCellLocation)location));
        }
        else
        {
            return location instanceof CdmaCellLocation ? new CellInfo(((CdmaCellLocation)location)) : null;
        }
    }

    private static void initData()
    {
        data = new byte[] { 8, 125, 48, 15, 26, 9, 1, -7, -14, 33, -9, 5, -34, 31, 9, 6, -9, 15 };
    }
}
