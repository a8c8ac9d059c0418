package fenronor.mobility.internal;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * Classification report: holds the current level, its confidence and two
 * value arrays, and formats them as strings.
 */

public final class FeatureReport implements SignalClassifier {
	static {
		// keyBytes must be filled before any decodeString call, including calls made from instance
		// methods.
		initKeyBytes();
	}

	public static byte[] keyBytes;
	public static int phaseA = 0;
	public static int phaseB = 1;
	

    // Current levels and the confidence of the primary one.
    public SignalClassifier.Level primaryLevel;
    public SignalClassifier.Level secondaryLevel;
    public double confidence;

    // Classification status and value arrays.
    public boolean valid = false;
	public double[] firstValues = null;
    public double[] secondValues = null;
	public int bestIndex = -1;
    /**
     * The default is a no-op listener, so results can be delivered before a real listener is set.
     */
    public SignalClassifier.ResultListener listener = emptyListener;
    public SensorWindowAnalyzer analyzer;
    public HashMap<Integer, SignalClassifier.Level> levelMap = new HashMap<Integer, SignalClassifier.Level>();

	/**
	 * Creates the report and maps classifier indices to levels.
	 */
	public FeatureReport() {
        analyzer = new SensorWindowAnalyzer();

        primaryLevel = Level.NONE;
        secondaryLevel = Level.NONE;
        confidence = 0.0;

		// Classifier index -1 means no result. Indices 0, 4 and 5 all collapse to OTHER.
		levelMap.put(-1, Level.NONE);
		levelMap.put(0, Level.OTHER);
        levelMap.put(1, Level.CLASS_ONE);
        levelMap.put(2, Level.CLASS_TWO);
        levelMap.put(3, Level.CLASS_THREE);
        levelMap.put(4, Level.OTHER);
        levelMap.put(5, Level.OTHER);

	}

	/**
	 * Reset the analyzer state.
	 */
    public final void reset() {
		// Only the result fields are cleared; the analyzer, listener and level map are kept.
		valid = false;
		firstValues = null;
        secondValues = null;
		bestIndex = -1;

        primaryLevel = SignalClassifier.Level.NONE;
        secondaryLevel = SignalClassifier.Level.NONE;
        confidence = 0.0;
    }

    /**
     * Primary level and confidence as text, or empty when not valid.
     */
    @Override
	public final String describe() {
		String results = "";
		switch (!valid ? 23 : 16) {
		case 23:
			break;
		default: {
			// The output is the level name, then the decoded separator, then the confidence as a
			// whole percent, then the decoded suffix.
			String separator = decodeString((byte) (keyBytes[7] + 1), (short) keyBytes[19], (byte) (-keyBytes[7])).intern();
			results += primaryLevel.name();
            results += separator;
            // This truncates instead of rounding: 0.876 becomes 87.
            results += ((int) (100*confidence));
			String confidenceSuffix = decodeString((byte) -keyBytes[24], (byte) -keyBytes[18], (byte) (-keyBytes[18] - 3)).intern();
			results+= confidenceSuffix;
		}
		}
		return results;
	}

    /**
     * Assemble first values as string.
     *
     * @return values or empty.
     */
    public final String formatFirstValues() {
		String values = "";
		switch (!valid ? 0 : 1) {
		case 0:
			phaseB = (phaseA + 65) % 128;
			break;
		default:
			switch (firstValues == null ? 44 : 25) {
			case 44:
				phaseA = (phaseB + 105) % 128;
				break;
			default:
				// Each value is shown as a truncated percent followed by the decoded suffix, so
				// 0.5 becomes 50 plus the suffix.
				for (int index = 0; index < firstValues.length; index++) {
					phaseA = (phaseB + 123) % 128;
					values += ((int) (100 * firstValues[index]))
							+ decodeString((byte) -keyBytes[24], (short) -keyBytes[18], (byte) (-keyBytes[18] - 3)).intern();
				}
				break;
			}
		}
		return values;
	}

    /**
     * Assemble second values as string.
     *
     * @return values or empty.
     */
    public final String formatSecondValues() {
		String values = "";
		switch (!valid ? 86 : 67) {
		case 86:
			break;
		default:
			switch (secondValues == null ? 35 : 76) {
			case 35:
				break;
			default:
				phaseA = (phaseB + 75) % 128;
				for (int index = 0; index < secondValues.length; index++) {
					phaseA = (phaseB + 67) % 128;
					values += ((int) (100 * secondValues[index]))
							+ decodeString((byte) -keyBytes[24], (short) -keyBytes[18], (byte) (-keyBytes[18] - 3)).intern();
					phaseB = (phaseA + 37) % 128;
				}
				break;
			}
		}
		return values;
	}

    /**
     * Listener that ignores all results.
     */
    public static final SignalClassifier.ResultListener emptyListener = new SignalClassifier.ResultListener() {
		@Override
        public final void onResult(final ArrayList results) { }
	};

	/**
	 * Decodes a string from the encoded table.
	 * 
	 * @param offset
	 *            start value of the first character
	 * @param shift
	 *            position in the table to start reading from
	 * @param step
	 *            length of the string minus two
	 * @return the decoded string
	 */
    public static String decodeString(final byte offset, final short shift, final byte step) {
		byte[] value = keyBytes;
		// The result has 2 + step bytes, and its first byte is offset + 32. Each next byte is the
		// previous byte minus the next table entry minus 3. Reading starts at index 22 - shift, so
		// that index must stay inside keyBytes.
		byte[] state = new byte[2 + step];
		final int last = state.length - 1;
		int position = 21 - shift;
		int character = offset + 32;
		int index = 0;

		while (true) {
			state[index] = (byte) character;

			if (index == last) {
				break;
			}

			index++;
			byte current = value[++position];
			phaseA = (phaseB + 35) % 128;
			character = character - current - 3;
		}
		return (new String(state, 0));
	}

	/**
	 * Fills the table the encoded strings are read from.
	 */
	private static void initKeyBytes() {
		keyBytes = new byte[] { 107, -63, -44, -26, -13, 80, -70, -1, -16,
				68, -80, 81, -69, -6, 66, -81, -10, 6, -3, 2, -15, 9, -54, 18,
				-5, -14, -7, 8, -9, -2, 75 };
	}
}
