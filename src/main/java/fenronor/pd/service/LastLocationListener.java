package fenronor.pd.service;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.Logger;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Keeps the newest fix and logs a LOCATION event on each fix and status change. Provider enable
 * and disable callbacks do nothing.
 */
final class LastLocationListener
  implements LocationListener
{
  private Location lastLocation;
  private MobilityService service;
  
  LastLocationListener(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }
  
  public final void onLocationChanged(Location paramLocation)
  {
    // Each fix replaces the previous one, and a null fix is stored as given.
    this.lastLocation = paramLocation;
    Logger localLogger = Logger.getInstance();
    EventTypes.EventType eventType = EventTypes.EventType.LOCATION;
    String str = decryptString((byte)cipherBytes[10], (byte)cipherBytes[6], (byte)cipherBytes[10]);
    localLogger.log(eventType, new Object[] { str.intern() });
  }
  
  public final void onProviderDisabled(String paramString) {}
  
  public final void onProviderEnabled(String paramString) {}
  
  public final void onStatusChanged(String paramString, int paramInt, Bundle paramBundle)
  {
    Logger localLogger = Logger.getInstance();
    EventTypes.EventType eventType = EventTypes.EventType.LOCATION;
    String str = decryptString((byte)cipherBytes[10], (byte)cipherBytes[10], (byte)cipherBytes[6]);
    localLogger.log(eventType, new Object[] { str.intern() });
  }
  
  private static final byte[] cipherBytes = { 58, -26, 89, -50, -36, 11, 1, -20, 10, -7, 0, 77, -45, -30, -11, -2, 14, -10, 8, -14, 81, -80, 0, 26, -34, 18, -20, -2, 1, 47, -38, 6, -14, 6, 1, 0, -36, 11, 1, -20, 10, -7, 0, 77, -45, -30, -11, -2, 14, -10, 8, -14, 81, -80, 0, 33, -36, 11, 1, -20, 10, -7, 0, 42, -38, 6, -14, 6, 1, 0 };
  private static int toggle = 1;
  
  // Decodes a string from the cipher table.
  private static String decryptString(byte paramByte, short paramShort1, short paramShort2)
  {
    byte[] arrayOfByte = cipherBytes;
    // The output is paramShort1 * 2 + 33 bytes long, so 0 gives 33 bytes. Reading starts at 36 -
    // paramShort2 * 32, and the first byte is paramByte * 3 + 76.
    int j = paramShort1 * 2 + 33;
    byte[] localObject = new byte[j];
    int index = 36 - (paramShort2 << 5);
    int value = paramByte * 3 + 76;
    int i = 0;
    for (;;)
    {
      int next = i + 1;
      localObject[i] = ((byte)value);
      if (next == j) {
        break;
      }
      // Each later byte is the previous byte minus the next table entry minus 1.
      value = value - arrayOfByte[index] - 1;
      index += 1;
      i = next;
    }
    // With hibyte 0, each byte becomes the low half of one char. This result is not interned, so
    // callers intern it themselves.
    return new String(localObject, 0);
  }
}
