/*
 * Keeps per-spot parking statistics and a few current-session values as text in one in-memory
 * java.util.Properties map, and persists that map to a file under external storage or to a string.
 * Public getters and setters work only on the map; SaveToFile and ReadFromFile, or saveToString
 * and loadFromString, move it to and from storage. Each key, default, charset name and path piece
 * comes from decodeString, so a getter and its matching setter must pass identical arguments to
 * reach the same entry. A spot's arrays are flattened into one key per slot.
 */
package fenronor.pd.service.data;

import fenronor.pd.service.ParkingDB;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * Nothing is read from disk on construction, so until ReadFromFile or loadFromString runs, getters
 * without a default throw on any key that has not been set.
 */
public class ParkingData {
	
	static final String unusedKeyOne    = null;
    public static final String PARKING_CURRENT_INDEX = null;
	public static final String PARKING_PLACE_TOTAL = null;
	static final String unusedKeyTwo    = null;
    public static final String PARKING_CURRENT_START_HOUR = null;
    public static final String PARKING_CURRENT_START_TIME = null;
    public static final String PARKING_DETECTED = null;
    public static final String PARKING_COUNTER = null;
    public static final String PARKING_PLACE_LAT = null;
    public static final String PARKING_PLACE_LONG = null;
    public static final String PARKING_PLACE_DAY = null;
    public static final String PARKING_PLACE_LENGTH = null;
    public static final String PARKING_PLACE_HOURS = null;
    public static final String PARKING_PLACE_NUMBER = null;	
	
	/**
	 * These three counts fix how many slot keys setParkingData writes and getParkingData reads for
	 * each array, so every ParkingPlaceData passed in must hold at least this many entries per
	 * array.
	 */
	private static final int DAY_SLOTS = 7; 
	private static final int LENGTH_SLOTS = 10; 
	private static final int HOUR_SLOTS = 24; 	

	/**
	 * Shared state for every accessor; all values are stored as decimal or boolean text and parsed
	 * again on each read. Properties is a Hashtable, so single calls are synchronized, but a
	 * multi-key call such as setParkingData is not atomic.
	 */
	Properties properties = new Properties();
	
	/**
	 * Directory part of the storage location; the data file path is this path's text with a
	 * further decoded suffix appended.
	 */
	File dataFile;	
	
	public ParkingData ()
	{
		// Only builds the path; no directory is created here, SaveToFile creates it when saving.
		dataFile = new File(Environment.getExternalStorageDirectory() + decodeString (encodedKeys[9], ( short) (encodedKeys[9] | 0x104), ( byte) (maskSeed & 0x7c)));
	}
	
	public int getParkingPlaceCounter()
	{
		// getProperty falls back to the decoded default when the key is absent; Integer.valueOf
		// throws NumberFormatException if the stored text is not a decimal int.
		String propValue = properties.getProperty(decodeString (encodedKeys[6], ( short) 227, encodedKeys[47]), decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) 47));
		int value = Integer.valueOf(propValue);
		return value;
	} 
	
	public void setParkingPlaceCounter(int count)
	{
		// Key call matches getParkingPlaceCounter exactly, so the value written here is the one
		// read there.
		properties.setProperty(decodeString (encodedKeys[6], ( short) 227, encodedKeys[47]), Integer.toString(count));
	}
	
	public long getCurrentParkingStartTime()
	{
		// No default is given, so if the start time was never set or loaded, getProperty returns
		// null and Long.valueOf throws NumberFormatException.
		String propValue = properties.getProperty(decodeString (encodedKeys[4], ( short) (encodedKeys[77] + 1), encodedKeys[87]));
		long value = Long.valueOf(propValue);
		return value;
	} 
	
	public void setCurrentParkingStartTime(long time)
	{
		properties.setProperty(decodeString (encodedKeys[4], ( short) (encodedKeys[77] + 1), encodedKeys[87]), Long.toString(time));
	}
	
	public int getCurrentParkingStartHour()
	{
		// Key call differs from the start-time key only in its offset argument; missing keys fall
		// back to the decoded default.
		String propValue = properties.getProperty(decodeString (encodedKeys[4], ( short) 209, encodedKeys[87]), decodeString (encodedKeys[96], ( short) 354, ( byte) (maskSeed & 0x7f)));
		int value = Integer.valueOf(propValue);
		return value;
	} 
	
	public void setCurrentParkingStartHour(int hour)
	{
		properties.setProperty(decodeString (encodedKeys[4], ( short) 209, encodedKeys[87]), Integer.toString(hour));
	}
	
	public int getCurrentParkingIndex()
	{
		// Same key call as setCurrentParkingIndex; a missing entry falls back to the decoded
		// default.
		String propValue = properties.getProperty(decodeString (encodedKeys[6], ( short) 350, encodedKeys[87]), decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) 47));
		int value = Integer.valueOf(propValue);
		return value;
	} 
	
	public void setCurrentParkingIndex(int index)
	{
		properties.setProperty(decodeString (encodedKeys[6], ( short) 350, encodedKeys[87]), Integer.toString(index));
	}
	
	public boolean getParkingDetected()
	{
		String propValue = properties.getProperty(decodeString (encodedKeys[65], ( short) (encodedKeys[65] | 0xb0), encodedKeys[47]), decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) 47));
		// Boolean.valueOf yields true only for the text "true" in any case, so any other stored or
		// default text reads as false.
		boolean value = Boolean.valueOf(propValue);
		return value;
	} 
	
	public void setParkingDetected(boolean ParkingDetected)
	{
		properties.setProperty(decodeString (encodedKeys[65], ( short) (encodedKeys[65] | 0xb0), encodedKeys[47]), Boolean.toString(ParkingDetected));
	}
	
	/**
	 * Writes one spot's fields under keys suffixed with index, overwriting any earlier entries for
	 * that index; other indexes are untouched.
	 */
	public void setParkingData(ParkingDB.ParkingPlaceData data, int index)
	{
		setParkingLatAt(index , data.PatkingLat);
		setParkingLongAt(index , data.PatkingLong);
		
		setStartTimeAt(index , data.CurrentParkingStartTime);
		setStartHourAt(index , data.CurrentParkingStartHour);
		
		setTotalParkingsAt(index , data.TotalParkingsAtThisSpot);
		// Arrays shorter than the slot count throw ArrayIndexOutOfBoundsException partway, leaving
		// the keys already written in place.
		setDayOfParkingAt(index , data.DayOfParkingAtThisSpot, DAY_SLOTS);
		setLengthOfParkingAt(index , data.LengthOfParkingAtThisSpot, LENGTH_SLOTS);
		setHourOfParkingAt(index , data.HourOfParkingAtThisSpot, HOUR_SLOTS);
	}
	
	/**
	 * Fills and returns the same inData object rather than a new one; every scalar and slot key
	 * for index must already exist, or the first missing one makes a parse call throw.
	 */
	public ParkingDB.ParkingPlaceData getParkingData(int index , ParkingDB.ParkingPlaceData inData)
	{
		inData.PatkingLat = getParkingLatAt(index);
		inData.PatkingLong = getParkingLongAt(index);
		
		inData.CurrentParkingStartTime = getStartTimeAt(index);
		inData.CurrentParkingStartHour = getStartHourAt(index);

		inData.TotalParkingsAtThisSpot = getTotalParkingsAt(index);
		
		// Slot i is read from the key built from index and i, the same shape the setters below
		// write.
		for (int i=0 ; i<DAY_SLOTS; i++)
		{
			inData.DayOfParkingAtThisSpot[i] = getDayOfParkingAt(index , i);
		}
		
		for (int i=0 ; i<LENGTH_SLOTS; i++)
		{
			inData.LengthOfParkingAtThisSpot[i] = getLengthOfParkingAt(index , i);
		}
		
		for (int i=0 ; i<HOUR_SLOTS; i++)
		{
			inData.HourOfParkingAtThisSpot[i] = getHourOfParkingAt(index , i);
		}
		
        return inData;
	}	
	
	private float getParkingLatAt(int index) 
	{
		// Key is the decoded prefix followed by the decimal index, so index 12 appends "12"; with
		// no default, an unset index gives null and Float.valueOf throws NullPointerException.
		String key = decodeString (encodedKeys[147], ( short) 71, encodedKeys[110]) + Integer.toString(index);
		float value = Float.valueOf(properties.getProperty(key));
		return value;
	}
	
	private float getParkingLongAt(int index) 
	{
		String key = decodeString (encodedKeys[96], ( short) 168, encodedKeys[110]) + Integer.toString(index);
		float value = Float.valueOf(properties.getProperty(key));
		return value;
	}

	private long getStartTimeAt(int index) 
	{
		// Shares its prefix call with setStartTimeAt; an unset index makes Long.valueOf throw
		// NumberFormatException.
		String key = decodeString (encodedKeys[19], ( short) 332, encodedKeys[87]) + Integer.toString(index);
		long value = Long.valueOf(properties.getProperty(key));
		return value;
	}
	
	private int getStartHourAt(int index)
	{
		// Offset argument is derived from the same table entry as keyIndex, and setStartHourAt
		// repeats this exact expression.
		String key = decodeString (encodedKeys[19], ( short) (encodedKeys[19] | 0x5c), encodedKeys[87]) + Integer.toString(index);
		int value = Integer.valueOf(properties.getProperty(key));	
		return value;
	}    	

	private int getTotalParkingsAt(int index) 
	{
		// Per-spot total, stored under its own prefix plus index, matching setTotalParkingsAt.
		String key = decodeString (encodedKeys[19], ( short) (encodedKeys[19] - 2), encodedKeys[65]) + Integer.toString(index);
		int value = Integer.valueOf(properties.getProperty(key));	
		return value;
	}
	
	private int getDayOfParkingAt(int index , int dayOfWeek)
	{
		// Key has three parts: prefix plus index, then a decoded piece, then the slot number;
		// setDayOfParkingAt builds the same parts in the same order.
		String key = decodeString (encodedKeys[4], ( short) 292, encodedKeys[39]) + Integer.toString(index) + decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) (encodedKeys[13] - 1)) + Integer.toString(dayOfWeek);
		int value = Integer.valueOf(properties.getProperty(key));	
		return value;
	}
	
	private int getLengthOfParkingAt(int index ,  int length)
	{
		// The byte cast inside the offset keeps the same value as keyIndex before the OR, so
		// setLengthOfParkingAt must repeat this whole expression to hit the same key.
		String key = decodeString (( byte) (encodedKeys[13] - 1), ( short) ((byte) (encodedKeys[13] - 1) | 0xfc), encodedKeys[110]) + Integer.toString(index) + decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) (encodedKeys[13] - 1)) + Integer.toString(length);
		int value = Integer.valueOf(properties.getProperty(key));	
		return value;
	}     	
	
	private int getHourOfParkingAt(int index , int hour)
	{
		// Hour slot key; setHourOfParkingAt builds the prefix and slot piece with identical
		// arguments.
		String key = decodeString (encodedKeys[19], ( short) 164, ( byte) (encodedKeys[147] + 1)) + Integer.toString(index) + decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) (encodedKeys[13] - 1)) + Integer.toString(hour);
		int value = Integer.valueOf(properties.getProperty(key));	
		return value;
	}
	
    ///////SETTERS///////
    private void setParkingLatAt(int index, float latitude) 
    {
    		// Float.toString writes text that Float.valueOf in getParkingLatAt parses back to the
    		// same float.
    		String key = decodeString (encodedKeys[147], ( short) 71, encodedKeys[110]) + Integer.toString(index);
    		properties.setProperty(key, Float.toString(latitude));
    }
    
    private void setParkingLongAt(int index, float longitude) 
    {
    		String key = decodeString (encodedKeys[96], ( short) 168, encodedKeys[110]) + Integer.toString(index);
    		properties.setProperty(key, Float.toString(longitude));
    }

    private void setStartTimeAt(int index, long startTime)
    {
    		// Long.toString keeps the full long value, so getStartTimeAt reads back exactly what
    		// was stored.
    		String key = decodeString (encodedKeys[19], ( short) 332, encodedKeys[87]) + Integer.toString(index);
    		properties.setProperty(key, Long.toString(startTime));
    }
    
    private void setStartHourAt(int index, int startHour)
    {
    		String key = decodeString (encodedKeys[19], ( short) (encodedKeys[19] | 0x5c), encodedKeys[87]) + Integer.toString(index);
    		properties.setProperty(key, Integer.toString(startHour));
    }
    
    private void setTotalParkingsAt(int index, int counter)
    {
    		String key = decodeString (encodedKeys[19], ( short) (encodedKeys[19] - 2), encodedKeys[65]) + Integer.toString(index);
    		properties.setProperty(key, Integer.toString(counter));
    }    
    
    private void setDayOfParkingAt(int index, int[] dayOfParking, int DAY_SLOTS)
    {
    		// The loop bound is the parameter, which shadows the class constant; setParkingData
    		// passes DAY_SLOTS, so the two agree there.
    		String key = decodeString (encodedKeys[4], ( short) 292, encodedKeys[39]) + Integer.toString(index);
    		
    		for (int i=0 ; i<DAY_SLOTS; i++)
    		{
    			// Per-slot key is the index key plus the same separator call and slot number that
    			// getDayOfParkingAt uses; for slot 3 the slot number appended is "3".
    			String keyDay = key + decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) (encodedKeys[13] - 1)) + Integer.toString(i);
    			properties.setProperty(keyDay, Integer.toString(dayOfParking[i]));
    		}    		
    }
    
    private void setLengthOfParkingAt(int index, int[] lengthOfParking, int LENGTH_SLOTS)
    {
    		String key = decodeString (( byte) (encodedKeys[13] - 1), ( short) ((byte) (encodedKeys[13] - 1) | 0xfc), encodedKeys[110]) + Integer.toString(index);
    		
    		for (int i=0 ; i<LENGTH_SLOTS; i++)
    		{
    			// Same separator call as the day and hour setters, so the three arrays differ only
    			// by their prefixes.
    			String keyDay = key + decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) (encodedKeys[13] - 1)) + Integer.toString(i);
    			properties.setProperty(keyDay, Integer.toString(lengthOfParking[i]));
    		}    		
    }  
    
    private void setHourOfParkingAt(int index, int[] hourOfParking, int HOUR_SLOTS)
    {
    		String key = decodeString (encodedKeys[19], ( short) 164, ( byte) (encodedKeys[147] + 1)) + Integer.toString(index);
    		
    		for (int i=0 ; i<HOUR_SLOTS; i++)
    		{
    			// Writes hour slots 0 up to HOUR_SLOTS minus one; hourOfParking must hold at least
    			// that many entries.
    			String keyDay = key + decodeString (( byte) (encodedKeys[41] - 1), ( short) 354, ( byte) (encodedKeys[13] - 1)) + Integer.toString(i);
    			properties.setProperty(keyDay, Integer.toString(hourOfParking[i]));
    		}    		
    }     
    
	public void loadFromString(String content)
	{
		try {
			// The string is turned into bytes with the decoded charset name, but
			// Properties.load(InputStream) reads them as ISO 8859-1. load adds to the existing map
			// without clearing it, so keys absent from content keep their values; failures are
			// swallowed and may leave a partial load.
			properties.load(new ByteArrayInputStream(content.getBytes(decodeString (encodedKeys[96], ( short) 141, encodedKeys[9]))));
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
	}
	
	public String saveToString()
	{
		ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
		String result = "";
		try {
			properties.store(arrayOut, "");
			// The bytes are decoded with the same charset name loadFromString uses.
			result = arrayOut.toString(decodeString (encodedKeys[96], ( short) 141, encodedKeys[9]));
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		}
		// On any caught exception the result stays the empty literal set above, so callers cannot
		// tell a failure from an empty result.
		return result;
	}
	
	public void SaveToFile()
	{
		// mkdirs runs unless the path is already a directory; its boolean result is not checked,
		// and a failed create surfaces only as the swallowed FileNotFoundException below.
		if(!dataFile.exists() || !dataFile.isDirectory())
		{		
			dataFile.mkdirs();
	    }
		
		OutputStreamWriter out;
		try {
			// The file path is built by string concatenation rather than as a child File, so the
			// decoded suffix is appended directly to the directory text; the writer uses the same
			// charset name as saveToString.
			out = new OutputStreamWriter(new FileOutputStream(dataFile.toString() + decodeString (encodedKeys[9], ( short) 307, ( byte) (307 & 0xfc))), decodeString (encodedKeys[96], ( short) 141, encodedKeys[9]));
			try {
				out.write(saveToString());
			} finally {
				// Closing in finally releases the stream even when write throws; every exception
				// is then dropped, so callers get no sign of a failed save.
				out.close();
			}
		} catch (UnsupportedEncodingException e1) {
		} catch (FileNotFoundException e) {
		} catch (IOException e1) {
		}
	}
	
	public void ReadFromFile()
	{
		FileInputStream in;
		// Reads the same path SaveToFile writes; a missing file throws FileNotFoundException,
		// which is caught, leaving the map unchanged.
		try {
			in = new FileInputStream(dataFile.toString() + decodeString (encodedKeys[9], ( short) 307, ( byte) (307 & 0xfc)));
			try {
				// Merges the file's entries into the current map; keys not in the file keep their
				// in-memory values.
				properties.load(in);
			} catch (UnsupportedEncodingException e1) {
			} catch (IOException e) {
			}
			finally {
				// Runs after a successful or failed load, so the stream is always closed once it
				// was opened.
				in.close();
			}
		} catch (UnsupportedEncodingException e) {
		} catch (FileNotFoundException e) {
		} 
		 catch (IOException e) 
		{
		}
	}
	
	/**
	 * Not final, so any change to it alters every argument that masks it, such as the
	 * constructor's path piece.
	 */
	private static	int 			 maskSeed                = ( int)   178;
	/**
	 * Table read by decodeString; every key, default, charset name and path piece in this class
	 * depends on these exact entries and their positions.
	 */
	private static final	byte[]   encodedKeys             = { ( byte)  82 , ( byte) -96 , ( byte)  29 , ( byte)-105 , ( byte)   3 , ( byte)   8 , ( byte)   7 , ( byte)   7 , ( byte) -43 , ( byte)  10 , 
                                                                  ( byte)   7 , ( byte)  20 , ( byte) -2 , ( byte)   1 , ( byte)  43 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , 
                                                                  ( byte)  14 , ( byte)  37 , ( byte)-30 , ( byte)  17 , ( byte)   6 , ( byte) -12 , ( byte) -43 , ( byte)  10 , ( byte)   7 , ( byte)  20 , 
                                                                  ( byte) -2 , ( byte)   1 , ( byte)  43 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  27 , 
                                                                  ( byte)-26 , ( byte)  26 , ( byte) -10 , ( byte)   5 , ( byte)  39 , ( byte) -14 , ( byte)   3 , ( byte)  15 , ( byte)  13 , ( byte) -14 , 
                                                                  ( byte) -12 , ( byte)-26 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  42 , ( byte)-22 , 
                                                                  ( byte) -12 , ( byte)  26 , ( byte)  58 , ( byte)-63 , ( byte)   3 , ( byte)  11 , ( byte)-22 , ( byte)-17 , ( byte)  49 , ( byte)-16 , 
                                                                  ( byte)  29 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  45 , ( byte)-44 , ( byte)  39 , 
                                                                  ( byte) -13 , ( byte)   6 , ( byte) -3 , ( byte)  39 , ( byte)-22 , ( byte)   8 , ( byte)   2 , ( byte)  28 , ( byte)-43 , ( byte) -6 , 
                                                                  ( byte)  20 , ( byte)   1 , ( byte) -1 , ( byte)  15 , ( byte)  63 , ( byte)-61 , ( byte)  21 , ( byte) -6 , ( byte)   3 , ( byte)  20 , 
                                                                  ( byte)  13 , ( byte)   5 , ( byte)  61 , ( byte)-28 , ( byte)   8 , ( byte)  14 , ( byte)-18 , ( byte) -2 , ( byte)  14 , ( byte) -6 , 
                                                                  ( byte)  19 , ( byte)  32 , ( byte)-16 , ( byte)  29 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , 
                                                                  ( byte)  45 , ( byte)-44 , ( byte)  39 , ( byte) -13 , ( byte)   6 , ( byte) -3 , ( byte)  39 , ( byte)-22 , ( byte)   8 , ( byte)   2 , 
                                                                  ( byte)  28 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  30 , ( byte)-21 , ( byte)  18 , 
                                                                  ( byte)   5 , ( byte)   5 , ( byte)  41 , ( byte)-37 , ( byte)   1 , ( byte)  14 , ( byte)   1 , ( byte)  22 , ( byte) -6 , ( byte)-43 , 
                                                                  ( byte)  10 , ( byte)   7 , ( byte)  20 , ( byte) -2 , ( byte)   1 , ( byte)  43 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , 
                                                                  ( byte)   2 , ( byte)  14 , ( byte)  27 , ( byte)-26 , ( byte)  26 , ( byte) -10 , ( byte)   5 , ( byte)  51 , ( byte)-32 , ( byte)   1 , 
                                                                  ( byte)  10 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  42 , ( byte)-26 , ( byte) -8 , 
                                                                  ( byte)  22 , ( byte)   9 , ( byte) -10 , ( byte)  22 , ( byte)   8 , ( byte)-32 , ( byte)  15 , ( byte)  18 , ( byte)   4 , ( byte) -6 , 
                                                                  ( byte)-28 , ( byte)   8 , ( byte)  14 , ( byte)  15 , ( byte)-32 , ( byte)   1 , ( byte)  10 , ( byte)  42 , ( byte)-16 , ( byte)  29 , 
                                                                  ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  45 , ( byte)-44 , ( byte)  39 , ( byte) -13 , 
                                                                  ( byte)   6 , ( byte) -3 , ( byte)  39 , ( byte)-22 , ( byte)   8 , ( byte)   2 , ( byte)  28 , ( byte)   8 , ( byte)  21 , ( byte)  32 , 
                                                                  ( byte) -4 , ( byte)-20 , ( byte)   2 , ( byte)  26 , ( byte) -4 , ( byte)  35 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , 
                                                                  ( byte)   2 , ( byte)  14 , ( byte) -5 , ( byte)  57 , ( byte)-44 , ( byte)  39 , ( byte) -13 , ( byte)   6 , ( byte) -3 , ( byte)  39 , 
                                                                  ( byte)-22 , ( byte)   8 , ( byte)   2 , ( byte)-22 , ( byte)-17 , ( byte)  49 , ( byte)-16 , ( byte)  29 , ( byte) -10 , ( byte) -10 , 
                                                                  ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  45 , ( byte)-44 , ( byte)  39 , ( byte) -13 , ( byte)   6 , ( byte) -3 , 
                                                                  ( byte)  39 , ( byte)-22 , ( byte)   8 , ( byte)   2 , ( byte)-43 , ( byte)  10 , ( byte)   7 , ( byte)  20 , ( byte) -2 , ( byte)   1 , 
                                                                  ( byte)  43 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  27 , ( byte)-26 , ( byte)  26 , 
                                                                  ( byte) -10 , ( byte)   5 , ( byte)  51 , ( byte)-32 , ( byte)   1 , ( byte)  10 , ( byte)  26 , ( byte)-14 , ( byte) -12 , ( byte)  28 , 
                                                                  ( byte)-32 , ( byte)   1 , ( byte)  10 , ( byte)  42 , ( byte)-16 , ( byte)  29 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , 
                                                                  ( byte)   2 , ( byte)  14 , ( byte)  45 , ( byte)-44 , ( byte)  39 , ( byte) -13 , ( byte)   6 , ( byte) -3 , ( byte)  39 , ( byte)-22 , 
                                                                  ( byte)   8 , ( byte)   2 , ( byte)-43 , ( byte)  10 , ( byte)   7 , ( byte)  20 , ( byte) -2 , ( byte)   1 , ( byte)  43 , ( byte) -10 , 
                                                                  ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  27 , ( byte)-26 , ( byte)  26 , ( byte) -10 , ( byte)   5 , 
                                                                  ( byte)  39 , ( byte)-14 , ( byte)   3 , ( byte)  15 , ( byte)-18 , ( byte) -2 , ( byte)  14 , ( byte) -6 , ( byte)  19 , ( byte)  32 , 
                                                                  ( byte)-16 , ( byte)  29 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte)  45 , ( byte)-44 , 
                                                                  ( byte)  39 , ( byte) -13 , ( byte)   6 , ( byte) -3 , ( byte)  39 , ( byte)-22 , ( byte)   8 , ( byte)   2 , ( byte)-20 , ( byte)   2 , 
                                                                  ( byte)  26 , ( byte) -4 , ( byte)  35 , ( byte) -10 , ( byte) -10 , ( byte)  14 , ( byte)   9 , ( byte)   2 , ( byte)  14 , ( byte) -5 , 
                                                                  ( byte)  57 , ( byte)-44 , ( byte)  39 , ( byte) -13 , ( byte)   6 , ( byte) -3 , ( byte)  39 , ( byte)-22 , ( byte)   8 , ( byte)   2 , 
                                                                  ( byte)  28 };
	
	// Rebuilds a string from the encoded table: each next character is derived from the previous one and a table entry
	private static String decodeString(final byte keyIndex, final short offset, int senbo)
    {
        // First character comes straight from senbo: 95 minus senbo, before it is narrowed to a
        // byte.
        int  n       = 95 - senbo;
        // keyIndex sets the length, so it must be below 26; for example keyIndex 20 gives six
        // characters. A length of zero or less makes the array allocation or the first store
        // throw.
        int  len     = 26 - keyIndex;
        int  k       = -1;
        // Start position in the table; for example offset 300 starts at entry 58, and a
        // six-character string then reads entries 58 to 62.
        int  keyBase = 358 - offset;
        byte[] str = new byte[len];
        byte[] key = encodedKeys;
               
        while(true) 
        {
           k++;
 
           // The byte cast keeps only the low 8 bits, so a running value outside the byte range
           // wraps.
           str[k] = (byte) n;
 
           // Stops after the last character, so a string of len characters reads len minus 1 table
           // entries and never reads past the last one it needs.
           if (k == len-1) break;
 
           // Each next character is the previous one plus 7 minus the table entry, so an entry of
           // 7 repeats the character and an entry of 5 raises it by 2.
           n       = n + ( -key[keyBase] + 7 );
           keyBase++;
        }
 
        // String(byte[], int hibyte) forms each char from the high byte 0 and the byte's low 8
        // bits, giving chars 0 to 255 with no charset involved. intern returns the pooled
        // instance, so equal results are the same object.
        return new String(str, 0).intern();
    } 
}
