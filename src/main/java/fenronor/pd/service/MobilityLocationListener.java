package fenronor.pd.service;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.Logger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Sends each location fix to one of the two listeners held in MobilityService.state, chosen by the
 * fix's provider name.
 */
public final class MobilityLocationListener
  implements LocationListener
{
  MobilityLocationListener(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }
  
  public final void onLocationChanged(Location paramLocation)
  {
    String provider = paramLocation.getProvider();
    byte b = (byte)cipherBytes[28];
    // Provider names are compared case-insensitively. A fix whose provider matches neither name is
    // dropped without being logged.
    if (provider.equalsIgnoreCase(decryptString(b, (byte)(b | 0x2A), (byte)-cipherBytes[22])))
    {
      Logger.getInstance().log(EventTypes.EventType.LOCATION, new Object[] { decryptString((byte)cipherBytes[10], 21, 5), decryptString((byte)cipherBytes[26], (byte)(stateA & 0x3C), (byte)cipherBytes[28]) });
      MobilityService.state.primaryLocationListener.onLocationChanged(paramLocation);
      // Returning here stops a fix that matched the first provider from also being tested against
      // the second.
      return;
    }
    if (paramLocation.getProvider().equalsIgnoreCase(decryptString((byte)cipherBytes[9], (byte)cipherBytes[23], (byte)cipherBytes[9])))
    {
      if ((stateB + 119) % 2 != 0) {}
      Logger.getInstance().log(EventTypes.EventType.LOCATION, new Object[] { decryptString((byte)cipherBytes[10], 21, 5), decryptString(21, (byte)cipherBytes[28], (byte)cipherBytes[28]) });
      MobilityService.state.secondaryLocationListener.onLocationChanged(paramLocation);
    }
  }
  
  public final void onProviderDisabled(String paramString) {}
  
  public final void onProviderEnabled(String paramString) {}
  
  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle) {}
  
  private static final byte[] cipherBytes = { 68, 37, 52, -109, 9, 3, -13, -2, 2, 4, 13, -17, -69, 39, 9, 3, -51, 76, 3, -12, -2, 19, -11, 6, -1, -29, 17, 18, 0, -10, 13, -17, -25, 29, 10, 1, -15, 9, -9, 13, -9, 15, 3, -8, 3, -7, -13, -2, 2, 4, 13, -17, -69, 46, 23, 15, 3, -8, 3, -7, -75, 76, 3, -12, -2, 19, -11, 6, -1 };
  private static int stateA = 234;
  private static int stateB = 1;
  private MobilityService service;
  
  // Decodes a string from the cipher table.
  private static String decryptString(int paramInt1, int paramInt2, int paramInt3)
  {
    // The output is paramInt1 + 3 bytes long. Reading starts at table index 46 - paramInt2, and
    // the first byte is 114 - paramInt3. For example, paramInt1 = 2 gives 5 bytes built from 4
    // table reads. A start index outside the table throws ArrayIndexOutOfBoundsException.
    int k = paramInt1 + 3;
    byte[] arrayOfByte = cipherBytes;
    byte[] localObject = new byte[k];
    int m = k - 1;
    int index = 46 - paramInt2;
    int j = 114 - paramInt3;
    int i = 0;
    for (;;)
    {
      localObject[i] = ((byte)j);
      if (i == m) {
        break;
      }
      i += 1;
      // Each byte after the first is the previous byte plus the next table entry, truncated to a
      // byte.
      j += arrayOfByte[index];
      index += 1;
    }
    // The String(byte[], int) constructor with hibyte 0 makes each byte the low half of one char.
    // The result is interned, so equal results share one instance.
    return new String(localObject, 0).intern();
  }
}
