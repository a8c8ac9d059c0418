/*
 * Feeds LocationProviderWatcher a provider identifier and a describe() text, both rebuilt by
 * decodeString from a static byte table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

public final class LocationProviderSource extends LocationProviderWatcher
{
  private static final byte[] encodedData2 = { 23, -45, 121, -28, 38, 30, 18, 7, 18, 8, -60, 59, 50, 3, 13, 34, 4, 21, 14, 6, 30, 18, 7, 18, 8 };

  public LocationProviderSource(MobilityService mobilityService, LocationManager locationManager, LocationForwarder locationForwarder)
  {
    super(mobilityService, locationManager, locationForwarder, decodeString(1, (short)0, 0).intern());
  }

  @Override
  public final String describe()
  {
    String str = decodeString(0, (short)1, 1).intern();
    return str;
  }

  // Rebuilds an obfuscated string from the encoded byte table
  private static String decodeString(int offset, short lengthKey, int startKey)
  {
    byte[] source = encodedData2;

    byte[] result = new byte[7 + lengthKey * 9];
    int last = result.length - 1;

    // Output length is 7 + 9*lengthKey, and deltas are read from index offset*15 + 4 onward. For
    // the constructor's arguments (1, 0, 0) that gives 7 bytes using indices 19 to 24.
    int position = (short)( offset * 15 + 4 );
    int value = 110 - ( startKey << 5 );

    int i = 0;
    while ( true )
    {
      result[i] = (byte) value;
      if (i == last) {
        break;
      }
      i++;
      int delta = source[position];

      position = (short)( position + 1 );
      // Each byte is the previous one plus the table entry minus 15.
      value = value + delta - 15;
    }

    String str = new String(result, 0);
    return str;
  }
}
