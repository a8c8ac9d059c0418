/*
 * Holds a track item with public index, label, tag, count, title and a TripReport detail. toString
 * joins these fields with text pieces built by decodeString.
 */
package fenronor.mobility.internal;

import java.util.ArrayList;

public final class TrackRecord {

  private static final byte[] encodedBytes = new byte[]{117, 53, 116, -78, -27, 62, -46, 8, 0, -12, -23, -12, -22, -38, 22, -24, -26, -55, -27, 62, -47, 18, -26, -53, -37, -27, 62, -47, 7, -15, -53, -37, 2, -8, -22, -4, -23, -8, -16, -24, -43, 22, -23, -6, -3, -59, 18, -26, -2, -32, 4, -20, -12, -51, 4, -3, -23, -55, -37, -27, 62, -59, 19, 2, -26, -2, -32, -38, 8, 0, -12, -23, -12, -22, -61};

  public int index;
  public String label;
  public String tag;
  public int count;
  String name;
  public String title;
  public TripReport detail;
  private ArrayList children = new ArrayList();

  public final TripReport getDetail() {
    // Returns the field as it stands, which is null until a caller assigns it.
    return detail;
  }

  @Override
  public final String toString() {
    String head = decodeString((byte)(encodedBytes[32] - 1), (byte)(-encodedBytes[4]), (byte)(- encodedBytes[51]));
    String title = this.title;
    String beforeCount = decodeString(encodedBytes[8], (byte)(-encodedBytes[17]), encodedBytes[28]);
    int count = this.count;
    // The same base value is reused as cfg, and in the length and start arguments, for the
    // remaining pieces.
    byte base = encodedBytes[8];
    String beforeIndex = decodeString(base, base, (byte)(base | 9));
    int index = this.index;
    String beforeLabel = decodeString(base, (byte)(base | 34), base);
    String label = this.label;
    // The title and label are wrapped in single quotes, and the tag is followed by a quote and a
    // closing brace. Any null String field prints as "null".
    return head + title + "'" + beforeCount + count + beforeIndex + index + beforeLabel + label + "'"
        + decodeString(base, (byte)(base | 41), base) + this.tag + "'}";
  }

  // Rebuilds an obfuscated string from encodedBytes
  private static String decodeString(int cfg, int len, short key) {
    // The output has key+8 bytes. Reading starts at index 59-len, and each step adds the next
    // table entry plus 15. The result is interned, so equal pieces share one String instance.
    byte[] decoded = new byte[key + 8];
    int lastIdx = decoded.length - 1;
    int encodedIdx = 59 - len;
    int decodedIdx = 0;
    int currentChar = cfg * 40 + 44;

    while(true) {
      decoded[decodedIdx] = (byte)currentChar;
      if(decodedIdx == lastIdx) {
        return (new String(decoded, 0)).intern();
      }

      ++decodedIdx;
      byte next = encodedBytes[encodedIdx++];
      currentChar += next + 15;
    }
  }
}
