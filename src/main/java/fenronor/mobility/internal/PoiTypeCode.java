/*
 * Fixes a CodedLabel with code 2 and a label rebuilt from typeData during construction.
 */
package fenronor.mobility.internal;

public final class PoiTypeCode extends CodedLabel
{
  private static final byte[] typeData = {123,-67,108,51,11,-1,-5,2,-58,-12,-1,53,-5,14,-8,6,-2,-7,-60,50,12,-14,5,7,-9,-58,52,11,-3,-63,49,14,-8,-59,64,-2,-7,-59};

  protected PoiTypeCode()
  {
    super(2, decodeString((byte)(typeData[5] + 1), (int)typeData[5], (byte)(typeData[5] + 1)).intern());
  }

  // Rebuilds a string from the encoded table of this class.
  private static String decodeString(byte base, int start, short size)
  {
    // Length is 35 minus three times size; the first byte is 104 minus twice base and each later
    // byte adds 1 and the next table byte, from start + 5.
    int length = 35 - size * 3;
    byte[] data = typeData;
    byte[] chars = new byte[length];
    int value = 104 - base * 2;
    int index = start + 4;
    int pos = 0;
    while (true)
    {
      chars[pos] = (byte)value;
      if (++pos == length)
      {
        return new String(chars, 0);
      }
      index++;
      value = value + data[index] + 1;
    }
  }
}
