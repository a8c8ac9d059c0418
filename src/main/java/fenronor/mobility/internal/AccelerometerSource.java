/*
 * Sensor source built with the constant 1 passed to SensorSource; describe builds its text from a
 * byte table on each call.
 */
package fenronor.mobility.internal;

import android.hardware.SensorManager;

public final class AccelerometerSource extends SensorSource {
   private static int phase = 1;
   private static final byte[] accelerometerTable = {107, -63, -44, -26, 25, -9, -7, -2, -16, 4, -12, -11, -17, 6, -24, 4};

   public AccelerometerSource(SensorManager manager, SensorDispatcher dispatcher) {
      super(manager, dispatcher, 1);
   }

   @Override
   public final String describe() {
      byte[] bs = accelerometerTable;
      byte[] buffer = new byte[13];
      int i = 0;
      byte index = 4;

      // Stores the running value, then adds the next table entry plus 9; the store at i == 12 ends
      // it, so entries 4 to 15 feed 13 chars.
      for(int value = 65; ; ++i) {
         buffer[i] = (byte)value;
         if(i == 12) {
            return new String(buffer, 0).intern();
         }

         byte delta = bs[index];
         int counter = phase + 39;
         if(counter % 2 != 0) {
            value += delta;
            value += 9;
         } else {
            value += delta;
            value += 9;
         }

         ++index;
         if(counter % 2 == 0) {
            ;
         }
      }
   }
}
