package fenronor.pd.service.userstate;

import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserStateManager {

	private static byte[] decodeTable = null;
	private	static int decodeKey;

	/**
	 * These type constants are null. Passing one of them as a type finds no mTypeToInt entry and
	 * no JSON member.
	 */
	public static final String HOME = null;
	public static final String OFFICE = null;
	public static final String POINT_OF_INTEREST = null;
	public static final String USER_STATE_STATUS_UNCLASSIFIEDLOCATION = null;
	public static final String DRIVING = null;
	public static final String ASLEEP = null;
	/**
	 * This must match the number of entries in mTypeToInt and their index range 0 to 4, because
	 * UserStateConfigurations sizes its array from this value.
	 */
	public final static int USER_STATE_STATUS_ARRAY_SIZE = 5;
	/**
	 * Applied to every key that the configuration leaves out.
	 */
	public final static float DEFAULT_CONFIDANCE_LEVEL = 0.75f;
	public final static Map<String, Integer> mTypeToInt;

	private UserState userState;
	private UserStateConfigurations configurations;

	static {
		initDecodeTables();
	}
	
	/**
	 * This object is responsible for keeping the UserState and the UserStateConfigurations objects, as well as wrapping all the user state methods.
	 * 
	 * @param jsonString
	 *            - Resource String ,according to which the UserState object will be initialized.
	 * @param config
	 *            - Configurations String that contains all the necessary configurations for calculating the user state.
	 */
	public void initialize(String jsonString, String config) {
		// The user state and the configurations are always replaced together. Until this runs,
		// both fields are null and every wrapper method throws NullPointerException.
		UserStateManager userStateManager = this;
		// Initialize both the user state and configurations
		userStateManager.userState = new UserState(jsonString);
		userStateManager.configurations = new UserStateConfigurations();
		userStateManager.configurations.initialize(config);
	}

	/**
	 * Updates the user state configurations with the String resource provided
	 * 
	 * @param resource
	 *            - The string which is the basis to the implementation of the new configuration object
	 */
	public void updateConfigurations(String resource) {
		UserStateManager userStateManager = this;
		userStateManager.configurations.update(resource);
	}

	/**
	 * Sets the client time.
	 * 
	 * @param time
	 *            - The time that will be set.
	 */
	public void setClientTime(long time) {
		UserStateManager userStateManager = this;
		userStateManager.userState.setClientTime(time);
	}
	

	/**
	 * Sets the poi.
	 * @param poi - The POI to be set
	 * @param time - The time of the POI
	 */
	public void setPOI(String poi, float time) {
		UserStateManager userStateManager = this;
		userStateManager.userState.setPOI(poi, time);
	}
	
	
	public boolean isPoiEmpty() {
		UserStateManager userStateManager = this;
		return userStateManager.userState.isPoiEmpty();
	}

	public boolean isEqualsPOI(String poi, float expirationDistribution) {
		UserStateManager userStateManager = this;
		return userStateManager.userState.isEqualsPOI(poi, expirationDistribution);
	}

	/**
	 * Gets the current user state configuration.
	 * 
	 * @return The current configurations object in its String format.
	 */
	public String getUserStateConfigurations() {
		return configurations.getConfig();
	}

	/**
	 * Sets the value of the attribute of the given type.
	 * 
	 * @param type
	 *            - Type of the user state to be set (e.g. HOME).
	 * @param level
	 *            - Confidence level argument - How certain we are of being at the given type.
	 * @param time
	 *            - The time of the value update.
	 * @param locationType
	 *            - The classification type. <br>
	 *            The method calls its user state's method to be updated in the proper attribute
	 */
	public void setValue(String type, int level, float time, long locationType) {
		UserStateManager userStateManager = this;
		userStateManager.userState.setValue(type,level, time, locationType);
	}

	/**
	 * Sets the location value for the current user state.
	 * 
	 * @param location
	 *            - The location to be set.
	 */
	public void setLocation(Location location) {
		UserStateManager userStateManager = this;
		userStateManager.userState.setLocation(location);
	}
	
	/**
	 * Returns the current user state object as a String.
	 * @return The current user state object as a String.
	 */
	public String currentUserStateToString() {
		return this.userState.toString();
	}
	
	/**
	 * Returns the current user state object.
	 * @return The current user state object.
	 */
	public UserState getCurrentUserState(){
		// Hands back a copy built by the UserState copy constructor, so callers do not hold the
		// live field.
		return new UserState(this.userState);
	}

	/**
	 * Returns a partitial object of the current user state based on data type
	 * 
	 * @param type
	 *            - One of the types as defined by this class
	 * @return JSONObject represeting the curent user state of that type
	 */
	public JSONObject getUserStatePartitial(String type) {
		UserStateManager userStateManager = this;
		JSONObject data = userStateManager.userState.getData();
		// A null data object gives null here, the same result as a type with no entry.
		if (data == null) {
			return null;
		}
		return data.optJSONObject(type);
	}
	
	/**
	 * Returns the last time a change was made to the user state of type "type"
	 * @param type - A type as defined by this class
	 * @return Last time a change was made to the user state of type "type"
	 */
	public long getLastStatusChangeTimeByType(String type){
		return this.userState.getLastStatusChangeTimeByType(type);
	}

	/**
	 * Returns whether the user state has chages.
	 * 
	 * @param type
	 *            - User state type.
	 * @return Whether the user state has changed.
	 */
	public boolean isUserStateChanged(String type) {
		// Until the configurations are ready, no change is reported.
		if (!this.configurations.isReady()) {
			return false;
		}

		// The default is unused on success, because any failure of the lookup returns early.
		double confidanceLevel = 0.0f;

		try {
			// A missing type entry or a missing member makes the JSON lookup throw, and the method
			// then logs and returns false.
			confidanceLevel = this.userState.getData().getJSONObject(type).getDouble(decodeString((byte) (decodeKey & 0x3f), decodeTable[39], decodeTable[30]));
		} catch (JSONException e1) {
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
					decodeString((byte) (decodeTable[26] - 1), decodeTable[39], decodeTable[12]));
			return false;
		}

		// The threshold is inclusive. A stored level equal to the configured level counts as a
		// change.
		if (confidanceLevel >= this.configurations.getConfidenceLevelByType(type)) {
			return true;
		}
		
		return false;
	}
	
	public float getConfigLevelByType(String type) {
		if (!configurations.isReady()) {
			// Float.MAX_VALUE is returned before the configurations are ready, so no real
			// confidence level can reach it.
			return Float.MAX_VALUE;
		}

		return configurations.getConfidenceLevelByType(type);
	}
	

	// Decodes a string stored in decodeTable: each following character is the previous one plus the next table byte
	private static String decodeString (int start, int valueKey, int lengthKey){
		int index = start + 4;
		int value = valueKey + 65;
		byte[] decoded = new byte[21 - lengthKey];
		int position = 0;
		while (true) {
			// The loop returns right after the final slot is filled, so no table byte is read past
			// the last character.
			decoded[position++] = (byte) value;
			if (position == decoded.length) {
				return new String (decoded,0).intern();
			}
			value += decodeTable[index++];
		}
	}	
	private static void initDecodeTables(){
		decodeTable = new byte[]{77, 89, -101, -1, 39, -2, -8, -7, -11, 9, -11, 18, 0, -10, -3, 3, -4, -1, 8, 3, -12, -2, 19, -11, 6, -1, 50, -7, -7, 0, 11, 44, -1, -8, 3, -5, 1, 9, -11, 2, 46, -9, 13, -13, 5, -7, -1, -6, 23, 0, 3, -6, 2, 30, 13, 0, 1, 5, -84, 65, 2, 0, 2, 14, 0, -83, 84, -5, -79, 42, 9, -4, -1};
		decodeKey = 0xdb;
	}

	static {
		// Maps each type key to its slot in UserStateConfigurations.confidenceLevels. The five
		// values 0 to 4 must stay distinct and below USER_STATE_STATUS_ARRAY_SIZE.
		mTypeToInt = new HashMap<String, Integer>()
		{
			/** use serialVersionUID for interoperability. */
			private static final long serialVersionUID = 1L;

			private static final byte[] encodedKeys = new byte[]{34, -34, -13, 16, 21, -20, -26, 32, -25, -25, -18, -7, 28, -27, -5, -31, -13, -25, -19, -24, 5, -18, -15, -24, -16};

			private static int seed = 0x5c;

			// Decodes a string stored in encodedKeys: each following character adds the next table byte plus 18
			private static String decodeString (short start, short valueKey, short lengthKey){
				// index is advanced before each read, so the first byte used is at start + 5. The
				// length is lengthKey + 3.
				int index = start + 4;
				int value = 80 - valueKey;
				byte[] decoded = new byte[lengthKey + 3];
				int position = 0;
				while (true) {
					decoded[position++] = (byte) value;
					if (position == decoded.length) {
						return new String(decoded,0).intern();
					}
					index++;
					value = encodedKeys[index] + value + 18;
				}
			}
			{
				// Every argument is cast to byte first and then widened to short for the decoder.
				byte firstStart = (byte) -1;
				put(decodeString(firstStart, (byte) (firstStart & 8), (byte) 1), 0);
				byte secondStart = (byte) -encodedKeys[22];
				byte secondValueKey = (byte) (secondStart & 1);
				put(decodeString(secondStart, secondValueKey, (byte) (secondValueKey + 2)), 1);
				byte thirdStart = (byte) -encodedKeys[11];
				byte thirdValueKey = (byte) (thirdStart + 5);
				put(decodeString(thirdStart, thirdValueKey, (byte) (thirdValueKey & 0x17)), 2);
				byte fourthValueKey = (byte) -encodedKeys[22];
				put(decodeString((byte) 2, fourthValueKey, (byte) (fourthValueKey >>> 2)), 3);
				byte fifthStart = (byte) -encodedKeys[2];
				byte fifthKey = (byte) 0;
				put(decodeString(fifthStart, fifthKey, fifthKey), 4);
			}
		};
	}

}
