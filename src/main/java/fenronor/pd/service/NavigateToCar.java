package fenronor.pd.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * This activity shows no UI. Every resume starts a service by explicit class name in this package
 * and then finishes.
 */
public class NavigateToCar
  extends Activity
{
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
  }
  
  protected void onResume()
  {
    super.onResume();
    Intent localIntent = new Intent(decryptString((byte)cipherBytes[6], (byte)cipherBytes[24], (byte)cipherBytes[6]).intern());
    String str = getPackageName();
    byte b = (byte)cipherBytes[6];
    // setClassName pins the intent to this app's package, so only a component inside the app can
    // receive it.
    localIntent.setClassName(str, decryptString(b, b, (byte)b).intern());
    startService(localIntent);
    finish();
  }
  
  private static final byte[] cipherBytes = { 49, -121, -18, 61, 7, -19, 0, 2, -14, -63, 60, -18, -60, 63, -20, 7, -2, -19, -12, -4, -61, 25, 28, -19, 1, -3, -9, 5, -1, -44, 12, 7, -2, -19, -12, -4, 7, -19, 0, 2, -14, -63, 60, -18, -60, 63, -20, 7, -2, -19, -12, -4, -61, 26, -19, 15, -19, -8, -12, 13, -21, 20, -17, -11, 10, -34, -8, 11 };
  
  // Decodes a string from the cipher table.
  private static String decryptString(int paramInt1, int paramInt2, int paramInt3)
  {
    // The output is paramInt3 * 2 + 33 bytes long. Reading starts at paramInt2 * 32 + 4, the first
    // byte is 97 - paramInt1 * 4, and each later byte adds the table entry plus 6.
    int length = paramInt3 * 2 + 33;
    byte[] arrayOfByte = cipherBytes;
    byte[] localObject = new byte[length];
    int k = length - 1;
    int j = (paramInt2 << 5) + 4;
    int value = 97 - paramInt1 * 4;
    int i = 0;
    for (;;)
    {
      localObject[i] = ((byte)value);
      if (i == k) {
        break;
      }
      value = arrayOfByte[j] + value + 6;
      j += 1;
      i += 1;
    }
    return new String(localObject, 0);
  }
}
