/*
 * Turns a point into a one-line street address. It asks the Android Geocoder for the single
 * nearest match, then formats that match's first address line and locality with a pattern that
 * formatPattern builds from a byte table. resolveAddress retries only while the geocoder throws
 * I/O errors or returns no list.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class AddressResolver
{
    private static final byte[] ENCODED = { 70, 4, 75, 97, 75, -74, -15, 2, 75 };

    public static String resolveAddress(MobilityService service, Point point)
    {
        String result = null;
        List<Address> addresses = null;
        // The service is passed as the Geocoder's Context, with the device default locale.
        Geocoder geocoder = new Geocoder(service, Locale.getDefault());
        // Up to 10 attempts while the geocoder fails with an I/O error or returns no list
        for(int attempt = 0; attempt < 10 && addresses == null; attempt++)
        {
            try
            {
                // maxResults is 1, so only addresses.get(0) is ever read.
                addresses = geocoder.getFromLocation(point.getLat(), point.getLon(), 1);
                // An empty but non-null list also ends the loop, because it continues only while
                // addresses is null, so the method returns null.
                if(addresses != null && addresses.size() > 0)
                {
                    String format = AddressResolver.formatPattern().intern();
                    Address address = addresses.get(0);
                    // getMaxAddressLineIndex is -1 when the address has no lines. Each missing
                    // part becomes an empty string rather than null.
                    String addressLine = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "";
                    String locality = address.getLocality() != null ? address.getLocality() : "";
                    result = String.format(format, addressLine, locality);
                }
            }
            catch(IOException e)
            {
                // Resetting to null keeps the loop going for another attempt.
                addresses = null;
            }
            catch(IllegalArgumentException e)
            {
                // Nothing can have been assigned to result when this is thrown, so the method
                // returns null at once without retrying.
                return result;
            }
        }

        return result;
    }

    private static String formatPattern()
    {
        // Builds a 6-byte string. The first char is the starting value; each later char adds
        // data[index] + 3, reading ENCODED[4] through ENCODED[8]. A hibyte of 0 maps each byte to
        // the char of its unsigned value.
        byte[] data = AddressResolver.ENCODED;
        byte[] chars = new byte[6];
        int value = 37;
        int index = 3;
        int position = 0;
        while(true)
        {
            index++;
            chars[position] = ((byte) value);
            if(position == 5)
            {
                return new String(chars, 0x0);
            }

            byte delta = data[index];
            position++;
            value = value + delta + 3;
        }
    }
}
