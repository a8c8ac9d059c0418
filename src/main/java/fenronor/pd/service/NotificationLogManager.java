/*
 * Keeps one shared, optionally XOR-scrambled log file on external storage and writes typed,
 * timestamped entries to it. init sets the file location, and it must run before addNewFile or
 * append, because those are the only places logFile and logDir are set. The setters switch each
 * log category, the detail level and encryption. log filters an entry by type and those flags,
 * formats it with the date and the caller's file, method and line, and hands it to append, which
 * writes it to the file. All fixed text comes from decode, which rebuilds strings from the static
 * stringTable, so the static initializer must fill that table before any decode call.
 */
package fenronor.pd.service;

import android.os.Environment;
import android.util.Log;

import fenronor.pd.service.ServiceLoggingSettings.LogType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NotificationLogManager {

	
	//singelton implementation
	private static NotificationLogManager instance = null;
	/**
	 * Creates the instance on the first call; every later call returns that same object.
	 */
	public static NotificationLogManager getInstance() {
		if(instance == null) {
			instance = new NotificationLogManager();
		}
		return instance;
	}
	
	private NotificationLogManager() {}
			
	/*** private members ***/
	private String fileName;
	private String logSubPath;
	private File logDir;
	private File logFile;
	/**
	 * Cycled over the text by xorEncrypt, one key char per text char, when encryption is on.
	 */
	private final char xorKey[] = new char[]{'K', 'E', 'Y', '_', 'X'};	
	/**
	 * Only NOTIFICATIONS and SERVER_MESSAGES entries consult this list. log drops those two types
	 * while it is null, and also when no entry has a matching log type.
	 */
	private List<ServiceLoggingSettings> settings;
	
	private boolean generalNotifications = false;
	private boolean algorithmStateChange = false;
	private boolean wifiStateChange = false;
    private boolean accelerometerChange = false;
    private boolean halfNotifications = false;
	
	private boolean encryptionEnabled = false;
	private boolean enabled = false;
	/**
	 * At 1 or below, log keeps only the first parameter. Above 1, it appends the other parameters
	 * as well.
	 */
	private float level = 1;
	private boolean soundNotifications = false;
	
	/**
	 * Static, so every setter, addNewFile, append and the body of log share one monitor. Java
	 * monitors are reentrant, so log can call append while it already holds the lock.
	 */
	private static Object lock = new Object();
	
	private final String tag = decode((byte) stringTable[118], (short) 257, (byte) -stringTable[6]);
	
	/*** public methods ***/
	
	/**
	 * @param state the state number
	 * @return the name of the state, or a generic label followed by the number if it is out of range
	 */
	public static String getStateFromNum(int state) {
		if (state >= 0 && state < stateNames.length) {
			return stateNames[state];
		}
		// Unlike lookupState, the fallback here appends the out-of-range number to a fixed label,
		// e.g. 9 gives that label followed by "9".
		return decode((byte) stringTable[112], (short) 301, (byte) (301 & 0xf6)) + Integer.toString(state);
	}
	
	public void init(String fileName, String logSubPath) {
		synchronized(NotificationLogManager.lock) {
			this.fileName = fileName;
			this.logSubPath = logSubPath;
			File sdcardDir = Environment.getExternalStorageDirectory();
			// logSubPath is joined to the storage root as is, with no separator, so it must begin
			// with one.
			logDir = new File(sdcardDir.getAbsolutePath()+this.logSubPath);
			logFile = new File(logDir, this.fileName);
		}	
	}
	
	public String getFileName() {
		return this.fileName;
	}
	
	public void setSettings(List<ServiceLoggingSettings> settings) {
		synchronized(NotificationLogManager.lock) {
			this.settings = settings;
		}
	}
	
	public void setGeneralNotificationsState(boolean state) {
		synchronized(NotificationLogManager.lock) {
			this.generalNotifications = state;
		}
	}
	
	public void setAlgorithmStateChange(boolean state) {
		synchronized(NotificationLogManager.lock) {
			this.algorithmStateChange = state;
		}
	}
	
	public void setWifiStateChange(boolean state) {
		synchronized(NotificationLogManager.lock) {
			this.wifiStateChange = state;
		}
	}

    public void setAccelerometerChange(boolean state) {
        synchronized(NotificationLogManager.lock) {
            this.accelerometerChange = state;
        }
    }

    public void setHalfNotificationsState(boolean state) {
        synchronized(NotificationLogManager.lock) {
            this.halfNotifications = state;
        }
    }
	
	public void setEncryptionState(boolean state) {
		synchronized(NotificationLogManager.lock) {
			this.encryptionEnabled = state;
		}
	}
	
	public void setEnabled(boolean state) {
		synchronized(NotificationLogManager.lock) {
			// The transition message is logged as Internal before enabled changes. Internal
			// entries pass log's enabled check, so both the switch-on and the switch-off notes
			// reach the file.
			if (state == true && enabled == false) {
				log(LogType.Internal, decode((byte) stringTable[73], (short) -stringTable[38], (byte) stringTable[62]));
			}
			else if (state == false && enabled == true) {
				log(LogType.Internal, decode((byte) -stringTable[10], (short) (stringTable[0] + 1), (byte) stringTable[62]));
			}
			this.enabled = state;
		}
	}
	
	public void setLevel(float level) {
		synchronized(NotificationLogManager.lock) {
			this.level = level;
		}
	}
	
	public void setSoundNotifications(boolean state) {
		synchronized(NotificationLogManager.lock) {
			this.soundNotifications = state;
		}
	}
	
	/**
	 * this method will add new log file
	 * @param overwriteExisting if the file already exists, determine if we want to overwrite it
	 * @return true if new log file was added successfully, or false in case of any failure
	 */
	public boolean addNewFile(boolean overwriteExisting) {
		synchronized(NotificationLogManager.lock) {
			boolean result = false;
			
			String state = Environment.getExternalStorageState();
			// Any storage state other than the decoded one returns false without touching the
			// file.
			if( decode((byte) stringTable[193], (short) (keySeed | 0x22), (byte) stringTable[168]).equals(state) ) {
				
				// An existing file is left alone unless overwriteExisting is true, and result
				// still becomes true.
				if( (!logFile.exists()) || overwriteExisting == true) {
					// delete the existing log file if needed (overwrite)
					if (overwriteExisting == true) {
						// The return values of delete and mkdirs are not checked. Only an
						// IOException from createNewFile makes the method return false.
						logFile.delete();
					}
					// create the dir if needed
					if( !logDir.exists() ) {
						logDir.mkdirs();
					}
					// create a new file
					try {
						logFile.createNewFile();
					} catch (IOException e) {
						return false;
					}
				}
				result = true;
			}
			
			return result;
		}
	}
	
	/**
	 * just write the log to the log file
	 * @param log will be appended to the end of the log file
	 * @return true if successful
	 */
    public boolean append(String log) {
    	// When encryption is off, the plain line also goes to the Android log. This happens
    	// outside the lock.
    	if(encryptionEnabled == false) {
    		Log.d(decode((byte) (stringTable[127] - 1), (short) 287, (byte) (stringTable[124] - 1)),log);
    	}
    	synchronized(NotificationLogManager.lock) {
	    	boolean result = false;
	    	
			String state = Environment.getExternalStorageState();
			if( decode((byte) stringTable[193], (short) (keySeed | 0x22), (byte) stringTable[168]).equals(state) ) {
				String prependLog = "";
				// A missing file is created and gets a header string in front of this first line.
				// The boolean that addNewFile returns is ignored here.
				if (!logFile.exists()) {
					try {
						addNewFile(true);
					} catch (Exception e) {
						return false;
					}
					prependLog = decode((byte) stringTable[52], (short) (stringTable[52] | 0x151), (byte) stringTable[62]);
				}
				
				FileOutputStream fileWriter;
				try {
					fileWriter = new FileOutputStream(logFile, true);
				} catch (FileNotFoundException e1) {
					return false;
				}
				// Each line ends with a decoded suffix, and that suffix is XORed too when
				// encryption is on.
				String mLog = prependLog+log+decode((byte) -stringTable[60], (short) 279, (byte) 108);
				if (encryptionEnabled == true) {
					mLog = xorEncrypt(mLog);				
				}
				
				boolean writeSucceeded = true;
				try {
					if (encryptionEnabled == true) {				
						// getBytes uses the platform default charset, so the length prefix counts
						// encoded bytes, not chars.
						byte[] bytes = mLog.getBytes();
						int size = bytes.length;
						
						// ByteBuffer is big-endian by default, so a 10-byte record is preceded by
						// 00 00 00 0A. A reader can split records by these prefixes.
						fileWriter.write(ByteBuffer.allocate(4).putInt(size).array());
						fileWriter.write(bytes);
					}
					else {
						fileWriter.write(mLog.getBytes());
					}
				} catch (IOException e) {
					writeSucceeded = false;
				}
				
				try {
					fileWriter.close();
					// The result is true only if both the write and the close succeed. A failed
					// close leaves the result false.
					result = writeSucceeded;
				} catch (IOException e) {
					
				}
		    }
	    
			return result;
    	}
    }
    
	/**
	 * use this method to write a type log.
	 * 
	 * @param type indicate which type of log we want to write. according to the type and the settings it may be skipped.
	 * 
	 * @param parameters will be appended to the end of the file
	 * @return true if successful
	 */
    public boolean log(LogType type, Object... parameters) {
    	// Internal entries are written even while logging is disabled. NOTIFICATIONS and
    	// SERVER_MESSAGES are dropped whenever settings is null, which also keeps the loop below
    	// from reading a null list.
    	if( (enabled == false && type != LogType.Internal) || 
    			((type == LogType.NOTIFICATIONS || type == LogType.SERVER_MESSAGES) && this.settings == null) ) {
    		return false;
    	}
    	boolean result = false;
    	
    	// Each category named here has its own switch. Types with no switch, such as Internal,
    	// pass this check.
    	if( (type == LogType.GENERAL && this.generalNotifications == false) ||
    			(type == LogType.ALGORITHM_STATE_CHANGE && this.algorithmStateChange == false) ||
    			(type == LogType.WIFI_STATE_CHANGE && this.wifiStateChange == false) ||
    			(type == LogType.HALF && this.halfNotifications == false) ||
    			(type == LogType.ACCELEROMETER && this.accelerometerChange == false)
    	) {
    		return false;
    	}
    			
    	DateFormat dateFormat = new SimpleDateFormat(decode((byte) (stringTable[130] + 1), (short) (keySeed | 0x70), (byte) stringTable[108]));
    	Date date = new Date();
    	String dateString = dateFormat.format(date);

    	// we will use StackTraceElement to print some helpers for debug - 
    	// namely file, method and line number of the caller
        int callerIndx = -1;
        // The stack is scanned for the first frame whose method name matches a decoded name,
        // ignoring case. That frame is the base for finding the caller below.
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for(int i=0; i<elements.length; i++) {
            if(elements[i].getMethodName().equalsIgnoreCase(decode((byte) -stringTable[46], (short) 259, (byte) stringTable[22]))) {
                callerIndx = i;
                break;
            }
        }

  
		
    	synchronized(NotificationLogManager.lock) {

	    	// An entry with no parameters is never written. So parameters[0] always exists from
	    	// here on.
	    	if(parameters.length == 0) {
	    		return false;
	    	}

	    	// These two types need a settings entry whose log type is the same. Without one,
	    	// nothing is written.
	    	if(type == LogType.NOTIFICATIONS || type == LogType.SERVER_MESSAGES) {
				boolean found = false;
				for(int i=0; i < this.settings.size(); i++) {
					if(this.settings.get(i).getLogType() == type) {
						found = true;
						break;
					}
				}
				if(found == false) {
					return false;
				}
				String message = parameters[0].toString();
    
				if (type == LogType.NOTIFICATIONS) {
					int lastPackageDelimeter = message.lastIndexOf('.');
					
					//try to retrieve notification class name
					String className = "";
					if (lastPackageDelimeter != -1) {
						className = message.substring(lastPackageDelimeter+1);
					}
				}
	    	}
	
	    	else if(type == LogType.ALGORITHM_STATE_CHANGE) {
	    		// Parameters 1 and 3 must hold numeric state codes. With fewer than four
	    		// parameters, a dated line is still appended, but the method returns false.
	    		if(parameters.length < 4) {
	    			this.append(dateString+decode((byte) stringTable[108], (short) (stringTable[108] | 0xdb), (byte) 77));
	    			return false;
	    		}
	    		// Integer.parseInt throws NumberFormatException if either value is not numeric,
	    		// and that exception reaches the caller.
	    		int from = Integer.parseInt(parameters[1].toString());
	    		int to = Integer.parseInt(parameters[3].toString());
	    		// The caller's array is changed in place: the state numbers are replaced by their
	    		// names.
	    		parameters[1] = lookupState(from);
	    		parameters[3] = lookupState(to);
	    	}
	    	
	    	// The line is built as date, separator, epoch milliseconds, separator, type name,
	    	// separator, first parameter. The same decoded separator is used each time.
	    	String message = dateString + decode((byte) stringTable[16], (short) 345, (byte) 77) + date.getTime()
	    			+ decode((byte) stringTable[16], (short) 345, (byte) 77) + type
	    			+ (parameters.length > 0? decode((byte) stringTable[16], (short) 345, (byte) 77)+parameters[0]:"");
	    	
	    	if(level > 1) {
	    		// add the remaining parameters
	    		String levelTwoMsg = message + decode((byte) stringTable[16], (short) 345, (byte) 77);
	    		// Each non-null parameter is followed by a separator. A null parameter becomes a
	    		// decoded placeholder without one.
	    		for(int i=1; i<parameters.length; i++) {
	    			levelTwoMsg = levelTwoMsg + (parameters[i] == null? decode((byte) stringTable[118], (short) stringTable[108], (byte) -stringTable[60])
	    					:(parameters[i].toString()+decode((byte) stringTable[16], (short) 345, (byte) 77)));
	    		}
	    		int len = levelTwoMsg.length();
	    		// Drops the last char, which removes the separator added after the final non-null
	    		// parameter.
	    		message = levelTwoMsg.substring(0, len-1);
	    	}
	    	
	    	// add some helpers, to make it easier when debugging
	    	String helpers = decode((byte) stringTable[112], (short) 110, (byte) 77);
	    	if(callerIndx != -1) {
	            // we do catch the caller
	            int index = callerIndx;
	            // The caller sits 1 frame past the base frame. HALF entries reach log through one
	            // extra frame, so they skip 2, and SERVER_MESSAGES skip 3. For example, a base at
	            // frame 4 points SERVER_MESSAGES at frame 7.
	            index += (type == LogType.SERVER_MESSAGES? 3: type == LogType.HALF? 2:1);
	            // If the offset runs past the stack, the default helpers text from above is kept.
	            if(index < elements.length) {
	                helpers = decode((byte) stringTable[127], (short) (keySeed | 0x1c), (byte) 77);
	                helpers += elements[index].getFileName();
	                helpers += decode((byte) (stringTable[127] - 1), (short) ((stringTable[127] - 1) | 0x111), (byte) 77)+elements[index].getMethodName();
	                helpers += decode((byte) stringTable[193], (short) 278, (byte) 77)+elements[index].getLineNumber();
	            }
	    	}
	            
	    	
	        result = append(message + helpers);
	    }
 
        return result;
    }
    
    
    /*** private methods ***/
    
    private String lookupState(int state) {
    	if (state >=0 && state < stateNames.length) {
    		return stateNames[state];
    	}
    	// Unlike getStateFromNum, this returns a fixed label with no number attached.
    	return decode((byte) stringTable[71], (short) (stringTable[71] | 0xdd), (byte) -stringTable[10]);
    }
    
    private static int keySeed;
    
    private String xorEncrypt(String text) {
		// An empty string is returned unchanged.
		if (text.length() == 0) {
			// the specified text is empty - just return it
			return text;
		}
		StringBuilder encrypted = new StringBuilder();
		int keyIdx = 0;
		int keyLength = xorKey.length; 
		
		// The key index wraps with the key length. With five key chars, text chars 0 to 4 use keys
		// 0 to 4, and char 5 uses key 0 again.
		for (int i=0; i < text.length(); ++i, keyIdx = (keyIdx + 1) % keyLength) {
			char xored = (char)(xorKey[keyIdx] ^ text.charAt(i));
			encrypted.append(xored);
		}
		
		return encrypted.toString();
	}
    
	private static byte stringTable[];
   	
    private static String[] stateNames;
   	
   	// builds a string from a start value followed by the deltas stored in stringTable
   	private static String decode(byte lengthBase, short indexBase, int valueBase) {
   		// The first output byte is 121 minus valueBase. Each later byte adds the next stringTable
   		// delta, reading from index 349 minus indexBase.
   		int value = 121 - valueBase;
   		int index = 349 - indexBase;
   		// The output holds 45 minus lengthBase bytes. For example, a lengthBase of 42 gives 3
   		// bytes, which read two deltas from the table.
   		byte result[] = new byte[45 - lengthBase];
   		int resultIndex = 0;
   		while (true) {
   			result[resultIndex] = (byte) value;
   			resultIndex++;
   			if (resultIndex == result.length) {
   				break;
   			}
   			value += stringTable[index];
   			index++;
   		}
   		// This String constructor takes 0 as the high byte of every char, so each byte maps to one
   		// char. intern returns the shared copy of equal strings.
   		return new String(result, 0).intern();
   	}
   	
   	static {
   		// The table must be filled before any decode call. keySeed is set next because one of the
   		// state names below uses it.
   		initStringTable();
   		keySeed = 129;
   		stateNames = new String[] {
   			decode((byte) stringTable[71], (short) (stringTable[71] | 0x8f), (byte) 48),
   			decode((byte) stringTable[71], (short) (keySeed + 4), (byte) stringTable[115]),
   			decode((byte) stringTable[210], (short) 150, (byte) stringTable[16]),
   			decode((byte) stringTable[40], (short) (stringTable[40] | 0x58), (byte) stringTable[246]),
   			decode((byte) stringTable[210], (short) (stringTable[124] - 1), (byte) stringTable[121]),
   			decode((byte) (stringTable[71] - 1), (short) 272, (byte) -stringTable[60])
   		};
   	}
   	private static void initStringTable() {
		stringTable = new byte[]{95, -74, 106, -118, 35, -8, -71, 67, 15, -13, -4, 19, -15, -1, -54, -14, 44, 3, -8, 24, -9,
				-17, 13, 1, -10, 6, -1, 17, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, -39, -3, 33, 24, 15, -12, 7, -11,
				-42, -14, 25, -3, 3, 1, 8, -9, -78, 83, 1, -19, 19, -15, -43, -26, 45, -13, 6, 8, -8, -27, 35, -8, -3,
				32, 29, 5, -9, -43, -14, -9, -4, 17, 13, -28, -2, 17, 13, -12, 1, -19, 19, -15, 3, -8, -4, 6, -6, 6, -7,
				-3, 3, 1, 8, -9, -78, 83, 1, -19, 19, -15, 0, 0, 0, -74, 30, 0, -30, 53, 0, -68, 40, 0, -14, 51, 0, -51,
				57, 0, -69, 37, 0, 0, 21, 11, -5, 8, 3, -9, 11, -12, 5, 18, -12, 1, -19, 19, -15, 26, -28, 5, -7, 13,
				-7, -2, -25, 66, 1, 5, -84, 69, 9, 1, 6, -14, 1, -72, 80, -15, 17, -17, 12, -8, 15, -15, 13, 1, 5, -5,
				11, -11, -8, 11, 19, -12, 1, -19, 19, -15, 2, 6, -7, 6, -15, -1, -12, 38, 35, 3, -7, -43, -14, -12, 24,
				-23, 3, 26, -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, 14, -9, 13, -13, 5, -7, 24, -12, 1, -19,
				19, -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, -12, 38, 35, 3, -7, -43, -14, 41, 25, -3, 3, 1,
				8, -9, 35, -8, 0, 2, 5, -7, -71, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -54, -14, 44, 3, -8, 24,
				-29, 19, -12, 3, -8, 27, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, -5, 17, 13, -25, 12, -3, -2, 18, -28,
				-2, 17, 13, -12, 1, -19, 19, -15, 35, -8, 0, 2, 5, -7, -71, 73, 10, -83, 69, 9, -13, 1, 10, -7, -1, -54,
				-14, 44, 3, -8, 24, -29, 19, -12, 3, -8, 27, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, 7, -9, 0, -32};
   	}

}
