/*
 * An immutable holder for a host and a path set once in the constructor, with a fixed 90000 ms
 * timeout; a static decodeString rebuilds a string from encodedPath.
 */
package fenronor.mobility.internal;

/**
 * Holds a host, a path and a timeout.
 */
public final class ConnectionConfig {


  final String host;
  private static int toggle = 1;

  /**
   * Timeout in milliseconds
   */
  private final int timeoutMs = 90000;


  final String path;

  /**
   * @param host desired server
   * @param path desired path
   **/
  public ConnectionConfig(String host, String path) {
    this.path = path;
    this.host = host;
  }


  static final byte[] encodedPath =
      {6, 91, -107, -50, 18, -2, 12, -18, -2, 2, 8, 18, -12};

  /**
   * Produces 3 + lengthSeed bytes. The first is 118 - charSeed * 2, and each next one is current -
   * step + 1. For lengthSeed 2 it gives five bytes and reads four entries, at 11 - offsetSeed
   * through 14 - offsetSeed, which must stay within the 13-entry table.
   */
  static String decodeString(int charSeed, byte lengthSeed, byte offsetSeed) {
    int length = 3 + lengthSeed;
    byte[] source = encodedPath;
    int index = 10 - offsetSeed;
    int current = 118 - charSeed * 2;
    int pos = 0;
    byte[] out = new byte[length];

    while (true) {
      int next = pos + 1;
      ++index;
      out[pos] = (byte) current;
      if (next == length) {
        return new String(out, 0);
      }

      byte step = source[index];
      if ((toggle + 119) % 2 != 0) {
        current = current - step + 1;
      } else {
        current = current - step + 1;
      }
      pos = next;
    }
  }
}
