/*
 * Fetches POI data for a coordinate from a server as a raw string. The URL is the base URL plus
 * three query parameters carrying latitude, longitude and a maximum accuracy. The parameter names,
 * like the default base URL, are rebuilt at run time from the byte table by decodeString. The
 * request itself goes through ServerClient with a 90 second timeout.
 */
package fenronor.pd.service.poi;

import fenronor.pd.service.util.ServerClient;

import android.net.Uri;

public class PoiClient {

	/**
	 * Accuracy sent when the caller gives none, as in the two-argument getPoiFromServer.
	 */
	private static final double MAX_ACCURACY = 2.0;

    private static final byte[] directoryChecks = {48,106,-67,82,-18,2,-12,18,11,-1,-5,2,-58,-12,-1,53,-5,14,-8,6,-2,-7,-60,50,12,-14,5,7,-9,-58,52,11,-3,-63,49,14,-8,-59,64,-2,-7,-59,2,-2,-8};
    private static int nameMask = 96;
    private final int connectionTimeoutMs = 90 * 1000;

    private String baseUrl;

    public PoiClient(String baseUrl) {
        super();
        this.baseUrl = baseUrl;

    }

	/**
	 * Uses the base URL decoded from the byte table by baseUrl().
	 */
	public PoiClient() {
        this(baseUrl());
	}

    public String getPoiFromServer(final double latitudeDegrees, final double longitudeDegrees) {
        return getPoiFromServer(latitudeDegrees, longitudeDegrees, MAX_ACCURACY);
    }

    private String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Query parameters are appended in the order latitude, longitude, accuracy. Each value is
     * written with String.valueOf, so a latitude of 1.5 appears as the text 1.5.
     */
    private String buildPoiUrl(final double latitudeDegrees, final double longitudeDegrees, final double maxAccuracy) {
        byte groupCount = directoryChecks[5];
        byte charCount = (byte) (groupCount - 2);
        String address = Uri.parse(getBaseUrl()).buildUpon()
                .appendQueryParameter(decodeString(directoryChecks[5], directoryChecks[7], (byte) (nameMask & 0xb8)).intern(), String.valueOf(latitudeDegrees))
                .appendQueryParameter(decodeString(groupCount, charCount, (byte) (charCount | 0x1f)).intern(), String.valueOf(longitudeDegrees))
                .appendQueryParameter(decodeString(directoryChecks[26], (byte) (directoryChecks[7] + 1), (byte) (nameMask & 0xb8)).intern(), String.valueOf(maxAccuracy))
                .build().toString();
        return address;
    }
	
	/**
	 * Method to Retrieve POI data.
	 * 
	 * @param latitudeDegrees
	 * @param longitudeDegrees
	 * @param maxAccuracy
	 * @return The actual string fetched from the server.
	 */
	public String getPoiFromServer(final double latitudeDegrees, final double longitudeDegrees, final double maxAccuracy) {
		String poiJsonString = ServerClient.getDataFromServerSingle(buildPoiUrl(latitudeDegrees, longitudeDegrees, maxAccuracy), connectionTimeoutMs);
		return poiJsonString;
	}

	private static String baseUrl() {
		byte groupCount = (byte) (directoryChecks[9] + 1);
		return decodeString(groupCount, (byte) (groupCount | 0x11), (byte) (directoryChecks[9] + 1)).intern();
	}

    /**
     * Builds a string of 35 minus groupStart bytes. The first byte comes from groupCount, and each
     * following byte adds one plus the next table entry to the previous value, reading forward
     * from an index set by charCount. new String(bytes, 0) turns each byte into one char with a
     * zero high byte.
     */
    private static String decodeString(int groupCount, int charCount, short groupStart) {
        int count = (groupCount * 2) + 104;
        int chunkEndIndex = 41 - (charCount * 2);
        byte[] chunkEnds = directoryChecks;
        byte[] chars = new byte[35 - groupStart];
        int lastIndex = chars.length - 1;
        int charsIndex = 0;
        while (true) {
            chars[charsIndex] = (byte) count;
            if (charsIndex == lastIndex) {
                return new String(chars, 0);
            }
            chunkEndIndex++;
            count += chunkEnds[chunkEndIndex] + 1;
            charsIndex++;
        }
    }
}
