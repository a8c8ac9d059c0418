package fenronor.mobility.internal;

/**
 * Turns a report text into its encoded form for sending (ReportSender), with the app's
 * Base64Encoder, as the older twin EncodingUtil.encodeString does.
 */
final class StringDecoder {
    private StringDecoder() {
    }

    static String decode(String text) {
        return Base64Encoder.encode(text.getBytes());
    }
}
