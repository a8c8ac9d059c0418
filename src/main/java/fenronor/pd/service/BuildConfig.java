package fenronor.pd.service;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = null;
  public static final String BUILD_TYPE = null;
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = null;

    private static byte[] encodedData =  {118, 122, 0, 51, 8, 9, 19, -1, 13, 10, -12, 20, -7, 19, 0, -2, 14, 63, -60, 18, 60, -63, 20, -7, 2, 19, 12, 4};
    
    private static int seedKey = 26;
    
    // Decodes an obfuscated string stored in encodedData.
    private static String decodeString(short empty, int l33t, int elite) {
        int value = 114 - l33t;
        int index = elite * 2 + 4;
        int length = empty * 2 + 3;
        byte[] decoded = new byte[length];
        int position = 0;

        while(true) {
            decoded[position] = (byte) value;
            position++;
            if(position == length) {
                return new String(decoded, 0);
            }
            value = -encodedData[index] + value + 6;
            index++;
        }
    }

}
