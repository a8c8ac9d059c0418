/*
 * Keeps one shared map from text keys to integer counts and moves it to and from a flat string.
 * buildEncoded writes each entry as key, a separator, the count and a terminator, once with
 * URL-encoded keys and once raw, while parseCounts replaces the map by splitting such a string
 * back into pairs. pickBest scores TextCount candidates against the same map and writes each score
 * back, so the public counts field is the state all three methods read or replace.
 */
package fenronor.mobility.internal;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public final class PoiCodec
{
  public final class EncodedPair
  {
    private String encoded;
    private String raw;

    public EncodedPair(String encoded, String raw)
    {
      this.encoded = encoded;
      this.raw = raw;
    }

    public final String getEncoded()
    {
      return encoded;
    }

    public final String getRaw()
    {
      return raw;
    }
  }

  private static PoiCodec instance;
  public HashMap counts = new HashMap();
  /**
   * Byte table read by decodeString; element 4 also feeds every decode argument in buildEncoded
   * and parseCounts.
   */
  private static final byte[] encodedData = {64,-38,84,21,0};

  private PoiCodec()
  {
  }

  public static PoiCodec getInstance()
  {
    if (instance == null)
    {
      PoiCodec poiCodec = new PoiCodec();
      instance = poiCodec;
    }
    return instance;
  }

  public final PoiCodec.EncodedPair buildEncoded()
  {
    StringBuffer raw = new StringBuffer();
    StringBuffer encoded = new StringBuffer();
    // HashMap order is unspecified, so entry order can differ between runs, but both strings are
    // filled in this one loop and share it.
    for (String key : (Set<String>) counts.keySet())
    {
      int count = (Integer) counts.get(key);
      // The single-argument encode uses the platform default charset.
      String encodedKey = URLEncoder.encode(key);
      encoded.append(encodedKey
          + decodeString((byte)(encodedData[4] - 1), (byte)encodedData[4], (byte)(encodedData[4] | 0x21)).intern()
          + count
          + decodeString((byte)(encodedData[4] - 1), (byte)encodedData[4], (byte)encodedData[4]).intern());
      raw.append(key
          + decodeString((byte)(encodedData[4] - 1), (byte)encodedData[4], (byte)(encodedData[4] | 0x21)).intern()
          + count
          + decodeString((byte)(encodedData[4] - 1), (byte)encodedData[4], (byte)encodedData[4]).intern());
    }
    return new EncodedPair(encoded.toString(), raw.toString());
  }

  public final void parseCounts(String str)
  {
    // A new map replaces the old one, so a reference taken earlier keeps the old contents.
    counts = new HashMap();
    byte start = (byte)(encodedData[4] - 1);
    String[] entries = str.split(decodeString(start, (byte)-start, (short)16).intern());
    for (int i = 0; i < entries.length; i += 1)
    {
      String entry = entries[i];
      // Uses the same separator buildEncoded places between key and count; split treats it as a
      // regular expression, entries without exactly two parts are skipped, and a non-numeric count
      // makes Integer.valueOf throw.
      String[] pair = entry.split(decodeString((byte)(encodedData[4] - 1), (byte)encodedData[4], (byte)(encodedData[4] | 0x21)).intern());
      if (pair.length == 2)
      {
        counts.put(URLDecoder.decode(pair[0]), Integer.valueOf(pair[1]));
      }
    }
  }

  public final TextCount pickBest(ArrayList arrayList)
  {
    // With an empty list null is returned, and on equal scores the earlier candidate is kept.
    int bestScore = Integer.MIN_VALUE;
    TextCount best = null;
    for (int i = 0; i < arrayList.size(); i++) {
      TextCount candidate = (TextCount) arrayList.get(i);
      int score = candidate.count + 100;
      Integer previous = (Integer) counts.get(candidate.text);
      if (previous != null) {
        score += previous.intValue();
      }
      if (score > bestScore) {
        bestScore = score;
        best = candidate;
      }
      // Every candidate's score is stored, not only the best: count 5 with stored value 10 scores
      // 115 and 115 is kept, so a duplicate text later in the list sees the raised value.
      counts.put(candidate.text, score);
    }
    return best;
  }

  // Rebuilds a string from the encoded table of this class.
  private static String decodeString(short start, byte size, short seed)
  {
    int length = size + 1;
    byte[] data = encodedData;
    int index = start + 4;
    byte[] chars = new byte[length];
    int last = length - 1;
    // The first byte is 124 minus twice seed; each later byte adds 32 and the next table byte,
    // starting at start + 5.
    int value = 124 - seed * 2;
    int pos = 0;
    while (true)
    {
      chars[pos] = (byte)value;
      index++;
      int next = pos + 1;
      if (pos == last)
      {
        return new String(chars, 0);
      }
      byte delta = data[index];
      value = delta + value + 32;
      pos = next;
    }
  }
}
