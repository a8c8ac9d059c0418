/*
 * Sensor source built with an altitude listener and the constant 6 passed to SensorSource;
 * describe builds a 9-character interned string from pressureTable.
 */
package fenronor.mobility.internal;

import android.hardware.SensorManager;

public final class PressureSensorSource extends SensorSource {
   private static int cursor = 0;
   private static int phase = 1;
   private static final byte[] pressureTable = {114, 21, 127, 24, -23, -9, 11, 10, 16, -7, 23, -5};

   public PressureSensorSource(SensorManager manager, AltitudeSensorListener dispatcher) {
      super(manager, dispatcher, 6);
   }

   @Override
   public final String describe() {
      byte[] bs = pressureTable;
      byte[] buffer = new byte[9];
      int i = 0;
      int index = 3;

      // index rises before each store, so entries 4 to 11 are read; each step subtracts the entry
      // and adds 8, and the store at i == 8 returns.
      for(int value = 66; ; ++i) {
         ++index;
         buffer[i] = (byte)value;
         if(i == 8) {
            return new String(buffer, 0).intern();
         }

         byte delta = bs[index];
         int counter = cursor + 115;
         phase = counter % 128;
         if(counter % 2 != 0) {
            value -= delta;
            value += 8;
         } else {
            value -= delta;
            value += 8;
         }

         counter = phase + 119;
         cursor = counter % 128;
         if(counter % 2 == 0) {
            ;
         }
      }
   }
}
