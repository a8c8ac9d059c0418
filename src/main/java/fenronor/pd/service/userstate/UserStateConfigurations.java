/*
 * Holds one confidence threshold per user-state type, read from a JSON configuration string.
 * initialize sizes the threshold array from UserStateManager and calls update. update parses the
 * string, fills in any of the five keys that are missing with
 * UserStateManager.DEFAULT_CONFIDANCE_LEVEL, and copies each key's number into the array slot that
 * UserStateManager.mTypeToInt assigns it. getConfidenceLevelByType reads a threshold back through
 * the same mapping. Keys and log texts are built by decodeString from the static byte table.
 */
package fenronor.pd.service.userstate;

import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains all the configurations required for calculating the user state.
 * <br>
 * All of the method are not thread-safe and require the caller to lock.
 */
public class UserStateConfigurations {

	/**
	 * Set by every update call, whether or not parsing succeeded.
	 */
	private boolean		ready		= false;
	/**
	 * Indexed by the values in mTypeToInt. A slot stays 0 if its key could not be read.
	 */
	private float[]	confidenceLevels;
	private JSONObject config;

	public UserStateConfigurations() {}

	/**
	 * Initializes the instance of UserStateConfigurations.
	 * 
	 * @param config
	 *            - String map that contains all necessary configurations.
	 */
	public void initialize(String config) {
		// Must run before update, because readConfidenceLevels writes into this array.
		this.confidenceLevels = new float[UserStateManager.USER_STATE_STATUS_ARRAY_SIZE];
		update(config);
	}

	public void update(String configuration) {
		try {
			// If parsing throws, this assignment is skipped, so the previous object is kept. On a
			// first call with bad input, config is still null and applyDefaults replaces it.
			this.config = new JSONObject(configuration);
		} catch (JSONException e) {
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
					decodeString((byte) (keySeed | 0x2d), encodedStrings[14], encodedStrings[94]));
			// A parse failure still marks the instance ready, because defaults or the previous
			// values remain usable.
			this.ready = true;
			// In case of an exception hardcode defaults
			applyDefaults();
			readConfidenceLevels();
			return;
		}

		this.ready = true;
		// Defaults are filled first so that every getDouble call in readConfidenceLevels finds its
		// key.
		applyDefaults();
		readConfidenceLevels();
	}
	
	
	private void readConfidenceLevels(){
		try {
			// Each line uses the same decoded key twice: once to pick the array slot through
			// mTypeToInt and once to name the JSON field. A JSONException, such as a non-numeric
			// value, skips the remaining lines but keeps the slots already written.
			confidenceLevels[UserStateManager.mTypeToInt.get(decodeString((byte) -encodedStrings[99], 35, encodedStrings[24]))] = (float) config.getDouble(decodeString((byte) -encodedStrings[99], 35, encodedStrings[24]));
			confidenceLevels[UserStateManager.mTypeToInt.get(decodeString((byte) (keySeed | 0x4d), 33, encodedStrings[19]))] = (float) config.getDouble(decodeString((byte) (keySeed | 0x4d), 33, encodedStrings[19]));
			confidenceLevels[UserStateManager.mTypeToInt.get(decodeString((byte) (keySeed | 0x45), 32, encodedStrings[75]))] = (float) config.getDouble(decodeString((byte) (keySeed | 0x45), 32, encodedStrings[75]));
			confidenceLevels[UserStateManager.mTypeToInt.get(decodeString((byte) -encodedStrings[3], 33, encodedStrings[11]))] = (float) config.getDouble(decodeString((byte) -encodedStrings[3], 33, encodedStrings[11]));
			confidenceLevels[UserStateManager.mTypeToInt.get(decodeString((byte) 93, (byte) (keySeed << 1), encodedStrings[6]))] = (float) config.getDouble(decodeString((byte) 93, (byte) (keySeed << 1), encodedStrings[6]));
		} catch (JSONException e) {
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
					decodeString(encodedStrings[6], encodedStrings[11], encodedStrings[94]));
		}
	}

	public float getConfidenceLevelByType (String type){
		// type must be one of the keys in mTypeToInt.
		int index = UserStateManager.mTypeToInt.get(type);
		return confidenceLevels[index];
	}
	
	
	
	/**
	 * Gets the current active configurations object.
	 * 
	 * @return The current configurations object in its String format.
	 */
	public String getConfig() {
		// The result includes any defaults that applyDefaults inserted.
		return config.toString();
	}

	/**
	 * Returns whether the UserStateConfigurations object in ready for use
	 * 
	 * @return Whether the UserStateConfigurations object in ready for use
	 */
	public boolean isReady() {
		return this.ready;
	}

	private void applyDefaults() {
		// config is null only when no parse has succeeded yet.
		if (config == null) {
			config = createDefaultConfig();
			return;
		}

		try {
			
			// Values already present are kept. Only absent keys receive the default level, 0.75f.
			if (!config.has(decodeString((byte) -encodedStrings[99], 35, encodedStrings[24]))) {
				config.put(decodeString((byte) -encodedStrings[99], 35, encodedStrings[24]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			}

			if (!config.has(decodeString((byte) (keySeed | 0x4d), 33, encodedStrings[19]))) {
				config.put(decodeString((byte) (keySeed | 0x4d), 33, encodedStrings[19]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			}

			if (!config.has(decodeString((byte) (keySeed | 0x45), 32, encodedStrings[75]))) {
				config.put(decodeString((byte) (keySeed | 0x45), 32, encodedStrings[75]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			}

			if (!config.has(decodeString((byte) -encodedStrings[3], 33, encodedStrings[11]))) {
				config.put(decodeString((byte) -encodedStrings[3], 33, encodedStrings[11]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			}
			
			if (!config.has(decodeString((byte) 93, (byte) (keySeed << 1), encodedStrings[6]))) {
				config.put(decodeString((byte) 93, (byte) (keySeed << 1), encodedStrings[6]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			}

		} catch (JSONException e) {
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
					decodeString((byte) (keySeed | 0xd), encodedStrings[98], encodedStrings[94]));
		}
	}

	/**
	 * Creates a default configuration object.
	 */
	private JSONObject createDefaultConfig() {
		// Puts the same five keys that applyDefaults checks.
		JSONObject config;
		config = new JSONObject();
		try {
			config.put(decodeString((byte) -encodedStrings[99], 35, encodedStrings[24]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			config.put(decodeString((byte) (keySeed | 0x4d), 33, encodedStrings[19]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			config.put(decodeString((byte) (keySeed | 0x45), 32, encodedStrings[75]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			config.put(decodeString((byte) -encodedStrings[3], 33, encodedStrings[11]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
			config.put(decodeString((byte) 93, (byte) (keySeed << 1), encodedStrings[6]), UserStateManager.DEFAULT_CONFIDANCE_LEVEL);
		} catch (JSONException e) {
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
					decodeString((byte) 100, encodedStrings[6], encodedStrings[94]));
			return config;
		}
		return config;
	}
	

	/**
	 * A single table shared by every decodeString call. Each call selects its run of bytes through
	 * its start offset.
	 */
	private static final byte[] encodedStrings = new byte[]{41, -108, -90, -26, -30, -13, 0, -1, -5, 84, -80, 15, -17, -1, 14, 69, -42, -9, 4, 1, 46, -67, -12, 1, 8, -3, 2, -39, 2, 8, -50, 7, 7, 0, -11, -30, -13, 0, -1, -5, 84, -67, -12, 2, -3, 4, 7, -15, 15, 69, -85, 2, 14, -13, 82, -83, -1, 19, -19, 15, 69, -67, -12, 1, 8, -3, 2, -30, -13, 0, -1, -5, 84, -85, 5, 12, 3, -19, 15, 69, -42, -9, 4, 1, 46, -67, -12, 1, 8, -3, 2, -46, 9, -13, 13, -5, 7, 1, 6, -23, 0, -3, 6, -2, -30, -13, 0, -1, -5, 84, -67, -15, 13, 4, -19, 15, 69, -68, -1, -1, 5, -20, 9, -8, 84, -85, 2, 14, -13, 82, -83, -1, 19, -19, 15, 69, -67, -12, 1, 8, -3, 2};

	/**
	 * Mixed into several decodeString arguments, so changing it changes which strings are
	 * produced.
	 */
	private static int keySeed = 0x12;

	// Decodes a string stored in encodedStrings: each following character is the previous one minus the next table byte
	private static String decodeString (short start, int lengthKey, short valueKey){
		// Reading starts four bytes past start. The first character comes from valueKey, not from
		// the table.
		int index = start + 4;
		int value = 80 - valueKey;
		// The length is 39 minus lengthKey. For example, 35 gives 4 characters, 33 gives 6, and 32
		// gives 7.
		byte[] decoded = new byte[39 - lengthKey];
		int last = decoded.length - 1;
		for (int position = 0; ; position++) {
			decoded[position] = (byte) value;
			if (position == last) {
				break;
			}
			value -= encodedStrings[index++];
		}
		// This String constructor uses 0 as the high byte, so each byte maps to a character from 0
		// to 255. intern returns the shared instance for equal strings.
		return new String (decoded,0).intern();
	}
}
