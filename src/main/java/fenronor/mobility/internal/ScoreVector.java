/*
 * Holds a kind code plus two double arrays, the classifier output and the training error, and
 * renders each array as text. The no-argument constructor sets kind to -1 and both arrays to null,
 * and the format methods turn null into an empty string.
 */
package fenronor.mobility.internal;

public final class ScoreVector {

  private static final byte[] encodedBytes = new byte[]{57, 18, -74, 8, 0};

  public ScoreVector(int kind, double[] classifierOutput, double[] trainingError) {
    this.kind = kind;
    // The arrays are kept by reference, so later changes by the caller show up in the formatted
    // output.
    this.values = classifierOutput;
    this.weights = trainingError;
  }

  public ScoreVector() {
    this.kind = -1;
    this.values = (double[])null;
    this.weights = (double[])null;
  }

  public final String formatValues() {
    String result = "";
    if(this.values != null) {
      for(int i = 0; i < this.values.length; ++i) {
        // Each value is scaled by 100 and truncated toward zero, so 0.756 becomes 75 and -0.019
        // becomes -1.
        int scaled = (int)(100.0D * this.values[i]);
        byte key = encodedBytes[4];
        // The same separator follows every number, including the last.
        result = result + scaled + decodeString(key, key, key).intern();
      }
    }
    return result;
  }

  public final String formatWeights() {
    String result = "";
    if(this.weights != null) {
      for(int i = 0; i < this.weights.length; ++i) {
        int scaled = (int)(100.0D * this.weights[i]);
        byte key = encodedBytes[4];
        result = result + scaled + decodeString(key, key, key).intern();
      }
    }
    return result;
  }

  // Rebuilds an obfuscated string from encodedBytes
  private static String decodeString(int offset, short length, byte start) {
    // Reading starts at index offset*4+4. Each step subtracts the next table entry plus 5 from the
    // running value.
    byte[] decoded = new byte[length * 2 + 2];
    int lastIdx = decoded.length - 1;
    int encodedIdx = offset * 4 + 4;
    int current = start * 3 + 37;
    int decodedIdx = 0;

    while(true) {
      decoded[decodedIdx] = (byte)current;
      if(decodedIdx == lastIdx) {
        return new String(decoded, 0);
      }

      byte next = encodedBytes[encodedIdx];
      ++decodedIdx;
      current = current - next - 5;
      ++encodedIdx;
    }
  }

  public int kind;
  public double[] values;
  public double[] weights;
}
