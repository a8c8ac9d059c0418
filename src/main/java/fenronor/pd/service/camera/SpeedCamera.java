/*
 * Parses one text record into a camera's coordinates, type, speed limit, direction type,
 * direction, location and number. isNear lets CamerasDataBase drop records near (0,0). The field
 * separator comes from decodeString, which reads a static table filled in the static initializer.
 */
package fenronor.pd.service.camera;

public class SpeedCamera {
	
	public static final int SPEED_LIMIT_EXCEEDING = 0x01;
	public static final int SPEED_BELOW_THE_LIMIT = 0x00; 
	public static final int UNDEFINED_SPEED_LIMIT = 0x02;
	
	public static double ALERT_GEO_DISTANCE = 0.0045; 
	public static double DETECTION_GEO_DISTANCE = 0.0225;
	
	public double mLongitude = 0;
	public double mLatitude = 0;
	public int    mType = 0;
	public int    mSpeedLimit = 0;
	public int    mDirType = 0;
	public int    mDirection = 0;
	public String mLocation = "";
	public String mNumber = "";
	   
	private static final String placeholderText = null;
	private static byte[] keyTable = null;
	private static int seedValue;
	private static int stateA = 0;
	private static int stateB = 1;
	
	static {
		initKeyTable();
	}
	
	/**
	 * Fields are parsed in order, and the empty catch stops at the first failure, leaving later
	 * fields at their defaults. Example: with six pieces, reading index 6 throws, so mLocation and
	 * mNumber stay "".
	 */
	public SpeedCamera(String strCamera) {
		byte tableValue = (byte) (keyTable[8] - 1);
		String[] sValues = strCamera.split(decodeString(tableValue, (byte) -tableValue, (byte) keyTable[8]).intern());
		if (sValues.length < 6) {}
		try {
			mLongitude = Double.parseDouble(sValues[0]);
			mLatitude = Double.parseDouble(sValues[1]);
			mType = Integer.parseInt(sValues[2]);
			mSpeedLimit = Integer.parseInt(sValues[3]);
			mDirType = Integer.parseInt(sValues[4]);
			mDirection = Integer.parseInt(sValues[5]);
			mLocation = sValues[6];
			mNumber = sValues[7];
		} catch (Exception e) {}
	}
	
	/**
	 * Checks a square box rather than a circle: both degree offsets must be at most
	 * DETECTION_GEO_DISTANCE. Example: a camera at longitude 0.01, latitude 0.02 is near (0,0).
	 */
	boolean isNear(double latitude, double longitude)
	{
		double dx = longitude - mLongitude;
		double dy = latitude - mLatitude;
		if (Math.abs(dx) > DETECTION_GEO_DISTANCE || Math.abs(dy) > DETECTION_GEO_DISTANCE)
			return false;
		return true;
	}
	
    
    /**
     * Produces lengthBase * 12 + 3 bytes. It starts at valueBase * 26 + 65, and each step
     * subtracts the next table entry after indexBase + 4 and adds 6.
     */
    private static String decodeString(short indexBase, short valueBase, byte lengthBase) {
        // Builds the string from a start value, stepping by 6 minus the next keyTable entry.
        int value = valueBase * 26 + 65;
        int index = indexBase + 4;
        byte[] table = keyTable;
        int length = lengthBase * 12 + 3;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos = 0;
        
        if(table == null) {
            value = value - last + 6;
            stateA = (stateB + 117) % 128;
        }

        while(true) {
            chars[pos] = (byte)value;
            if(pos == last) {
                return new String(chars, 0);
            }
            index++;
            pos++;
            value = value - table[index] + 6;
            stateA = (stateB + 117) % 128;
        }
    }



/**
 * Runs from the static initializer, before the constructor's first call to decodeString.
 */
private static void initKeyTable() {
    
    keyTable = new byte[]{
        (byte)0x75,(byte)0xBF,(byte)0x35,(byte)0xB7,(byte)0x26,(byte)0xE4,(byte)0xD9,(byte)0x13,(byte)0x00,(byte)0xFE,
        (byte)0x0E,(byte)0x1D,(byte)0x12,(byte)0x07,(byte)0xE8,(byte)0xFA,(byte)0x0E,(byte)0xF9,(byte)0x17,(byte)0xF4,
}; 

    seedValue = 0x77;
}

}
