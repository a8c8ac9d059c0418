package fenronor.pd.service.util;

/**
 * Helpers that turn a URI into a Base64 string and then rewrite characters in that string through
 * a chain of regex replacements.
 */
public class EncodingUtil {

	private static final byte xorKey = 6;

	private static int decodeState = 0;
	private static int decodeIndex = 1;
	private static final byte[] encodedBytes = { 94, 99, -75, -34, -27, -12,
			-27, -18, -27, -30, -27, -31, -27, -34, -28, -28, -28, -29, -28,
			-31, 35 };


	private static int maskValue = 176;

	/**
	 * XORs each byte of the URI with xorKey and Base64-encodes the result without line breaks. The
	 * platform default charset is used for the bytes.
	 */
	public static String encodeString(String uri) {


		String cleanedEmbeddedStr = null;

		try {
			byte[] uriInBytes = uri.getBytes();
			byte[] xoredUriBytes = new byte[uriInBytes.length];

			// XOR each byte of the URI with the key byte
			for (int i = 0; i < uriInBytes.length; i++) {
				// XOR with the same key undoes itself, so applying this loop again to the decoded
				// Base64 bytes gives back the original URI bytes.
				xoredUriBytes[i] = (byte) (uriInBytes[i] ^ xorKey);
			}

			// Base64 encode the XOR'ed URI string
			String base64UriStr = android.util.Base64
					.encodeToString(xoredUriBytes, android.util.Base64.NO_WRAP);

			// Trim the encoded string; cleanURL replaces invalid URL characters
			String intermediateCleanedStr = new String(base64UriStr).trim();

			cleanedEmbeddedStr = intermediateCleanedStr;

		} catch (Exception e) {
			cleanedEmbeddedStr = null;
		}

		return cleanURL(cleanedEmbeddedStr);
	}


	/**
	 * Runs nine replaceAll passes, and each pass works on the output of the one before. Reordering
	 * the passes can change the result, because a later pattern may match text that an earlier
	 * pass inserted.
	 */
	public static String cleanURL(String pendingCleaningUrlStr)
	{
		// replaceAll treats the first argument as a regular expression and the second as a
		// replacement string, so the decoded texts follow regex rules.
		String step1_url = pendingCleaningUrlStr.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte)22), decodeString((byte)0,(byte)(0|8), (byte) (-encodedBytes[4])));

		String step2_url = step1_url.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte) (-encodedBytes[3])), decodeString((byte)0,(byte)(0+5), (byte) (-encodedBytes[4])));

		String step3_url = step2_url.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte) (-encodedBytes[14])), decodeString((byte)0,(byte)(0|7), (byte) (-encodedBytes[4])));

		String step4_url = step3_url.replaceAll(decodeString((byte)1,(byte)(1-1), (byte)(0 | 0x52)), decodeString((byte)0,(byte)(0|6), (byte) (-encodedBytes[4])));

		String step5_url = step4_url.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte)37), decodeString((byte)0,(byte)(0+4), (byte) (-encodedBytes[4])));

		String step6_url = step5_url.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte)(maskValue & 124)), decodeString((byte)0,(byte)(0+3), (byte) -encodedBytes[4]));

		String step7_url = step6_url.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte) 49), decodeString((byte)0,(byte)(0+2), (byte) -encodedBytes[4]));

		String step8_url = step7_url.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte) 51), decodeString((byte)0,(byte)(0+1), (byte) (encodedBytes[4]* -1)));

		String step9_url = step8_url.replaceAll(decodeString((byte)2,(byte)(2<<2), (byte) 0), decodeString((byte)2,(byte)(2<<2), (byte) 85));

		return step9_url;
	}

	// Decodes a short string of (3 - off) characters from the encoded byte table
	private static String decodeString(final short off, final int len,
			final byte ctr) {
		final int l = 3 - off;
		final byte[] rs = new byte[l];
		final byte[] b = encodedBytes;
		int j = 20 - len * 2;
		int c = ctr + 10;
		int i = 0;
		while (true) {
			rs[i] = (byte) c;
			if (i == l - 1) {
				// Interned, so repeated calls return the same String instance.
				return new String(rs, 0).intern();
			}
			i++;
			int next = b[j];
			decodeState = (decodeIndex + 115) % 128;
			c = c - next - 14;
			j++;
			decodeIndex = (decodeState + 73) % 128;
		}
	}
}
