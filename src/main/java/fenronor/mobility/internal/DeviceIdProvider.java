package fenronor.mobility.internal;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceIdProvider {
  public String deviceId = null;
  public String androidId = "";
  private ContextHolder ctx;
  private static final byte[] encodedBytes = {101, 50, -31, 59, -4, -4, -53, 53, 8, 6, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,1};
  private static int seed = 197;

  private DeviceIdProvider(ContextWrapper context, ContextHolder ctx) {
    this.ctx = ctx;
    loadDeviceId(context);
  }

  public DeviceIdProvider(ContextWrapper context) {
    this(context, new ContextHolder(context));
  }
  
  /**
   * The settings key is built one character at a time from ContextHolder.keyTable, starting at
   * index 4 and running for ten characters.
   */
  private void loadDeviceId(Context baseContext) {
    ContentResolver contentResolver = ctx.context.getContentResolver();
    // the settings key is decoded from the holder's table
    byte[] table = ContextHolder.keyTable;
    byte[] keyBytes = new byte[10];
    int pos = 4;
    int ch = 97;
    int i = 0;
    while (true) {
      keyBytes[i] = (byte) ch;
      if (i == 9) break;
      ch = ch - table[pos++] + 2;
      // These lines update shared static state on every loop pass, and that state is never read
      // here.
      ContextHolder.flagB = (ContextHolder.flagA + 67) % 128;
      ContextHolder.flagA = (ContextHolder.flagB + 115) % 128;
      i++;
    }
    String key = new String(keyBytes, 0).intern();

    androidId = Settings.Secure.getString(contentResolver, key);
    // A present Android id is prefixed with a decoded constant; otherwise a stored or new UUID
    // stands in and is also put in androidId.
    if (androidId != null) {
      byte init = (byte)(encodedBytes[10]-1);
      byte step = (byte)(init|19);
      deviceId = decodeString(init, step, (byte)(step-4)).intern() + androidId;
    } else {
      deviceId = getOrCreateUuid(baseContext);
      androidId = deviceId;
    }
  }

  private static String getOrCreateUuid(Context context) {
		byte pref_start_digit = (byte)(seed&31);
		byte pref_end_digit = (byte)(pref_start_digit-5);
    SharedPreferences sharedPrefs = context.getSharedPreferences(decodeString(pref_start_digit, pref_end_digit, (byte)(pref_end_digit+5)).intern(), 0);
    String uuidKey = decodeString((byte) encodedBytes[9], (byte) (encodedBytes[10]-1),(byte)encodedBytes[10]).intern();
    String deviceId = sharedPrefs.getString(uuidKey, null);
    // A UUID is created only once, and later calls read the saved value back.
    if (deviceId == null) {
      // The decoded pattern is stripped from the UUID text before it is stored.
      deviceId = UUID.randomUUID().toString().replaceAll(decodeString((byte)encodedBytes[9], 20,(byte)(encodedBytes[10]-1)).intern(), "");
      // commit() writes the value synchronously, so it is saved before the id is returned.
      sharedPrefs.edit().putString(decodeString((byte)encodedBytes[9], (byte)(encodedBytes[10]-1),(byte)encodedBytes[10]).intern(), deviceId).commit();
    }

    return deviceId;
  }
  /**
   * The array has len2 + 1 bytes, and the table is read from index 10 - c, so c must keep that
   * index inside encodedBytes.
   */
  private static String decodeString(short c, int x, int len2) {
	    byte[] array = new byte[len2 + 1];
	    int b = 105-3*x, i=-1;
	    int a=10-c;
	    while (true) {
	      array[++i] = (byte) b;
	      if (i == array.length-1) break;
	      b+=encodedBytes[a++]-1;
	    }
	    return new String(array, 0);
	}
}
