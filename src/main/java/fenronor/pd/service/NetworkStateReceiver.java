package fenronor.pd.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * Mirrors connectivity broadcasts into the wifi fields of MobilityService.state and
 * MobilityService.reportState.
 */
final class NetworkStateReceiver
  extends BroadcastReceiver
{
  private MobilityService service;
  
  NetworkStateReceiver(MobilityService paramMobilityService)
  {
    this.service = paramMobilityService;
  }
  
  public final void onReceive(Context paramContext, Intent paramIntent)
  {
    // The start time is taken first so that every exit path can report elapsed time through
    // logElapsed.
    long l = System.nanoTime();
    // Broadcasts with any other action return early. A broadcast with no action would throw
    // NullPointerException here.
    if (!paramIntent.getAction().equals(decryptString((byte)31, (byte)-cipherBytes[25], (byte)cipherBytes[21]).intern()))
    {
      MobilityService.logElapsed(l);
      return;
    }
    int i = stateA + 111;
    stateB = i % 128;
    if (i % 2 == 0) {}
    NetworkInfo info = null;
    try
    {
      // Any failure while reading the extra is swallowed and treated the same as a missing extra.
      info = (NetworkInfo)paramIntent.getParcelableExtra(decryptString((byte)cipherBytes[21], (byte)cipherBytes[8], (byte)-cipherBytes[6]).intern());
    }
    catch (Exception e) {}
    if (info == null)
    {
      MobilityService.logElapsed(l);
      return;
    }
    // On CONNECTED, the flag is set in both state objects, the connect time is recorded, and a
    // WifiManager is handed to the service.
    if (info.getState().equals(NetworkInfo.State.CONNECTED))
    {
      i = stateA + 17;
      stateB = i % 128;
      if (i % 2 == 0) {}
      MobilityService.state.wifiConnected = true;
      MobilityService.state.wifiConnectedTime = System.currentTimeMillis();
      MobilityService.reportState.wifiConnected = true;
      MobilityService localService = service;
      WifiManager wifiManager = localService.getSystemService(WifiManager.class);
      MobilityService.setWifiManager(service, wifiManager);
    }
    // On DISCONNECTED, the name is reset to empty and the details are marked unknown. Other
    // states, such as CONNECTING, change no fields.
    if (info.getState().equals(NetworkInfo.State.DISCONNECTED))
    {
      i = stateB + 103;
      stateA = i % 128;
      if (i % 2 != 0) {}
      MobilityService.state.wifiConnected = false;
      MobilityService.reportState.wifiConnected = false;
      MobilityService.state.wifiName = "";
      MobilityService.state.wifiDetailsKnown = false;
    }
    // Runs for every state that passed the null check, including states that changed nothing.
    MobilityService.onStateChanged(6);
    i = stateA + 65;
    stateB = i % 128;
    if (i % 2 == 0) {}
    MobilityService.logElapsed(l);
  }
  
  /** The action onReceive answers, for registering this receiver. */
  static String action()
  {
    return decryptString((byte)31, (byte)-cipherBytes[25], (byte)cipherBytes[21]).intern();
  }
  
  private static final byte[] cipherBytes = { 29, 100, 103, -28, -12, 11, -13, 4, 7, 6, 55, -63, 10, -14, 71, -72, 15, 4, -2, 60, -36, 0, 20, -18, 16, -25, 29, -4, 8, -12, 8, 3, 15, 4, -2, 10, -14, -2, 9, -2, 8, 35, -36, 9, -8 };
  private static int stateA = 0;
  private static int stateB = 1;
  
  // Decodes a string from the cipher table.
  private static String decryptString(byte paramByte1, byte paramByte2, byte paramByte3)
  {
    byte[] arrayOfByte = cipherBytes;
    // The output is paramByte2 + 4 bytes long. The first byte is paramByte3 + 97, and reading
    // starts at 35 - paramByte1. Each later byte is the previous byte minus the table entry plus
    // 1.
    int value = paramByte3 + 97;
    int i = paramByte2 + 4;
    int k = -1;
    int j = 35 - paramByte1;
    byte[] localObject = new byte[i];
    int m = i - 1;
    for (;;)
    {
      k += 1;
      localObject[k] = ((byte)value);
      if (k == m) {
        break;
      }
      byte b = arrayOfByte[j];
      int counter = stateA + 51;
      stateB = counter % 128;
      value = value - b + 1;
      j += 1;
      counter = stateB + 1;
      stateA = counter % 128;
      if (counter % 2 != 0) {}
    }
    return new String(localObject, 0);
  }
}
