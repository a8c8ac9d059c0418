package fenronor.mobility.internal;

public final class Log2 {
    private static final byte[] encodedLiterals = {80, 26, 111, -15, -27, -12, -27, -18, -27, -30, -27, -31, -27, -34, -28, -28, -28, -29, -28, -31, 35};
    private static int key = 49;
	  
	  /**
	   * Each input byte is XORed with 6 and the result Base64-encoded; a chain of replacements
	   * then runs on that text.
	   */
	  public static String decode(String input) {
			String decoded = null;
			try {
				byte[] bytes = input.getBytes();
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) (bytes[i] ^ 6);
				}
				String encoded = fenronor.mobility.internal.Base64Encoder.encode(bytes);
				decoded = new String(encoded).trim();
			} catch (Exception e) {
			}
	
      // These replacements run in a fixed order, and each one acts on the output of the one before
      // it, so reordering them can change the result.
      decoded = decoded.replaceAll(decodeLiteral(8, (byte)2, (byte)22), decodeLiteral(8, (byte)0, (byte)(-encodedLiterals[4])));
      decoded = decoded.replaceAll(decodeLiteral(8, (byte)2, (byte)(-encodedLiterals[13])), decodeLiteral(5, (byte)0, (byte)(-encodedLiterals[4])));
      decoded = decoded.replaceAll(decodeLiteral(8, (byte)2, (byte)(-encodedLiterals[14])), decodeLiteral(7, (byte)0, (byte)(-encodedLiterals[4])));
      decoded = decoded.replaceAll(decodeLiteral(0, (byte)1, (byte)82), decodeLiteral(6, (byte)0, (byte)(-encodedLiterals[4])));
      decoded = decoded.replaceAll(decodeLiteral(8, (byte)2, (byte)(39+-2)), decodeLiteral(4, (byte)0, (byte)(-encodedLiterals[4]))); 
      decoded = decoded.replaceAll(decodeLiteral(8, (byte)2, (byte)(key-1)), decodeLiteral(3, (byte)0, (byte)(-encodedLiterals[4])));
      decoded = decoded.replaceAll(decodeLiteral(8, (byte)2, (byte)(key)), decodeLiteral(2, (byte)0, (byte)(-encodedLiterals[4]))); 
			return decoded.replaceAll(decodeLiteral(8, (byte)2, (byte)51), decodeLiteral((byte) (key&7), (byte)(key&7-1), (byte)(-encodedLiterals[4]))).replaceAll(decodeLiteral(8, (byte)2, (byte) 0), decodeLiteral(8, (byte)2, (byte)(85)));
		}    
  /**
   * Output length is 3 - initFrom, and table reads start at 20 - 2*len, so len must keep that
   * index within encodedLiterals.
   */
  private static String decodeLiteral(int len, byte initFrom, byte base) {
	  int b=base+10, i=0, c=20-2*len;
	  byte[] array = new byte[3-initFrom];
	  while (true) {
	   array[i] = (byte) b;
	   if (++i == array.length) break;
	   b-=14+encodedLiterals[c++];
	  }
	  return new String(array,0).intern();
  }
}
