/*
 * Decides whether a candidate is ready, inside both isMatch and isEmpty. Each call logs one INFO
 * record through the shared Logger and returns false when isReady() is false, true otherwise. The
 * record holds describe() plus text rebuilt by decodeString from the static encodedData table.
 * decodeIndex and decodeCounter are static, so every instance and call rewrites the same two
 * counters.
 */
package fenronor.mobility.internal;

/**
 * An abstract event reporter for some of the common functions.
 */
public abstract class AbstractEventReporter implements MatchCandidate {
  @Override
  public boolean isMatch(Rankable candidate) {
    // A not-ready object maps to case 2; any ready object falls to default.
    switch (!isReady() ? 2 : 63)
    {
      case 2:
        // Rewrites the shared decodeIndex from decodeCounter, kept in the range 0–127 by the mod.
        int step = decodeCounter + 91;
        decodeIndex = step % 128;
        if (step % 2 != 0) {
        }
        // Not ready: the record is decoded text, describe(), then decoded text, and the candidate
        // is rejected.
        Logger.getInstance().log(EventTypes.EventType.INFO, new Object[]{decodeString((byte) (-encodedData[31]), (byte) (decodeKey & 231), (byte) encodedData[22]), this.describe(), decodeString((byte) (encodedData[15] + 1), (byte) (-encodedData[32]), (byte) ((-encodedData[32]) & 11))});
        return false;
      default:
        // Ready: the record is describe() followed by one decoded fragment, and the candidate is
        // accepted.
        Logger.getInstance().log(EventTypes.EventType.INFO, new Object[]{this.describe(), decodeString((byte) encodedData[30], (byte) encodedData[21], (byte) (encodedData[21] + 4))});
        return true;
    }
  }

  @Override
  public boolean isEmpty() {
    switch (!isReady() ? 17 : 12)
    {
      case 17:
        // Same layout as the not-ready branch of isMatch, but the first fragment is built from
        // different arguments.
        Logger.getInstance().log(EventTypes.EventType.INFO, new Object[]{decodeString((byte) (-encodedData[31]), (byte) ((byte) (-encodedData[31]) | 10), (byte) encodedData[30]), this.describe(), decodeString((byte) (encodedData[15] + 1), (byte) (-encodedData[32]), (byte) ((-encodedData[32]) & 11))});
        return false;
      default:
        Logger.getInstance().log(EventTypes.EventType.INFO, new Object[]{this.describe(), decodeString((byte) (encodedData[5] - 1), (byte) ((byte) (encodedData[5] - 1) | 48), (byte) (encodedData[9] - 1))});
        return true;
    }
  }

  /**
   * Builds a string of 20 - prime characters. The first code is changingFactor + 65, and each
   * later code adds encodedData[pos] + 1, reading from index outSide + 5 onward. For example,
   * prime 17 gives three characters from two table entries. prime must stay below 20, or the array
   * cannot hold even the first character.
   */
  private static String decodeString(byte changingFactor, short outSide, int prime) {
    byte[] stringBytes = encodedData;
    int length = 20 - prime;
    byte[] retBytes = new byte[length];
    int i = changingFactor + 65;
    int pos = outSide + 4;
    int lineof = 0;
    outer:
    while (true) {
      pos++;
      int next = lineof + 1;
      retBytes[lineof] = (byte) i;
      if (next == length) {
        // Each byte becomes the low half of a char whose high byte is zero.
        return new String(retBytes, 0).intern();
      }
      int value = stringBytes[pos];
      // Each character also rewrites the shared decodeCounter from decodeIndex, mod 128.
      int x = decodeIndex + 103;
      decodeCounter = x % 128;
      int state = 0;
      boolean keep;
      if (x % 2 == 0) {
        keep = false;
      } else {
        state = 24;
        keep = true;
      }
      // Both paths end in the same step: advance by value + 1.
      while (true) {
        if (keep) {
          switch (state) {
            case 24:
              i = i + value + 1;
              lineof = next;
              continue outer;
            case 91:
              i = i + value + 1;
              lineof = next;
              continue outer;
            default:
              keep = false;
              continue;
          }
        }
        state = 91;
        keep = true;
      }
    }
  }

  /**
   * Source table for every decodeString call; the offsets and lengths passed in must keep reads
   * inside it.
   */
  private static final byte[] encodedData = {20, 28, 21, -44, 32, 4, -85, 85, -22, 10, -4, -6, 33, 16, -12, 12, -22, 18, -16, -2, 26, 7, 2, -8, -2, -69, 83, -6, -80, 67, 0, -5, 1, 16, -12, 12, -22, 18, -16, 26, 7, 2, -8, -2, -69, 83, -6, -80, 64, 1, 16, -12, 12, -22, 18, -16, 32, -5, 1, 16, -12, 12, -22, 18, -16, -2};
  private static int decodeKey = 58;
  private static int decodeIndex = 0;
  private static int decodeCounter = 1;
}
