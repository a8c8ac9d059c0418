/*
 * Sample holding three values that MobilityTracker copies into its event counter as threshold,
 * required count and time window. prefer reports whether another LocationSample differs in any of
 * them. It throws IllegalStateException for any other Rankable, null included, with a message
 * built from tagTable.
 */
package fenronor.mobility.internal;

public final class LocationSample implements Rankable {
    private static final byte[] tagTable = {49, 38, 50, -31, 50, 3, 13, 34, 4, 21, 14, -63, 48, 49, 32, 4, 28, -6, 34, 4, 21, 14, -63, 63, 32, 32, -2, 27, 21};
   private static int phase = 0;
   private static int stepPhase = 1;
   public int state;
   public int step;
   public long timestamp;

   public LocationSample(int modeID, int sensors, long locationTime) {
      this.state = modeID;
      this.step = sensors;
      this.timestamp = locationTime;
   }

   @Override
   public final boolean prefer(Rankable other) {
      if(!(other instanceof LocationSample)) {
         throw new IllegalStateException(errorMessage().intern());
      }

      LocationSample sample = (LocationSample)other;
      // True when any of the fields differs
      if(state != sample.state) {
         return true;
      }

      // The counter only updates phase; both branches compare step the same way, so the result
      // does not depend on it.
      int counter = stepPhase + 43;
      phase = counter % 128;
      if(counter % 2 != 0) {
         if(step != sample.step) {
            return true;
         }
      } else {
         if(step != sample.step) {
            return true;
         }
      }

      return timestamp != sample.timestamp;
   }

   private static String errorMessage() {
      byte[] bs = tagTable;
      byte[] buffer = new byte[26];
      int i = 0;
      int index = 3;
      int value = 76;

      buffer[i] = (byte)value;
      // Seeds byte 0 with 76, then each of 25 passes adds the next entry, from index 4 to 28 (the
      // last), minus 15; prefer interns the result.
      while(i != 25) {
         ++index;
         byte delta = bs[index];
         ++i;
         int counter = phase + 91;
         stepPhase = counter % 128;
         if(counter % 2 == 0) {
            ;
         }

         value = value + delta - 15;
         counter = stepPhase + 61;
         phase = counter % 128;
         buffer[i] = (byte)value;
      }

      return new String(buffer, 0);
   }
}
