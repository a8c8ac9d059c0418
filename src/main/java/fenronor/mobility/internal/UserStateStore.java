/*
 * Persists user-state thresholds in private SharedPreferences and reads a serialized
 * PersistedUserState back from an app-private file. Each activity or location type keeps an enter
 * and an exit float under a per-kind prefix plus the enum ordinal, so load and save must build the
 * same prefixes. loadActivityConfig fills a new UserStateConfig with activities and then
 * locations, and the save methods write through one editor made in the constructor. loadState
 * never returns null, falling back to a fresh instance.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

/**
 * User state storage helper
 * 
 * 
 */
public final class UserStateStore {

	/**
	 * Used by loadState to resolve and open the state file.
	 */
	MobilityService service;
	private SharedPreferences prefs;
	/**
	 * Created once and shared by both save methods; each commit writes whatever has been staged on
	 * it.
	 */
	private SharedPreferences.Editor editor;

	public UserStateStore(MobilityService context) {
		this.service = context;
		prefs = context.getSharedPreferences(decodeString((byte) encodedBytes[14], (byte) encodedBytes[3],
				(byte) (encodedBytes[3] | 0x1d)), 0);
		editor = prefs.edit();
	}

	/**
	 * Load user state activity and location configuration and return the new instance object.
	 * Types for which configuration is not found will be absent from
	 * result
	 * 
	 * @return Loaded configuration
	 */
	public final UserStateConfig loadActivityConfig() {
		UserStateConfig config = new UserStateConfig();
		UserStateActivityType[] typeValues = UserStateActivityType.values();
		int value, sz = typeValues.length; 
		if(sz>0) for (int i=0;i<sz;) {
			final UserStateActivityType activityType = typeValues[i];
			value = activityType.ordinal();
			// Only the enter key is tested; a missing exit key makes getFloat return 0f, so such a
			// type loads with exit 0.
			if(prefs.contains(decodeString((byte) encodedBytes[3], (byte) -encodedBytes[38], (byte) -encodedBytes[45]) + String.valueOf(value))) {
				config.set(
					activityType,
					prefs.getFloat(decodeString((byte) encodedBytes[3], (byte) -encodedBytes[38], (byte) -encodedBytes[45]) + String.valueOf(value), 0f),
					prefs.getFloat(decodeString((byte) encodedBytes[3], (byte) encodedBytes[16], (byte) encodedBytes[3]) + String.valueOf(value), 0f));
			}
			i++;
		}		
		// Runs last so location thresholds are added to the same object the activity loop filled.
		loadLocationConfig(config);
		return config;
	}

	/**
	 * Load user state location configuration into the given object.
	 * Locations for which configuration is not found will be absent from
	 * result
	 * 
	 * @param config
	 *            Object used to store current user state configuration
	 * @return The given configuration
	 */
	private UserStateConfig loadLocationConfig(UserStateConfig config) {
		UserStateLocationType[] typeValues = UserStateLocationType.values();
		int value, sz = typeValues.length; 
		if(sz>0) for (int i=0;i<sz;) {
			UserStateLocationType locationType = typeValues[i];
			final UserStateLocationType t =  locationType;
			value = t.ordinal();
			// As with activities, only the enter key decides whether the type is loaded.
			if(prefs.contains(decodeString((byte) (encodedBytes[48] + 1), (byte) -encodedBytes[38], (byte) (encodedBytes[41] - 1)) + String.valueOf(value))) {
				float enterThreshold = prefs.getFloat(decodeString((byte) (encodedBytes[48] + 1), (byte) -encodedBytes[38], (byte) (encodedBytes[41] - 1)) + String.valueOf(value), 0f);
				float exitThreshold = prefs.getFloat(decodeString((byte) (encodedBytes[48] + 1), (byte) encodedBytes[16], (byte) (encodedBytes[16] | 0x38)) + String.valueOf(value), 0f);
				
				locationType = t;
				config.set(locationType, enterThreshold, exitThreshold);
			}
			i++;
		}
		return config;
	}

	/**
	 * Save user state activity configuration in preferences
	 * 
	 * @param value
	 *            User state configuration
	 */
	final void saveActivityConfig(UserStateConfig value) {

		for (Map.Entry<UserStateActivityType, ConfidenceLevelThresholds> p : value
				.getActivityConfig().entrySet()) {

			// Keys use the ordinal, so reordering or inserting enum constants makes stored values
			// load under a different type.
			int key = p.getKey().ordinal();

			editor.putFloat(decodeString((byte) encodedBytes[3], (byte) -encodedBytes[38], (byte) -encodedBytes[45]) + String.valueOf(key),
					p.getValue().getEnterConfidence());			
			
			editor.putFloat(decodeString((byte) encodedBytes[3], (byte) encodedBytes[16], (byte) encodedBytes[3]) + String.valueOf(key),
					p.getValue().getExitConfidence());

			// Commits inside the loop, writing each type's pair synchronously before the next; an
			// empty map writes nothing.
			editor.commit();
			
		}
	}

	/**
	 * Save user state location configuration in preferences
	 * 
	 * @param value
	 *            User state configuration
	 */
	final void saveLocationConfig(UserStateConfig value) {

		for (Map.Entry<UserStateLocationType, ConfidenceLevelThresholds> p : value
				.getLocationConfig().entrySet()) {

			int key = p.getKey().ordinal();
			

			// Uses the same location prefixes as loadLocationConfig, so a saved pair is found on
			// the next load.
			editor.putFloat( decodeString((byte) (encodedBytes[48] + 1), (byte) -encodedBytes[38], (byte) (encodedBytes[41] - 1)) + String.valueOf(key),
					p.getValue().getEnterConfidence());
			editor.putFloat(decodeString((byte) (encodedBytes[48] + 1), (byte) encodedBytes[16], (byte) (encodedBytes[16] | 0x38)) + String.valueOf(key),
					p.getValue().getExitConfidence());

			editor.commit();
		}
	}

	/**
	 * Return loaded user state from the storage. Note: when instance is not found in
	 * storage or cannot be read, creates a new instance.
	 * 
	 * @return User state
	 */
	@NonNull
	public final PersistedUserState loadState() {
		File file = service.getFileStreamPath( decodeString((byte) -encodedBytes[8], (byte) encodedBytes[2], (byte) (keyOffset | 0x21)));
		PersistedUserState result = null;
		
		// A missing file skips reading entirely and falls through to the fresh instance.
		if (file != null && file.exists()) {		
			FileInputStream inp = null;
			ObjectInputStream oinp = null; // throws IOException
			try {
				inp =  service.openFileInput( decodeString((byte) -encodedBytes[8], (byte) encodedBytes[2], (byte) (keyOffset | 0x21)));
										
				oinp = new ObjectInputStream(inp);
				// Any failure opening, deserializing or casting is caught and leaves result null.
				result = (PersistedUserState)oinp.readObject();
					
			} catch (Exception ex) {
				
			} finally {
				// Each close has its own try, so a failure closing the object stream still lets
				// the file stream close.
				try {
					if (oinp != null) {
						oinp.close();
					}
				} catch (IOException ex) {
				}
				try {
					if (inp != null) {
						inp.close();
					}
				} catch (IOException ex) {
				}
			}
		}

		// Ensure result exist
		if ( result == null) {
			result = new PersistedUserState();
		}

		return result;
	}
	
	/**
	 * Output length is 18 - numToRemove and the first byte is 65 + startIndex. The index starts at
	 * 65 - charToSubtract and is raised before use, so entries are read from 66 - charToSubtract
	 * onward. Each later byte is the previous plus that entry minus 9, wrapped to a byte;
	 * numToRemove 15 gives 3 bytes from two entries.
	 */
	static String decodeString(short startIndex, byte numToRemove, byte charToSubtract) {
		byte value;

		byte[] bytesOut = new byte[18 - numToRemove];
		value = (byte) (65 + startIndex);
		int i = 65 - charToSubtract, k = 0;
		while (true) {
			i++;
			bytesOut[k] = (byte) value;
			if (++k == bytesOut.length)
				break;

			value = (byte) (value + encodedBytes[i] - 9);

		}
		// Interning means repeated calls with equal arguments return the same String instance.
		return new String(bytesOut, 0).intern();
	}

	static final byte encodedBytes[] = new byte[] { 97, -60, 7, 0, 44, -3, 7,
			28, -2, 15, 8, -32, 60, -6, 20, 59, 6, 9, -4, 18, 15, -61, 61, 16,
			14, 44, -3, 7, 28, -2, 15, 8, -32, 50, 15, -6, 22, 39, -5, 22, -22,
			42, -10, 28, -6, -12, 43, -4, 10, 22, -60, 61, 16, 14, 43, 26, -2,
			22, -4, 20, 14, -43, 50, 15, -6, 22, 43, 26, -2, 22, -4, 20, 14,
			-43, 60, -6, 20 };

	/**
	 * ORed with 0x21 when loadState builds the state file name.
	 */
	static int keyOffset = 0x12;
}
