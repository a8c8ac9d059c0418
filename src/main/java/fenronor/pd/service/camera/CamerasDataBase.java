/*
 * Loads speed-camera records, either from named files or from a raw resource, into a list of
 * SpeedCamera objects. It also keeps a copy of that list sorted by longitude, which the position
 * checks read. The file-name constructor loads at once, while the resource-id constructor only
 * stores its ids. With the resource-id constructor, nothing is parsed until
 * addCamerasFromCsv(Context, int) is called. Each parse appends to mSpeedCameras and then rebuilds
 * sortedCameras from the whole list. checkCamerasForAlert and checkCamerasDistance scan
 * sortedCameras against a given position and report nothing while it is still null.
 */
package fenronor.pd.service.camera;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.Rc4;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CamerasDataBase {
	

	
	/**
	 * Holds latitude and longitude in degrees, in that order, which is the order getAbsDistance
	 * reads them.
	 */
	public class Point
	{
		public double Lat, Long;
		public Point(double lat, double longt)
		{
			Lat=lat;Long=longt;
		}
	}
	
	
	
	
	public static final int NO_CAMERA_DETECTED = 0x00;
	public static final int STATIC_CAMERA = 0x01;
	public static final int TRAFFIC_LIGHTS_CAMERA = 0x02;
	public static final int RED_LIGHTS_CROSSING_CAMERA = 0x03;
	public static final int SPEED_CAMERA = 0x04;
	public static final int MOBILE_CAMERA_AMBUSH = 0x05;
	
	
	
	public static double SPEED_CAMERA_REGION_THR = 0.0225;
	public static double SPEED_CAMERA_NEAR_THR = 0.0045;
	/**
	 * Radius in metres, compared with getAbsDistance, within which checkCamerasForAlert considers
	 * a camera at all.
	 */
	public static double SPEED_CAMERA_NEAR = 500;
	/**
	 * checkCamerasDistance compares this against the distance minus the caller's accuracy.
	 */
	public static double SPEED_CAMERA_DIST_METERS = 4*1000;// Speed camera distance in meters
	
	
	/**
	 * Every parse appends to this list in file order, and only Clear and update empty it.
	 */
	ArrayList<SpeedCamera> mSpeedCameras;
	
	/**
	 * Sorted copy of mSpeedCameras, ordered by ascending longitude. It stays null until the first
	 * parse, and both checks skip their scan while it is null.
	 */
	SpeedCamera[] sortedCameras = null;
	
	private Context mContext;
	String[] csvNames;
	
	public boolean Visible=false;
	public boolean Fetched=false;
	
	int[] rawResourceIds = null;
	
	public boolean isUpdated = false;
	
	/**
	 * Parses every named file during construction, so getItems already returns the loaded cameras.
	 */
	public CamerasDataBase(Context c, String... filesToFetch)
	{
		mSpeedCameras = new ArrayList<SpeedCamera>();
		sortedCameras = null;
		mContext = c;
		csvNames = filesToFetch;
		if(mSpeedCameras != null)
			mSpeedCameras.clear();
		
		
		addCamerasFromCsv(csvNames);
	}
	
	
	/**
	 * Stores the resource ids and context without reading anything, so sortedCameras stays null
	 * here.
	 */
	public CamerasDataBase(Context context, int[] rawCameras)
	{
		mSpeedCameras = new ArrayList<SpeedCamera>();
		rawResourceIds = rawCameras;
		mContext = context;
		if(mSpeedCameras != null)
			mSpeedCameras.clear();

	}
	
	private static final String placeholderText = null;
	private static byte[] keyTable;
	private static int keyIndex;

	static {
		initKeyTable();
	}

	// Method: Clear()
	// Type : void
	public void Clear()
	{
		if(mSpeedCameras != null)
			mSpeedCameras.clear();
	}
	
	// Method: getItems()
	// Type : ArrayList<SpeedCamera>
	public ArrayList<SpeedCamera> getItems()
	{
		return mSpeedCameras;
	}	
	
	// Method: addCamerasFromCsv()
	// Type : ArrayList<SpeedCamera>
	private static int stateA =0 ;
	private static int stateB =1 ;
	
	
	
	/**
	 * Sizes the buffer from available() and reads it in one call, then hands it to
	 * parseCamerasFromBytes. Returns null on an IO error; otherwise it returns the shared list,
	 * including cameras from earlier loads.
	 */
	public ArrayList<SpeedCamera> addCamerasFromCsv(Context context, int resource) 
	{

		byte[] buffer = null;
		InputStream is = context.getResources().openRawResource(resource);
		
		try
		{
			 buffer = new byte[is.available()];
			 is.read(buffer);
		   
		} catch (FileNotFoundException e)
		{
			// Handle File not found exception
			return null;

		} catch (IOException e)
		{
			// Handle Other IO exception
			return null;
		}
		

		parseCamerasFromBytes(buffer);
		
		return mSpeedCameras;
	
	}
	/**
	 * Runs the bytes through Rc4.encrypt, builds a String using the charset name that decodeString
	 * returns, and splits that text into records on a second decoded separator.
	 */
	private void parseCamerasFromBytes(byte[] data) {
		
		// placeholder for the data key
		byte[] key = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}; 
		
		byte[] decrypted;
		
		if(data==null)
		{
			stateA = (stateB + 121) % 128;
		}
		
		try
		{
			decrypted = Rc4.encrypt(key, data);
			stateA = (stateB + 39) % 128;
		} catch (Exception e)
		{
			decrypted = null;
		}
		
		try
		{
			byte tableValue = keyTable[14];
			String str = new String(decrypted, decodeString(tableValue, (byte) (tableValue + 2), (byte) 75).intern());
			new String(decrypted);
			String[] spl = str.split(decodeString((byte) keyTable[10], (byte) keyTable[20], (byte) 37).intern());
			for (int i=0; i<spl.length; i++)
			{
				// Pieces shorter than 10 characters, such as an empty trailing record, are skipped
				// before SpeedCamera tries to parse them.
				if(spl[i].length() < 10) {
					stateB = (stateA + 85) % 128;
					continue;
				}
				SpeedCamera sc= new SpeedCamera(spl[i]);
				// Drops records lying within 0.0225 degrees of (0,0) on both axes. This includes
				// records whose coordinates failed to parse and stayed at 0.
				if (!sc.isNear(0,0)) {
					stateA = (stateB + 93) % 128;
					this.mSpeedCameras.add(sc);
					stateA = (stateB + 23) % 128;
				}
			}
		} catch (UnsupportedEncodingException e)
		{
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			}
		}
		
		// Copies the whole list, not just the new records, into a fresh array. The comparator
		// returns -1, 0 or 1 by longitude, and Arrays.sort on objects keeps equal longitudes in
		// list order.
		mSpeedCameras.toArray(sortedCameras = new SpeedCamera[mSpeedCameras.size()]);
		Arrays.sort(sortedCameras, new Comparator<SpeedCamera>() {
			public int compare(SpeedCamera o1, SpeedCamera o2)
			{
				return compareByLongitude(o1, o2);
			}
	
			public int compareByLongitude(SpeedCamera i1, SpeedCamera i2) {
				int result = 0;
				if (i1.mLongitude < i2.mLongitude)
					result = -1;
				else if (i2.mLongitude < i1.mLongitude)
					result = 1;
				return result;
			}
		});
	}
	
	/**
	 * Same filtering and sorting as parseCamerasFromBytes, applied to text taken without
	 * decryption.
	 */
	private void parseCamerasFromString(String data)
	{
		String[] stripped = data.split(decodeString((byte) keyTable[10], (byte) -keyTable[11], (byte) (keyTable[10] + 1)).intern());
		stateA = (stateB + 121) % 128;
		for (int i=0; i<stripped.length; i++)
		{
			if(stripped[i].length() < 10) {
				stateA = (stateB + 83) % 128;
				continue;
			}
			SpeedCamera sc = new SpeedCamera(stripped[i]);
			if (!sc.isNear(0,0)) {
				(mSpeedCameras).add(sc);
			}
		}
		
		mSpeedCameras.toArray(sortedCameras = new SpeedCamera[mSpeedCameras.size()]);
		Arrays.sort(sortedCameras, new Comparator<SpeedCamera>() {
			public int compare(SpeedCamera o1, SpeedCamera o2)
			{
				return compareByLongitude(o1, o2);
			}
	
			public int compareByLongitude(SpeedCamera i1, SpeedCamera i2) {
				int result = 0;
				if (i1.mLongitude < i2.mLongitude)
					result = -1;
				else if (i2.mLongitude < i1.mLongitude)
					result = 1;
				return result;
			}
		});
	}
	
	/**
	 * Files that could not be read come back null and are skipped, so the cameras from the
	 * remaining files are still appended.
	 */
	public ArrayList<SpeedCamera> addCamerasFromCsv(String... filenames)
	{
		byte[] bytes = null;
		for (String fileName : filenames)
		{
			bytes = readFileBytes(fileName);
			
			if(bytes!=null)
			{
				// File contents are parsed as plain text when the logcat debug bit is set in mDebugMode.
				// Otherwise they are parsed through the byte parser.
				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
					parseCamerasFromString(new String(bytes));
				else
					parseCamerasFromBytes(bytes);
			}
		}
		
		return mSpeedCameras;
	}
	
	/**
	 * Reloads from the file names given to the varargs constructor, replacing the cameras loaded
	 * before.
	 */
	public void update()
	{
		if(mSpeedCameras != null)
			mSpeedCameras.clear();

		addCamerasFromCsv(csvNames);
	}
	
	
	/**
	 * Reads the named private file of MobilityService.ACTIVITY_PACKAGE line by line, appending a
	 * decoded separator after each line. On an exception it returns whatever was gathered up to
	 * that point.
	 */
	private String readPackageFile(String filePath)
	{
		StringBuilder sb = new StringBuilder();

		try{
			Context c = mContext.createPackageContext(MobilityService.ACTIVITY_PACKAGE, 0);
			
			FileInputStream fstream = c.openFileInput(filePath);
			
			fstream.available();

			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fstream));  
			
			String bufferedReaderData;

			while ((bufferedReaderData = bufferedReader.readLine()) != null) {

				sb.append(bufferedReaderData + decodeString((byte) keyTable[10], (byte) -keyTable[11], (byte) (keyTable[10] + 1)).intern());    

			}

		}catch(Exception e){
			return sb.toString();
		}

		stateB = (stateA + 39) % 128;
		return sb.toString();
	}
	
	/**
	 * Chooses this app's own files when EXTERNAL_PACKAGE is set and the activity package's files
	 * otherwise. Returns null if opening fails, because fBytes is only assigned after the stream
	 * is open.
	 */
	private byte[] readFileBytes(String filePath) {
		
		FileInputStream fstream = null;
		byte[] fBytes = null;
		try{
			if(MobilityService.EXTERNAL_PACKAGE) {
				fstream = mContext.openFileInput(filePath);

			} else {
				Context c = mContext.createPackageContext(MobilityService.ACTIVITY_PACKAGE, 0);
				fstream = c.openFileInput(filePath);
			}
			int cc = 0;
			cc = fstream.available();
			fBytes = new byte[cc];
			fstream.read(fBytes);
 	    }
		catch(Exception e)
		{
		}

        return fBytes;
		
	}
	
	/**
	 * Returns an exceeding Alert for the first camera, in longitude order, that is within
	 * SPEED_CAMERA_NEAR metres, faces the heading, lies ahead, and has a limit below the speed
	 * times 3.6. Example: speed 25 gives 90; a limit of 80 with tolerance gives 88, and 90 > 88
	 * raises the alert. With no match, the result is Alert(false, 90, 0).
	 */
	public Alert checkCamerasForAlert(double longitude, double latitude, int speed, int direction, boolean useTolerance)
	{
		double speedAttained = 3.6 * speed;
		double speedLimit = 90;
		int associatedSpeedCamera = 0;
		
		if (sortedCameras != null)
		{
			Point currentLocation = new Point(latitude, longitude);
			
			for (int i = 0; i < sortedCameras.length; i++)
			{
				boolean cameraProximity;
				cameraProximity = getAbsDistance(currentLocation, new Point(sortedCameras[i].mLatitude, sortedCameras[i].mLongitude)) < CamerasDataBase.SPEED_CAMERA_NEAR;
			
				boolean uncheckCamera = false;
				
				if (cameraProximity)
				{
					int nAngleDiff = Math.abs(direction - sortedCameras[i].mDirection);
					// Differences above 315 count as aligned so that the check wraps around north.
					// Example: heading 350 and camera 10 differ by 340 and are kept, while heading
					// 100 and camera 10 differ by 90 and are skipped.
					uncheckCamera = nAngleDiff > 45 && nAngleDiff < 315;
					if (!uncheckCamera) {
						// Cosine of the angle between the heading and the degree offset to the
						// camera, with cos(direction) on the latitude axis and sin(direction) on
						// the longitude axis. A value of 0.8 is about 37 degrees. At zero offset
						// the result is NaN, the comparison is false, and the camera stays
						// checked.
						double relAngleCos = (
								(sortedCameras[i].mLatitude - latitude) * Math.cos(Math.PI*direction/180) +
								(sortedCameras[i].mLongitude - longitude) * Math.sin(Math.PI*direction/180)
								)/
								Math.sqrt((sortedCameras[i].mLatitude - latitude)*(sortedCameras[i].mLatitude - latitude) + (sortedCameras[i].mLongitude - longitude)*(sortedCameras[i].mLongitude - longitude));
						if(relAngleCos < 0.8) uncheckCamera = true;
					}
				}		
				 
				if (cameraProximity && !uncheckCamera)
				{
					double speedLimitToCheck = (useTolerance)? (1.10 * sortedCameras[i].mSpeedLimit): sortedCameras[i].mSpeedLimit;
					if (speedAttained > speedLimitToCheck) {
						speedLimit = sortedCameras[i].mSpeedLimit;
						associatedSpeedCamera = i;
						return new Alert(true, speedLimit, associatedSpeedCamera);
					}
				}
			}
		}
		
		return new Alert(false, speedLimit, associatedSpeedCamera);
	}
	
	/**
	 * Great-circle distance in metres from the spherical law of cosines, using an Earth radius of
	 * 6371000 m. Degrees are converted to radians first.
	 */
	public double getAbsDistance(Point point1, Point point2)
	{
		double lat1 = point1.Lat / 180 * Math.PI;
		double lat2 = point2.Lat / 180 * Math.PI;
		double long1 = point1.Long / 180 * Math.PI;
		double long2 = point2.Long / 180 * Math.PI;
		return StrictMath.abs(
			Math.acos(
				Math.sin(lat1) * Math.sin(lat2) +
				Math.cos(lat1) * Math.cos(lat2) * Math.cos(long2 - long1)
			) * 6371000
		);
	}
	
	/**
	 * Returns true at the first camera closer than 4000 m once accuracy is subtracted. Example:
	 * 4500 m with an accuracy of 600 gives 3900, which is below 4000, so the result is true.
	 */
	public boolean checkCamerasDistance(double longitude, double latitude, double accuracy) {
		boolean inner_Camera_detected = false;
		double Min_Long_Diff = 1000;
		double Min_Lat_Diff = 1000;
		if (sortedCameras != null)
		{
			Point currentLocation = new Point(latitude, longitude);
			Point associatedLocation = new Point(0, 0);			
			for (int i = 0; i < sortedCameras.length; i++)
			{
				associatedLocation.Lat = sortedCameras[i].mLatitude;
				associatedLocation.Long = sortedCameras[i].mLongitude;
				
				if(((getAbsDistance(currentLocation, associatedLocation) - accuracy)) < CamerasDataBase.SPEED_CAMERA_DIST_METERS){
					inner_Camera_detected = true;
				}
				
				 double localLong_diff = Math.abs(sortedCameras[i].mLongitude - longitude);
				 double localLat_diff = Math.abs(sortedCameras[i].mLatitude - latitude);
				 
				 if(localLat_diff < Min_Lat_Diff ) Min_Lat_Diff = localLat_diff;
				 if(localLong_diff < Min_Long_Diff ) Min_Long_Diff = localLong_diff;
				 if(inner_Camera_detected) return inner_Camera_detected;
			}
		}
		
		return inner_Camera_detected;
	}
	
	
	/**
	 * cameraIndex indexes sortedCameras, not mSpeedCameras, and its fields are package-private.
	 */
	public class Alert {
		boolean exceeding;
		double speedLimit;
		int cameraIndex;
		
		public Alert(boolean exceeding, double speedLimit, int cameraIndex)
		{
			this.exceeding = exceeding;
			this.speedLimit = speedLimit;
			this.cameraIndex = cameraIndex;
		}		
	}
	
    
    
    /**
     * Runs from the static initializer, so decodeString can read keyTable before any constructor
     * runs.
     */
    private static void initKeyTable() {

        keyTable = new byte[] {
	        (byte)0x37,(byte)0x83,(byte)0x46,(byte)0x64,(byte)0xDE,(byte)0xFD,(byte)0x72,(byte)0x91,(byte)0x6F,(byte)0x8E,
	        (byte)0xFF,(byte)0xF2,(byte)0xE7,(byte)0x04,(byte)0x05,(byte)0x0C,(byte)0x03,(byte)0x2D,(byte)0xF3,(byte)0x06,
	        (byte)0x08,(byte)0xF8,(byte)0xE9,(byte)0xF4,(byte)0xFF,(byte)0x1E,(byte)0x0C,(byte)0xF8,(byte)0x0D,(byte)0xEF,
	        (byte)0x12
        };
       
        keyIndex = 0x9A;
    }
    
    /**
     * Produces 15 - lengthBase bytes. The first byte is valueBase + 10, and each next byte adds
     * keyTable at indexBase + 5 onward. Each byte becomes one char with a zero high byte, and
     * indexes past the table throw.
     */
    private static String decodeString(byte indexBase, int lengthBase, short valueBase) {
        // Builds the string from a start value plus running offsets read from keyTable.
        byte[] table = keyTable;
        int length = 15 - lengthBase;
        int index = indexBase + 4;
        int value = valueBase + 10;
        byte[] chars = new byte[length];
        
        if(table == null) {
            stateB = (stateA + 77) % 128;
            value = value + index;
        }

        int pos = 0;
        while(true) {
            chars[pos] = (byte)value;
            if(pos + 1 == length) {
                return new String(chars, 0);
            }
            pos++;
            index++;
            value = value + table[index];
            stateB = (stateA + 45) % 128;
            stateB = (stateA + 51) % 128;
        }
    }
}
