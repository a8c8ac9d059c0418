/*
 * Sample holding one timestamp; prefer compares it against another TimestampSample and throws
 * IllegalStateException for any other Rankable, with a message built from errorTable.
 */
package fenronor.mobility.internal;

public final class TimestampSample implements Rankable {
   private static final byte[] errorTable = {13, -81, 11, -31, -50, -3, -13, -34, -4, -21, -14, 63, -48, -49, -32, -4, -28, 6, -34, -4, -21, -14, 63, -63, -32, -32, 2, -27, -21};
   private static int phase = 0;
   private static int stepPhase = 1;
   public long timestamp;

   public TimestampSample(long timestamp) {
      this.timestamp = timestamp;
   }

   @Override
   public final boolean prefer(Rankable other) {
      // null fails instanceof too, so a null argument throws rather than returning.
      if(!(other instanceof TimestampSample)) {
         // Both branches throw the same exception; the counter only updates phase.
         int counter = stepPhase + 73;
         phase = counter % 128;
         if(counter % 2 == 0) {
            throw new IllegalStateException(errorMessage().intern());
         } else {
            throw new IllegalStateException(errorMessage().intern());
         }
      }

      // True when the two samples carry different timestamps
      return timestamp != ((TimestampSample)other).timestamp;
   }

   private static String errorMessage() {
      byte[] bs = errorTable;
      byte[] buffer = new byte[26];
      int i = 0;
      byte index = 4;

      // Seeds byte 0 with 76, then 25 passes each subtract the next entry, index 4 through 28, and
      // 15; the caller interns the result.
      for(int value = 76; ; ++i) {
         buffer[i] = (byte)value;
         if(i == 25) {
            return new String(buffer, 0);
         }

         byte delta = bs[index];
         int counter = phase + 9;
         stepPhase = counter % 128;
         if(counter % 2 != 0) {
            ;
         }

         ++index;
         value = value - delta - 15;
         counter = stepPhase + 13;
         phase = counter % 128;
         if(counter % 2 != 0) {
            ;
         }
      }
   }
}
