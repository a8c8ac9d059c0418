/*
 * Parses a delimited text into two tables of rows and looks up a mode by elapsed days, minute of
 * day and a pair of grid indexes. The constructor splits the text into records: records with a
 * usable geofence become timed rows, and the rest become default rows. findMatch scans the timed
 * rows first and falls back to the default rows only if none match. It writes two values into the
 * caller's array, fills DebugString and returns the matched mode or the caller's last mode. Static
 * counters are written during decoding and matching, are shared by every instance, and never
 * affect a result.
 */
package fenronor.pd.service;

import java.util.ArrayList;
import java.util.List;

public class ModeByTimeLocation {

	/**
	 * Table read by the outer decodeString: each string is built by adding consecutive entries, so
	 * changing one entry changes every string whose run covers it.
	 */
	private static final byte[] encodedBytes = new byte[] { 110, -55, 18, -62, 1, 1, -19, 22, 17, -21, -69, 29, -29, -11, 4, -8, -40, -11, 19, -55, 0, 0, -10, 68, -3, 24, -60, 3, -1, -49, -33, 22, 17, -21, -69, 29, 1, -1, -9};

	/**
	 * Read only in findMatch's miss message, where it is doubled to form a decoder key.
	 */
	private static int keySeed = 37;
	// counters updated by the string decoder and the matching loops
	private static int cursor = 0;
	private static int toggle = 1;

	/**
	 * Null until the first findMatch; after that it holds the matched row's text or the miss
	 * message, followed by ExceptionStr.
	 */
	public String DebugString = null;
	/**
	 * Empty unless the parsing constructor caught an exception; it is then appended to every
	 * DebugString.
	 */
	public String ExceptionStr = "";

	/**
	 * Timed rows, scanned in insertion order, so a later row overrides an earlier one.
	 */
	private List<StateRow> rows = new ArrayList<StateRow>();
	private List<StateRow> defaultRows = new ArrayList<StateRow>();

	/**
	 * In findMatch, the lat fields bound the day count, the lon fields bound the minute of day,
	 * and the x/y fields bound the two indexes.
	 */
	public class StateRow {

		private static int counterA = 0;
		private static int counterB = 1;
		private static final byte[] encodedBytes = new byte[] { 54, -20, 26, 98, -67, 8, 21, 9, 50, -67, 8, 3, 67, -74, 21, 6, 18, 53, 36, 10, 10, 20, -58, 13, -14, 73, 36, -57, 4, -1, 5, 70, -73, 9, 18, 57, 0, 10, 10};
		private static int seedValue = 185;

		int minX;
		int maxX;
		int minY;
		int maxY;
		double minLat;
		double maxLat;
		double maxLon;
		double minLon;
		long modeCode;
		String label;
		int firstValue;
		int secondValue;

		/**
		 * The parameter order places maxLon before maxLat and minLon last, while addRect passes
		 * minLon, maxLat, maxLon in those slots, so a row's maxLon holds the lower minute bound
		 * and its minLon the upper one.
		 */
		public StateRow(int minX, int maxX, int minY, int maxY, double minLat,
				double maxLon, double maxLat, double minLon, long mode,
				String label, int firstValue, int secondValue) {
			this.minX = minX;
			this.maxX = maxX;
			this.minY = minY;
			this.maxY = maxY;
			this.minLat = minLat;
			this.maxLat = maxLat;
			this.maxLon = maxLon;
			this.minLon = minLon;
			this.modeCode = mode;
			this.label = label;
			this.firstValue = firstValue;
			this.secondValue = secondValue;
		}

		@Override
		public String toString() {
			return decodeString((byte) -encodedBytes[24], (byte) encodedBytes[36], (byte) encodedBytes[19])
					+ this.minX
					+ decodeString((byte) encodedBytes[29], (byte) encodedBytes[5], (byte) encodedBytes[23])
					+ this.maxX
					+ decodeString((byte) encodedBytes[5], (byte) (encodedBytes[5] >>> 2), (byte) encodedBytes[36])
					+ this.minY
					+ decodeString((byte) encodedBytes[29], (byte) encodedBytes[5], (byte) encodedBytes[23])
					+ this.maxY
					+ decodeString((byte) (encodedBytes[6] + 1), (byte) encodedBytes[11], (byte) encodedBytes[36])
					+ this.label
					+ decodeString((byte) encodedBytes[29], (byte) encodedBytes[11], (byte) encodedBytes[36])
					+ this.modeCode
					+ decodeString((byte) (encodedBytes[2] + 1), (byte) encodedBytes[28], (byte) encodedBytes[36])
					+ this.firstValue
					+ decodeString((byte) encodedBytes[28], (byte) encodedBytes[28], (byte) encodedBytes[36])
					+ this.secondValue
					+ decodeString((byte) 31, (byte) encodedBytes[30], (byte) encodedBytes[36]);
		}

		/**
		 * Returns 9 - lengthKey chars: the first is valueKey + 32, and each next one is the
		 * previous value minus encodedBytes[offset] plus 10, with offset starting at offsetKey +
		 * 5. For example, lengthKey 7 gives two chars from one table entry. Inside StateRow this
		 * method shadows the outer one, and each byte becomes a char in 0–255.
		 */
		private static String decodeString(short offsetKey, byte lengthKey, byte valueKey) {
			int length = 9 - lengthKey;
			int offset = offsetKey + 4;
			byte[] target = encodedBytes;
			int data = valueKey + 32;
			byte[] desc = new byte[length];
			int count = 0;
			if (target == null) {
				counterB = (counterA + 5) % 128;
				data = -offset + length + 10;
			}
			while (true) {
				offset++;
				int next = count + 1;
				desc[count] = (byte) data;
				if (next == length) {
					return new String(desc, 0).intern();
				}
				data = -target[offset] + data + 10;
				count = next;
			}
		}

	}

	/**
	 * Null or empty input leaves both tables empty; the first parse failure stops parsing but
	 * keeps every row already added.
	 */
	public ModeByTimeLocation(String frlString) {
		try {
			if ((frlString != null) && (frlString.length() > 0)) {
				resetTables(); //reset internal states
				final String SEPARATOR = decodeString((byte) encodedBytes[20], (byte) (encodedBytes[20] | 0x4e), (byte) (encodedBytes[25] - 1));

				// String.split treats the separator as a regular expression.
				String[] statesStrings = frlString.split(SEPARATOR);
				// at least 5 rows are required
				if (statesStrings.length >= 5) {
					// With fewer than five records nothing is added and no error is recorded.
					for (int i = 0; i < statesStrings.length; i++) {
						String line = statesStrings[i];
						// Fields 0–3 are integer index bounds, 4 is the geofence, 5 the label, 7
						// the mode, and 9 and 10 the values returned through coordinates; a short
						// record throws and is caught below.
						String[] params = line.split(decodeString((byte) encodedBytes[20], (byte) (encodedBytes[20] | 28 + 29), (byte) (encodedBytes[25] - 1)));
						String geoFence = params[4];
						// The first corner gives the minimum lat/lon and the second the maximum.
						String[] coords = geoFence.split(decodeString((byte) encodedBytes[20], (byte) (encodedBytes[20] | 28 + 30), (byte) (encodedBytes[25] - 1)));
						String c0 = coords[0];
						double minLat = Double.valueOf(c0.split(decodeString((byte) encodedBytes[20], (byte) (encodedBytes[20] | 0x48), (byte) (encodedBytes[25] - 1)))[0]);
						double minLon = Double.valueOf(c0.split(decodeString((byte) encodedBytes[20], (byte) (encodedBytes[20] | 0x48), (byte) (encodedBytes[25] - 1)))[1]);
						String c1 = coords[1];
						double maxLat = Double.valueOf(c1.split(decodeString((byte) encodedBytes[20], (byte) (encodedBytes[20] | 0x48), (byte) (encodedBytes[25] - 1)))[0]);
						double maxLon = Double.valueOf(c1.split(decodeString((byte) encodedBytes[20], (byte) (encodedBytes[20] | 0x48), (byte) (encodedBytes[25] - 1)))[1]);
						// check default values
						if ((minLat != -1000) && (maxLat != -1000)) {
							String minX = params[0];
							String maxX = params[1];
							String minY = params[2];
							String maxY = params[3];

							// Integer.valueOf throws NumberFormatException on non-integer text;
							// the int mode widens to long.
							addRect(Integer.valueOf(minX),
									Integer.valueOf(maxX),
									Integer.valueOf(minY),
									Integer.valueOf(maxY),
									minLat,
									minLon,
									maxLat,
									maxLon,
									Integer.valueOf(params[7]).intValue(), // mode
									params[5], // label
									Integer.valueOf(params[9]),
									Integer.valueOf(params[10]));
						} else {
							String minX = params[0];
							String maxX = params[1];
							String minY = params[2];
							String maxY = params[3];

							// Default rows get zero lat/lon and a fixed decoded label instead of
							// field 5.
							addDefault(Integer.valueOf(minX),
									Integer.valueOf(maxX),
									Integer.valueOf(minY),
									Integer.valueOf(maxY),
									Integer.valueOf(params[7]).intValue(), // mode
									Integer.valueOf(params[9]),
									Integer.valueOf(params[10]));
						}
					}
				}
			}
		} catch (Exception re) {
			ExceptionStr = re.toString();
		}
	}

	/**
	 * Leaves both tables empty, so findMatch returns lastMode until rows are added.
	 */
	public ModeByTimeLocation() {
	}

	public void resetTables() {
		if (rows != null)
			rows.clear();
		if (defaultRows != null)
			defaultRows.clear();
	}

	/**
	 * Public, so rows can also be appended after parsing; these win over rows added earlier.
	 */
	public void addRect(int minX, int maxX, int minY, int maxY, double minLat, double minLon, double maxLat, double maxLon, long mode, String label, int firstValue, int secondValue) {
		StateRow row = new StateRow(minX, maxX, minY, maxY, minLat, minLon,
				maxLat, maxLon, mode, label, firstValue, secondValue);
		rows.add(row);
	}

	public void addDefault(int minX, int maxX, int minY, int maxY, long mode, int firstValue, int secondValue) {
		StateRow row = new StateRow(minX, maxX, minY, maxY, 0, 0, 0, 0, mode, decodeString((byte) encodedBytes[27], (byte) (encodedBytes[27] + 3), (byte) encodedBytes[20]), firstValue, secondValue);
		defaultRows.add(row);
	}

	// do the matching; the last matching row wins
	// return state matched - when failed, lastMode is returned

	long findMatch(double daysFromRunningStart, double dayMinutes, int latIndex, int lonIndex, long lastMode, int[] coordinates) {
		long stateResult = -1;
		for (int i = 0; i < rows.size(); i++) {
			// The cursor and toggle writes here and below feed no test and no result.
			cursor = (toggle + 57) % 128;
			StateRow row = rows.get(i);

			// search time
			if (!(daysFromRunningStart > row.minLat)) continue;
			if (!(daysFromRunningStart < row.maxLat)) continue;
			cursor = (toggle + 87) % 128;
			if (!(dayMinutes < row.minLon)) continue;
			if (!(dayMinutes > row.maxLon)) continue;

			// found time, now match indexes
			if (latIndex < row.minX) continue;
			if (latIndex > row.maxX) continue;
			if (lonIndex < row.minY) continue;
			if (lonIndex > row.maxY) continue;

			// found specific state, get data
			toggle = (cursor + 9) % 128;
			// There is no break, so every later matching row overwrites these outputs.
			stateResult = row.modeCode;
			coordinates[0] = row.firstValue;
			coordinates[1] = row.secondValue;
			DebugString = row.toString();
			if (toggle % 2 != 0) {
				toggle = (cursor + 83) % 128;
			}

		}

		// -1 is the sentinel for no match, so a row whose mode is -1 also leads to the default
		// search.
		if (stateResult == -1) {
			cursor = (toggle + 121) % 128;
			cursor = (toggle + 39) % 128;
			// Default rows are checked by indexes only, inclusive, and the last match again wins.
			for (int i = 0; i < defaultRows.size(); i++) {
				StateRow row = defaultRows.get(i);
				if (latIndex >= row.minX) {
					cursor = (toggle + 93) % 128;
					if (latIndex <= row.maxX) {
						if (lonIndex >= row.minY) {
							if (lonIndex <= row.maxY) {
								stateResult = row.modeCode;
								coordinates[0] = row.firstValue;
								coordinates[1] = row.secondValue;
								DebugString = row.toString();
								cursor = (toggle + 93) % 128;
							}
						}
					}

				}
				toggle = (cursor + 25) % 128;
			}
		}
		if (stateResult == -1) {
			// The miss message lists the query and both table sizes; lastMode is then returned
			// unchanged.
			DebugString = decodeString((byte) 7, (byte) (keySeed << 1), (byte) (encodedBytes[8] - 1))
					+ latIndex
					+ decodeString((byte) encodedBytes[14], (byte) encodedBytes[20], (byte) (encodedBytes[20] | 23))
					+ lonIndex
					+ decodeString((byte) encodedBytes[27], (byte) -encodedBytes[15], (byte) encodedBytes[18])
					+ daysFromRunningStart
					+ decodeString((byte) encodedBytes[27], (byte) -encodedBytes[15], (byte) -encodedBytes[38])
					+ dayMinutes
					+ decodeString((byte) 6, (byte) encodedBytes[20], (byte) (encodedBytes[20] | 6))
					+ rows.size()
					+ decodeString((byte) -encodedBytes[38], (byte) (encodedBytes[8] - 1), (byte) ((encodedBytes[8] - 1) << 1))
					+ defaultRows.size();
		} else {
			lastMode = stateResult;
		}
		DebugString += ExceptionStr;
		return lastMode;
	}

	/**
	 * Returns lastIndex + 1 chars: the first is 116 - valueKey, and each next one adds
	 * encodedBytes[index], with index starting at 36 - offsetKey and rising. lastIndex 0 reads no
	 * entry.
	 */
	private static String decodeString(short lastIndex, byte valueKey, short offsetKey) {
		byte[] array = encodedBytes;
		int index = 36 - offsetKey;
		int value = 116 - valueKey;
		int pos = -1;
		byte[] tmp = new byte[lastIndex + 1];
		if (array == null) {
			value = index + value;
			index++;
		}
		while (true) {
			pos++;
			tmp[pos] = (byte) value;
			if (pos == lastIndex) {
				return new String(tmp, 0).intern();
			}
			byte delta = array[index];
			toggle = (cursor + 31) % 128;
			value += delta;
			index++;
		}
	}

}
