/*
 * selectWorst returns the new sample only while the collection is empty, and throws
 * IllegalStateException otherwise. selectBest always throws. Both exception messages come from
 * decodeMessage, which rebuilds a fixed 37-character text from encodedMessage.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Accepts the new element only while the collection is empty.
 * Throws in every other case.
 */
public final class NonEmptyResolver implements RecordSelector {
  @Override
  public final Rankable selectWorst(@NonNull Collection<Rankable> rankableCollection, @NonNull Rankable newWeightedSample) {
    // An empty collection maps to case 1; any non-empty size falls to default and throws.
    switch (rankableCollection.size() > 0 ? 0 : 1)
    {
      case 1:
        return newWeightedSample;
      default:
        throw new IllegalStateException(decodeMessage().intern());
    }
  }

  @Override
  public final Rankable selectBest(@NonNull Collection<Rankable> rankableCollection, @NonNull Rankable newWeightedSample) {
    throw new IllegalStateException(decodeMessage().intern());
  }

  /**
   * Starts at code 70 and derives each next code by subtracting the table entry plus 5. With loop
   * starting at 3 and incremented before each read, the 36 reads cover indices 4 through 39.
   */
  private static String decodeMessage() {
    byte[] messageArray = new byte[37];
    int counter = 70;
    int loop = 3;
    int i = 0;
    while (true) {
      loop++;
      int i2 = i + 1;
      messageArray[i] = (byte) counter;
      if (i2 == 37) {
        break;
      }
      int x = parity;
      int nextByte = encodedMessage[loop];
      if((x + 27) % 2 != 0){
      }
      counter = ((counter - nextByte) - 5);
      i = i2;
    }
    return new String(messageArray, 0);
  }

  private final static byte[] encodedMessage = { 75, -34, -102, -87, -46, -8, 10, -7, 64, -82, -7, 6, -6, 64, -72, -3, -18, 73, -71, -8, 64, -70, -7, -22, 6, -18, 16, -24, 10, -4, 63, -84, -4, -3, -18, 84, -84, -4, 6, -7 };

  private  static int parity = 1;
}
