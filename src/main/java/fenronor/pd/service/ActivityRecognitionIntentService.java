/*
 * An IntentService whose onHandleIntent discards every intent, so its only work is construction;
 * the no-argument constructor names the worker with a string that decodeString builds from
 * encodedData.
 */
package fenronor.pd.service;

import android.app.IntentService;
import android.content.Intent;

public class ActivityRecognitionIntentService extends IntentService {

    private static byte[] encodedData =  {93, -100, -126, 101, 35, 18, -10, 14, -12, 12, 6, -38, 20, -1, 13, -7, 8, -4, 
        12, -10, 7, 0, -36, 38, 7, -14, 10, 7, -32, 19, 14, 5, -12, -5, 3}; 
    private static int seedKey = 104;
    
    public ActivityRecognitionIntentService() {
        super(decodeString((byte)encodedData[21],(byte) encodedData[13],(byte) encodedData[21]).intern());
        
    }

    public ActivityRecognitionIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents are ignored.
    }


    // Decodes an obfuscated string stored in encodedData.
    private static String decodeString(short count, byte seedKeyB, byte seedKeyC) {
        // Builds 32 - count*4 bytes starting at 65 - seedKeyC*3. Index is incremented before each
        // read, so the first entry used is seedKeyB + 5, and each next byte is that entry plus the
        // previous byte minus 1.
        int index = seedKeyB + 4;
        int length = 32 - count * 4;
        int value = 65 - seedKeyC * 3;
        byte[] decoded = new byte[length];
        int position = 0;

        while(true) {
            decoded[position] = (byte) value;
            index++;
            if(position == length - 1) {
                return new String(decoded, 0);
            }
            value = encodedData[index] + value - 1;
            position++;
        }
    }
}
