/*
 * Keeps a set of numeric and boolean state values in one java.util.Properties object and turns
 * that object into text and back. Each getter and setter pair builds its property name by calling
 * decode with fixed arguments, so a value is stored and found under the same name only while both
 * calls pass identical arguments. Values are written with the wrapper types' toString and read
 * back with the matching valueOf, usually with a decoded default string passed to getProperty.
 * saveToString serialises the properties with Properties.store, and loadFromString reads such text
 * back with Properties.load. decode rebuilds each name, default and charset name as a running sum
 * over bytes of the static table.
 */
package fenronor.pd.service.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * Holds state values as properties and converts them to and from a string.
 * Every getter and setter reads or writes one property whose key is decoded at runtime.
 */
public class PreferenceData {
	
/**
 * Holds every value as a string keyed by a decoded name; the getters and setters, loadFromString
 * and saveToString all read or write this one instance.
 */
Properties p;

	long totalTime = 0L;
	long currentTime = 0L;
	long numOfRuns = 0L;
	
	/**
	 * Starts empty, so a getter that passes no default to getProperty throws until its property is
	 * set or loaded.
	 */
	public PreferenceData(){
		p = new Properties();
		
	}
	
	/**
	 * No default is passed here, so a missing property makes getProperty return null and
	 * Long.valueOf throws NumberFormatException.
	 */
	public long getDataLastActivityTime(){
		return Long.valueOf(p.getProperty(decode((short) 373, (byte) key[142], (byte) key[5])));
	}
	
	/**
	 * The decode arguments must match the getter's exactly; if one side changes, the setter writes
	 * under a name the getter never reads.
	 */
	public void setDataLastActivityTime(long v){
		
		p.setProperty(decode((short) 373, (byte) key[142], (byte) key[5]),Long.toString(v));
		
	}
	
	/**
	 * Like the last-activity getter, this passes no default and throws NumberFormatException while
	 * the property is absent.
	 */
	public long getDataEllapsedTime(){
		return Long.valueOf(p.getProperty(decode((short) 131, (byte) key[142], (byte) key[43])));
	}
	
	public void setDataEllapsedTime(long v){
		
		p.setProperty(decode((short) 131, (byte) key[142], (byte) key[43]),Long.toString(v));
		
	}
	
	public int getDataStateVarsAlgorithmState(){
		// The name's table offset is computed from baseIndex, so changing baseIndex shifts which
		// table bytes this name and the one built from baseIndex - 2 are read from; the default
		// string comes from a decode call shared by many getters and is parsed like a stored
		// value.
		return Integer.valueOf(p.getProperty(decode((short) (baseIndex | 0x16a), (byte) key[142], (byte) key[96]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsAlgorithmState(int v){
		
		p.setProperty(decode((short) (baseIndex | 0x16a), (byte) key[142], (byte) key[96]),Integer.toString(v));
		
	}
	
	public int getDataStateVarsLastAlgorithmState(){
		return Integer.valueOf(p.getProperty(decode((short) 235, (byte) key[142], (byte) key[21]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsLastAlgorithmState(int v){
		
		p.setProperty(decode((short) 235, (byte) key[142], (byte) key[21]),Integer.toString(v));
		
	}
	
	/**
	 * A default only replaces a missing property; a stored string that Double.valueOf cannot parse
	 * still throws NumberFormatException.
	 */
	public double getDataStateVarsParkingSpotLat(){
		return Double.valueOf(p.getProperty(decode((short) 105, (byte) key[142], (byte) key[96]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsParkingSpotLat(double v){
		
		p.setProperty(decode((short) 105, (byte) key[142], (byte) key[96]),Double.toString(v));
		
	}
	
	public double getDataStateVarsParkingSpotLong(){
		return Double.valueOf(p.getProperty(decode((short) 591, (byte) key[142], (byte) key[8]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsParkingSpotLong(double v){
		
		p.setProperty(decode((short) 591, (byte) key[142], (byte) key[8]),Double.toString(v));
		
	}
	
	public long getDataStateVarsTotalOnTime(){
		// Here the offset itself is read from the byte table, so editing that table entry moves
		// the name as well as changing characters.
		return Long.valueOf(p.getProperty(decode((short) key[24], (byte) key[142], (byte) key[3]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsTotalOnTime(long v){
		p.setProperty(decode((short) key[24], (byte) key[142], (byte) key[3]),Long.toString(v));
	}
	
	public long getDataStateVarsTotalGpsTime(){
		return Long.valueOf(p.getProperty(decode((short) 194, (byte) key[142], (byte) key[188]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsTotalGpsTime(long v){
		p.setProperty(decode((short) 194, (byte) key[142], (byte) key[188]),Long.toString(v));
	}
	
	public long getDataStateVarsParkingTime(){
		return Long.valueOf(p.getProperty(decode((short) key[170], (byte) key[142], (byte) key[3]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsParkingTime(long v){
		p.setProperty(decode((short) key[170], (byte) key[142], (byte) key[3]),Long.toString(v));
	}
	
	public int getDataStateVarsParkingStored(){
		return Integer.valueOf(p.getProperty(decode((short) 314, (byte) key[142], (byte) key[1]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsParkingStored(int v){
		
		p.setProperty(decode((short) 314, (byte) key[142], (byte) key[1]),Integer.toString(v));
		
	}
	
	public int getDataStateVarsMaxDistanceFromCar(){
		return Integer.valueOf(p.getProperty(decode((short) 450, (byte) key[142], (byte) key[21]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsMaxDistanceFromCar(int v){
		
		p.setProperty(decode((short) 450, (byte) key[142], (byte) key[21]),Integer.toString(v));
		
	}
	
	public long getDataStateVarsTimeSinceMaybeParked(){
		return Long.valueOf(p.getProperty(decode((short) 559, (byte) key[142], (byte) key[44]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsTimeSinceMaybeParked(long v){
		
		p.setProperty(decode((short) 559, (byte) key[142], (byte) key[44]),Long.toString(v));
		
	}
	
	/**
	 * Boolean.valueOf gives true only for the text "true" in any letter case and false for
	 * anything else, so unlike the numeric getters this one never throws on bad stored text.
	 */
	public boolean getDataStateVarsWalkingWasDetected(){
		return Boolean.valueOf(p.getProperty(decode((short) 480, (byte) key[142], (byte) key[21]),
				decode((short) (baseIndex | 0x103), (byte) key[3], (byte) -key[235])));
	}
	
	public void setDataStateVarsWalkingWasDetected(boolean v){
		
		p.setProperty(decode((short) 480, (byte) key[142], (byte) key[21]),Boolean.toString(v));
		
	}
	
	public int getDataStateVarsBeforeFDrvTomeOut(){
		// The name and the default's start value are built first; the default's start is derived
		// from the same table byte by OR-ing in 0x43, and its length base is one less than a table
		// byte.
		String name = decode((short) (baseIndex - 2), (byte) key[142], (byte) key[413]);
		short defaultStart = (short) key[12];
		return Integer.valueOf(p.getProperty(name, decode(defaultStart, (byte) (defaultStart | 0x43), (byte) (key[95] - 1))));
	}
	
	public void setDataStateVarsBeforeFDrvTomeOut(int v){
		
		p.setProperty(decode((short) (baseIndex - 2), (byte) key[142], (byte) key[413]),Integer.toString(v));
		
	}
	
	public int getDataStateVarsApproachingReportedCtr(){
		String name = decode((short) 339, (byte) key[142], (byte) key[101]);
		short defaultStart = (short) key[12];
		return Integer.valueOf(p.getProperty(name, decode(defaultStart, (byte) (defaultStart | 0x43), (byte) (key[95] - 1))));
	}
	
	public void setDataStateVarsApproachingReportedCtr(int v){
		
		p.setProperty(decode((short) 339, (byte) key[142], (byte) key[101]),Integer.toString(v));
		
	}
	
	public int getDataStateVarsLastKnownDistanceFromCar(){
		return Integer.valueOf(p.getProperty(decode((short) 69, (byte) key[142], (byte) key[12]),
				decode((short) key[7], (byte) 70, (byte) -key[235])));
	}
	
	public void setDataStateVarsLastKnownDistanceFromCar(int v){
		
		p.setProperty(decode((short) 69, (byte) key[142], (byte) key[12]),Integer.toString(v));
		
	}
	
	/**
	 * Passes no default to getProperty, so it throws NumberFormatException until the value has
	 * been set or loaded.
	 */
	public int getDataStateVarsMinimalDistanceFromCar(){
		return Integer.valueOf(p.getProperty(decode((short) 280, (byte) key[142], (byte) key[101])));
	}
	
	public void setDataStateVarsMinimalDistanceFromCar(int v){
		
		p.setProperty(decode((short) 280, (byte) key[142], (byte) key[101]),Integer.toString(v));
		
	}
	
	public float getPowerConsamptionsMin(){
		// The power, standby and Bluetooth getters share a different decoded default from the
		// state-variable getters.
		return Float.valueOf(p.getProperty(decode((short) 175, (byte) key[143], (byte) key[5]),
				decode((short) 430, (byte) 70, (byte) key[90])));
	}
	
	public void setPowerConsamptionsMin(float v){
		
		p.setProperty(decode((short) 175, (byte) key[143], (byte) key[5]),Float.toString(v));
		
	}
	
	public float getPowerConsamptionsMax(){
		return Float.valueOf(p.getProperty(decode((short) 411, (byte) key[143], (byte) key[5]),
				decode((short) 430, (byte) 70, (byte) key[90])));
	}
	
	public void setPowerConsamptionsMax(float v){
		
		p.setProperty(decode((short) 411, (byte) key[143], (byte) key[5]),Float.toString(v));
		
	}
	
	public int getAccWorkInStandby(){
		return Integer.valueOf(p.getProperty(decode((short) 392, (byte) key[87], (byte) key[43]),
				decode((short) 430, (byte) 70, (byte) key[90])));
	}
	
	public void setAccWorkInStandby(int v){
		
		p.setProperty(decode((short) 392, (byte) key[87], (byte) key[43]),Integer.toString(v));
		
	}
	
	public int getCarBlueToothPresents(){
		// The start argument is a negated table byte, so its sign is flipped before decode
		// subtracts it from 115.
		return Integer.valueOf(p.getProperty(decode((short) key[12], (byte) -key[9], (byte) key[5]),
				decode((short) 430, (byte) 70, (byte) key[90])));
	}
	
	public void setCarBlueToothPresents(int v){
		
		p.setProperty(decode((short) key[12], (byte) -key[9], (byte) key[5]),Integer.toString(v));
		
	}
	
	public float getPowerConsamptionsAverage(){
		return Float.valueOf(p.getProperty(decode((short) 536, (byte) key[143], (byte) key[3]),
				decode((short) 430, (byte) 70, (byte) key[90])));
	}
	
	public void setPowerConsamptionsAverage(float v){
		
		p.setProperty(decode((short) 536, (byte) key[143], (byte) key[3]),Float.toString(v));
		
	}
	
	public long getServiceTotalTime(){
		// The service getters each build their default string with the same expression used by the
		// two counter getters above.
		String name = decode((short) 265, (byte) key[12], (byte) key[43]);
		short defaultStart = (short) key[12];
		return Long.valueOf(p.getProperty(name, decode(defaultStart, (byte) (defaultStart | 0x43), (byte) (key[95] - 1))));
	}
	
	public void setServiceTotalTime(long v){
		
		p.setProperty(decode((short) 265, (byte) key[12], (byte) key[43]),Long.toString(v));
		
	}
	
	public long getServiceCurrentTime(){
		String name = decode((short) 218, (byte) key[12], (byte) key[24]);
		short defaultStart = (short) key[12];
		return Long.valueOf(p.getProperty(name, decode(defaultStart, (byte) (defaultStart | 0x43), (byte) (key[95] - 1))));
	}
	
	public void setServiceCurrentTime(long v){
		
		p.setProperty(decode((short) 218, (byte) key[12], (byte) key[24]),Long.toString(v));
		
	}
	
	public long getServiceNumOfRuns(){
		String name = decode((short) 435, (byte) key[12], (byte) key[43]);
		short defaultStart = (short) key[12];
		return Long.valueOf(p.getProperty(name, decode(defaultStart, (byte) (defaultStart | 0x43), (byte) (key[95] - 1))));
	}
	
	public void setServiceNumOfRuns(long v){
		
		p.setProperty(decode((short) 435, (byte) key[12], (byte) key[43]),Long.toString(v));
		
	}
	
	
	/**
	 * 
	 * @param s
	 * loads the properties from the given string
	 */
	public void loadFromString( String s ){
		try {
			// The string is encoded with a decoded charset name, and Properties.load(InputStream)
			// then reads those bytes as ISO 8859-1 with backslash escapes. Loaded entries are
			// added to or overwrite existing ones without clearing the rest. A null argument
			// throws NullPointerException, and encoding or I/O errors are ignored, leaving the
			// properties as they were or partly loaded.
			p.load(new ByteArrayInputStream(s.getBytes(decode((short) 431, (byte) key[107], (byte) -key[235]))));
		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
			
		}
		
	}
	
	/**
	 * 
	 * @return string that this class represent
	 */
	public String saveToString(){
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			// An empty comment is still non-null, so store writes a bare comment line and a
			// timestamp comment before the entries, which load skips.
			p.store(outStream, "");
			// Uses the same decoded charset name as loadFromString, so the text it returns can be
			// read back there.
			return outStream.toString(decode((short) 431, (byte) key[107], (byte) -key[235]));
		} catch (UnsupportedEncodingException e) {
			
		} catch (IOException e) {
			
		}
		// Reached only when an exception was caught, so callers get an empty string instead of an
		// error.
		return "";
	}

	// Encoded string table read by decode()
	private static final byte[] key = {5, 11, -93, 13, -2, 17, -48, 42, 9, -16, -17, 27, 0, 5, -12, -24, 34, -13, 14,
			-14, 9, 6, -1, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -31, 27, 5, -19, 11, -29, 31, -26, 21, 4,
			-8, 4, -1, 0, 0, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -35, 17, 17, -7, -2, 5, -7, -19, 21, 4,
			-8, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -39, 21, 18, 1, -41, 35, 1, 8, -9, -42, 37, 10, 1,
			-19, 13, -11, 2, -31, 44, -3, -2, -42, 30, 17, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -35, 17,
			17, -7, -2, 5, -7, -20, 29, -1, 5, -40, 21, 19, -3, 19, -19, -28, 39, 0, -11, 15, 3, -14, -1, -16, 21, 4,
			-8, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -49, 35, 1, 9, 3, -13, -31, -2, 46, 4, -34, 27, -2,
			-8, -22, 38, -1, -1, 8, -18, 13, -47, 44, -1, 5, -18, 12, 3, 4, -11, 6, -1, 5, -38, 28, 5, -3, 19, -19, -14,
			33, -19, 19, -15, -15, 11, 17, 1, -31, 27, 5, -19, 11, -37, 41, 3, -31, 21, 4, -8, -14, 13, 4, -13, -6, 2,
			-34, 50, -3, 0, -13, 9, 6, -32, 21, 4, -8, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -39, 21, 18,
			1, -51, 43, -5, 8, 3, -9, 11, -12, 5, -26, 33, -19, 19, -15, -14, 13, 4, -13, -6, 2, -17, 27, 5, -19, 11,
			-24, 21, 4, -8, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -38, 28, 5, -5, 4, -12, 11, -40, 37, 10,
			1, -19, 13, -11, 2, -31, 44, -3, -2, -42, 30, 17, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -35,
			17, 17, -7, -2, 5, -7, -20, 33, -5, 3, -13, -1, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -50, 47,
			0, 2, -3, -14, 2, 5, 1, 5, -7, -21, 19, 11, -1, 3, 2, -15, -1, -33, 49, -2, -3, 19, -19, -21, 21, 18, 1,
			-51, 34, 17, -11, 13, -13, 11, 5, -37, 21, 4, -8, 2, 0, -12, 24, 3, -7, -34, 37, -27, 33, -19, 13, -10, -2,
			23, -5, 11, 7, -14, -1, 8, -18, 13, -47, 44, -1, 5, -18, 12, 3, 4, -11, 6, -1, 5, -38, 20, 23, 4, -1, -14,
			-25, 11, -14, 13, 4, -13, -6, 2, -23, 39, -8, -30, 23, -20, 35, -7, 5, -3, 19, -19, -14, 33, -19, 19, -15,
			-15, 11, 17, 1, -38, 20, 23, -52, 37, 10, 1, -19, 13, -11, 2, -31, 44, -3, -2, -42, 30, 17, -3, 19, -19,
			-14, 33, -19, 19, -15, -15, 11, 17, 1, -28, 10, 11, -1, -2, 5, -7, -16, 10, 18, -47, 33, 15, -15, -2, 17,
			-15, -1, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -50, 43, -5, 8, 3, -9, 11, -12, 5, -26, 33,
			-19, 19, -15, -1, 8, -18, 13, -47, 44, -1, 5, -18, 12, 3, 4, -11, 6, -1, 5, -50, 53, -17, 13, -17, 6, -2,
			-3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -31, 21, 4, -8, -18, 22, 5, -11, 2, -24, 20, 24, -23, 3,
			-21, 17, 17, -7, -6, -1, -3, 19, -19, -14, 33, -19, 19, -15, -15, 11, 17, 1, -35, 17, 17, -7, -2, 5, -7,
			-20, 29, -1, 5, -40, 35, -1, -7};

	public static final String DATA_LAST_ACTIVITY_TIME = null;
	public static final String DATA_ELLAPSED_TIME = null;
	public static final String DATA_STATE_VARS_ALGORITHM_STATE = null;
	public static final String DATA_STATE_VARS_LASTALGORITHM_STATE = null;
	public static final String DATA_STATE_VARS_PARKING_SPOT_LAT = null;
	public static final String DATA_STATE_VARS_PARKING_SPOT_LONG = null;
	public static final String DATA_STATE_VARS_TOTAL_ON_TIME = null;
	public static final String DATA_STATE_VARS_TOTAL_GPS_TIME = null;
	public static final String DATA_STATE_VARS_PARKING_TIME = null;
	public static final String DATA_STATE_VARS_PARKING_STORED = null;
	public static final String DATA_STATE_VARS_MAX_DISTANCE_FROM_CAR = null;
	public static final String DATA_STATE_VARS_TIME_SINCE_MAYBE_PARKED = null;
	public static final String DATA_STATE_VARS_WALKING_WAS_DETECTED = null;
	public static final String DATA_STATE_VARS_BEFORE_DRV_TIME_OUT = null;
	public static final String DATA_STATE_VARS_APPROACHING_REPORTED_CTR = null;
	public static final String DATA_STATE_VARS_LAST_KNOWN_DISTANCE_FROM_CAR = null;
	public static final String DATA_STATE_VARS_MINIMAL_DISTANCE_FROM_CAR = null;
	public static final String POWER_CONSAMPTIONS_MIN = null;
	public static final String POWER_CONSAMPTIONS_MAX = null;
	public static final String POWER_CONSAMPTIONS_AVERAGE = null; 
	public static final String ACC_WORK_IN_STANDBY = null;
	public static final String CAR_BLUETOOTH_PRESENT = null;

	/**
	 * Written during every decode call; its value does not feed into the decoded characters.
	 */
	private static int branchCounter = 0;
	/**
	 * Read each time decode steps to a new character to choose its route; with its initial value
	 * of 1 the sum is even.
	 */
	private static int branchSelector = 1;
	/**
	 * Used as a base for the table offsets of two names.
	 */
	private static int baseIndex = 148;

	/**
	 * Decodes a string from the table: the first character is 115 - start,
	 * each following one adds the next table byte starting at offset + 4.
	 * The string has 37 - lengthBase characters.
	 */
	private static String decode(int offset, short start, int lengthBase) {
		byte[] data = key;
		// lengthBase 30 gives 7 characters. A lengthBase above 37 makes the array allocation throw
		// NegativeArraySizeException. Exactly 37 gives an empty array, and the first store then
		// throws ArrayIndexOutOfBoundsException.
		int length = 37 - lengthBase;
		// The first character's value is 115 minus start; a negative start yields a value above
		// 115.
		int delta = 115 - start;
		// Table reads begin four bytes past offset. A string of n characters reads bytes offset+4
		// through offset+n+2, which must lie inside the table.
		int current = offset + 4;
		byte[] out = new byte[length];
		int lastPos = length - 1;
		int savedPos = 0;
		int savedIndex = 0;
		int index = 0;
		int pos = 0;
		int writing;
		if (data == null) {
			int next = branchCounter + 97;
			branchSelector = next % 128;
			if (next % 2 == 0) {
				savedPos = 0;
				savedIndex = current;
				writing = 0;
			} else {
				savedPos = 0;
				savedIndex = current;
				writing = 0;
			}
		} else {
			// Sets up the first step: index points at the first table byte, current holds the
			// first character's value and writing is 1, so the loop opens by storing it.
			index = current;
			current = delta;
			pos = 0;
			writing = 1;
		}
		decodeLoop: while (true) {
			if (writing != 0) {
				// The byte cast keeps the low eight bits, so the running sums wrap modulo 256.
				// With start 15 followed by bytes 3 and -2, the values stored are 100, 103 and
				// 101.
				out[pos] = (byte) current;
				if (pos == lastPos) {
					// The String(byte[], int hibyte) constructor makes each char (hibyte << 8) |
					// (b & 0xff), so with hibyte 0 every char lies in 0 to 255. intern returns the
					// canonical instance, so repeated calls for the same key yield the same String
					// object.
					return new String(out, 0).intern();
				}
				int nextPos = pos + 1;
				// delta takes the byte to add for the next character; index advances by one per
				// character, so bytes are consumed strictly in order.
				delta = data[index];
				// The parity of this sum picks route 18 or route 87. Both end with current
				// increased by delta, index moved forward by one and pos set to nextPos, so the
				// parity never changes the output.
				int counter = branchSelector + 61;
				branchCounter = counter % 128;
				int route = 0;
				int routeSet;
				if (counter % 2 != 0) {
					routeSet = 0;
				} else {
					route = 87;
					routeSet = 1;
				}
				while (true) {
					if (routeSet != 0) {
						switch (route) {
							case 18:
								// Route 18 does the step in place, and the break lets control fall
								// through to the code that sets writing back to 1.
								current += delta;
								index++;
								pos = nextPos;
								break;
							case 87:
								// Route 87 saves the position and index and clears writing, so the
								// loop's else branch does the same step instead.
								savedIndex = index;
								savedPos = nextPos;
								writing = 0;
								continue decodeLoop;
							default:
								routeSet = 0;
								continue;
						}
						break;
					}
					route = 18;
					routeSet = 1;
				}
			} else {
				// Completes a deferred step: adds the saved delta and restores index and position
				// from the values route 87 saved.
				current += delta;
				index = savedIndex + 1;
				pos = savedPos;
			}
			// Both outcomes set writing to 1, so the next pass always stores the next character;
			// only branchCounter differs.
			int next = branchSelector + 87;
			branchCounter = next % 128;
			if (next % 2 != 0) {
				writing = 1;
				continue;
			}
			writing = 1;
		}
	}
}
