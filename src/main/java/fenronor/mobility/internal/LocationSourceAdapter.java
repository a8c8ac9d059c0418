/*
 * Supplies a LocationProviderWatcher with a fixed string built at construction, and returns
 * another built string from describe(). Both strings come from decodeString, which expands entries
 * of encodedBytes into characters using a running value.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.location.LocationManager;

public final class LocationSourceAdapter extends LocationProviderWatcher {

  private static final byte[] encodedBytes = new byte[]{59, (byte)117, 65, (byte)-70, 2, 8, 2, 8, 18, (byte)-24, 23, 13, (byte)-8, 22, 5, 12};
  private static int seed = 125;

  public LocationSourceAdapter(MobilityService service, LocationManager mgr, LocationDispatcher fanout) {
    // seed & 3 is 1 for seed 125, so the arguments are 1, 0 and 1, which gives a 3-byte string.
    super(service, mgr, fanout, decodeString((byte)(seed & 3), (byte)((byte)(seed & 3) - 1), (byte)((byte)((byte)(seed & 3) - 1) + 1)).intern());
  }

  @Override
  public final String describe() {
    // Key 0 gives an 11-byte string, read from index 6 up to index 15, the last entry in the
    // table.
    return decodeString((short)0, (short)1, (byte)0).intern();
  }

  // Rebuilds an obfuscated string from encodedBytes
  private static String decodeString(short cfg, short len, byte key) {
    // Key must be 0 or 1 to keep the length positive. After the first byte, each step adds 11
    // minus the next table entry. new String(bytes, 0) sets each char's high byte to 0.
    byte[] decoded = new byte[11 - (key << 3)];
    int encodedIdx = 6 - cfg * 2;
    int decompressedIdx = 0;
    int currentValue = 103 - (len << 5);

    while(true) {
      decoded[decompressedIdx++] = (byte)currentValue;
      if(decompressedIdx == decoded.length) {
        return new String(decoded, 0);
      }

      currentValue += -encodedBytes[encodedIdx] + 11;
      ++encodedIdx;
    }
  }
}
