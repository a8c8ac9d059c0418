/*
 * A Rankable that pairs a timestamp with a score. prefer() accepts only another TimestampedScore
 * and throws IllegalStateException for anything else. It returns false only when the timestamps
 * match and the scores differ by less than 1e-4; otherwise it returns true.
 */
package fenronor.mobility.internal;

public final class TimestampedScore implements Rankable {

  private static final byte[] encodedBytes = new byte[]{73, -123, 76, 50, 3, 13, 34, 4, 21, 14, -63, 48, 49, 32, 4, 28, -6, 34, 4, 21, 14, -63, 63, 32, 32, -2, 27, 21};
  private static int seed = 169;

  public long timestamp;
  public float score;

  public TimestampedScore(long timestamp, float score) {
    this.timestamp = timestamp;
    this.score = score;
  }

  @Override
  public final boolean prefer(Rankable other) {
    if(!(other instanceof TimestampedScore)) {
      // seed & 7 is 1 for seed 169, so the arguments are 1, -1 and encodedBytes[13].
      throw new IllegalStateException(decodeString((byte)(seed & 7), (byte)(-(seed & 7)), encodedBytes[13]).intern());
    } else {
      TimestampedScore otherScore = (TimestampedScore)other;
      if(this.timestamp != otherScore.timestamp) {
        return true;
      } else {
        // For example, scores 0.5 and 0.50005 with the same timestamp differ by 0.00005, which is
        // below the threshold, so this returns false.
        return !((double)Math.abs(otherScore.score - this.score) < 1.0E-4D);
      }
    }
  }

  @Override
  public final String toString() {
    return decodeString((short)0, 24, (byte)(encodedBytes[11] - 1)).intern() + this.timestamp
        + decodeString((short)0, -1, (byte)0).intern() + this.score
        + decodeString((short)0, 24, encodedBytes[12]).intern();
  }

  // Rebuilds an obfuscated string from encodedBytes
  private static String decodeString(short cfg, int len, byte key) {
    // cfg sets the length: 0 gives 1 byte and 1 gives 26. Reading starts after index len+3, and
    // each step adds the next table entry minus 15.
    byte[] decoded = new byte[25 * cfg + 1];
    int encodedIdx = len + 3;
    int decodedIdx = 0;
    int currentChar = key + 44;

    while(true) {
      decoded[decodedIdx++] = (byte)currentChar;
      if(decodedIdx == decoded.length) {
        return new String(decoded, 0);
      }

      ++encodedIdx;
      currentChar += encodedBytes[encodedIdx] - 15;
    }
  }
}
