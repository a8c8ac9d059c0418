/*
 * Looks up a place name for a point through the Android Geocoder, retrying up to ten times when
 * the lookup throws an I/O error. The first returned address supplies a street line and a
 * locality, which fill a format string that decodeString rebuilds from a byte table. Null comes
 * back when every attempt fails or no address is found.
 */
package fenronor.pd.service.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
     public static String getPlaceNameFor( Context context, Point coordinates)
    {
        Geocoder geocoder = new Geocoder( context, Locale.getDefault());
        List<Address> addresses = null;
        String result = null;
        int count = 0;
        // The loop stops once getFromLocation returns any list, even an empty one, so an empty
        // result makes the method return null.
        while (null == addresses && count<10)
        {
            try {
                addresses = geocoder.getFromLocation(coordinates.getLat(), coordinates.getLon(), 1);
                if (null != addresses && addresses.size() > 0) {
                    Address address = addresses.get(0);

                    // The street line is used only when the highest address-line index is above
                    // zero, and a missing part becomes an empty string.
                    result = String.format(decodeString((short) 0, (byte) 0, 0).intern(),
                            address.getMaxAddressLineIndex() > 0 ? address.getAddressLine(0) : "",
                            address.getLocality() != null ? address.getLocality() : "");
                }
            }
            catch(IOException ex) {
                // lookup failed, try again
                addresses = null;
            }
            catch(IllegalArgumentException ex) {
                // A rejected coordinate ends the lookup at once, and the finally block still
                // increments count.
                return  result;
            }
            finally {
                count++;
            }
        }

        return  result;
    }
    private static int seedValue=114;

    private static int stateFlag;
    private static int stateIndex = 0;

    static {
        stateFlag = 1;
    }
    private static final byte encodedBytes[] =new byte[]{33, 62, 63, -34, 75, -74, -15, 2, 75};

    // Rebuilds a string from the encoded table; each table byte is the step from the previous character.
    private static String decodeString(short keyCrypt, byte keyByte, int keyOri) {
        byte key[] = encodedBytes;

        int keyName = 37 - keyByte * 3;
        int sizeOfShort = 4 - keyCrypt * 2;
        // With all three arguments zero, length is 6, so five steps are read from key indices 4
        // through 8, the last entries of the table.
        int length = 6 - keyOri * 2;

        byte[] dest = new byte[length];

        int size = length - 1;
        int i = 0;

        if ( key == null)
        {

            int query = stateFlag + 21;

            stateIndex = query % 128;

            keyName = sizeOfShort + size + 3;
            sizeOfShort++;
        }
        while (true)
        {
            dest[i] = (byte) keyName;

            if ( i == size)
            {
                // This constructor uses zero as the high byte, so each byte becomes exactly one
                // char.
                return new String(dest, 0);
            }

            byte step = key[sizeOfShort];
            i++;

            // Each value is the previous one plus the table step plus 3, cut to a byte when it is
            // stored.
            keyName = step + keyName + 3;

            sizeOfShort++;
        }

    }

}
