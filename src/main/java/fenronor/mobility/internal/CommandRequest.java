/*
 * A fixed CodedLabel with code 100 and a label that the private decodeString builds from the
 * encoded table.
 */
package fenronor.mobility.internal;

public final class CommandRequest extends CodedLabel {


  protected CommandRequest() {
    super(100, decodeString((byte) encoded[6], (byte) encoded[6], (short) encoded[6]).intern());
  }

  private static final byte[] encoded = new byte[]{
      17, -74, 21, 87, -16, -4, 0, -7, 53, 7, -4, -58, 0, -19, 3, -11, -3, 2, 55,
      -55, -17, 9, -10, -12, 4, 53, -57, -16, -2, 58, -54, -19, 3, 54, -57, -25, 7, 9,
      -16, 0, 2, 0, -21, -3, 2, 54
  };

  /**
   * Writes lengthSeed * 3 + 43 bytes starting from 104 - charSeed * 3. Each later byte subtracts
   * source[index] + 4, with index starting at 4 - indexSeed * 4 and rising by one.
   */
  private static String decodeString(byte indexSeed, int charSeed, short lengthSeed) {

    int length = lengthSeed * 3 + 43;
    byte[] source = encoded;
    byte[] out = new byte[length];
    int last = length - 1;
    int pos = 0;
    int index = 3 - indexSeed * 4;
    int current = 104 - charSeed * 3;

    while (true) {
      ++index;
      out[pos] = (byte) current;
      if (pos == last) {
        return new String(out, 0);
      }

      ++pos;
      current -= source[index] + 4;
    }
  }
}
