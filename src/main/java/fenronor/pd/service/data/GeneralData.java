/*
 * Keeps one shared set of string key-value settings in a java.util.Properties, with typed getters
 * and setters that convert numbers and booleans to and from text. The settings move to and from a
 * private app file through SaveToFile and ReadFromFile, or to and from text through saveToString
 * and loadFromString. The file name and the charset name are built at run time by decodeString
 * from the static byte table that the static initializer fills. FileOperation is a public static
 * flag that is true while a file read or write is under way.
 */
package fenronor.pd.service.data;

import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class GeneralData {
	private static int magic;
	private static final String placeholder = null;
	/**
	 * decodeString reads this table, so it must be filled before any decode; the static
	 * initializer makes sure of that.
	 */
	private static byte[] data = null;
	private static int stepIndex = 0;private static int stepBase = 1;private static GeneralData instance = null;public static boolean FileOperation = false;
	Properties properties = new Properties();
	static {
		// Runs at class load, so the table is ready even for static callers such as isPrefsExists,
		// which need no instance.
		initData();
	}
	private GeneralData(Context context) {
		FileOperation = false;
	}
	
	/**
	 * The first call creates the instance and later calls return it. The context is never stored,
	 * so later contexts are ignored.
	 */
	public static GeneralData getInstance(Context context) {
		if (instance == null) {
			instance = new GeneralData(context);
		}
		return instance;
	}
	
	public int getInt(String key,int defaultValue) {
		// The default goes through String.valueOf, so a missing key parses back to the default. A
		// malformed value such as "abc" lands in the catch and also returns the default.
		String v = properties.getProperty(key,String.valueOf(defaultValue));
		try {
			return Integer.parseInt(v);
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public int getInt(String key) {
		// With no default, a missing key gives null, and Integer.valueOf(null) throws
		// NumberFormatException. The other no-default numeric getters behave the same way.
		String v = properties.getProperty(key);
		return Integer.valueOf(v); 
	}
	
	public void setInt(String key, int value) {
		String v = String.valueOf(value);
		properties.setProperty(key, v);	
	}
	
	public long getLong(String key,long defaultValue) {
		String v = properties.getProperty(key,String.valueOf(defaultValue));
		try {
			return Long.parseLong(v);
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public long getLong(String key) {
		String v = properties.getProperty(key);
		return Long.valueOf(v);
	}
	
	public void setLong(String key, long value) {
		String v = String.valueOf(value);
		properties.setProperty(key, v);	
	}
	
	public String getString(String key,String defaultValue) {
		String v = properties.getProperty(key);
		if (v!=null)
			return v;
		else
			return defaultValue;
	}

	public void setString(String key, String value) {
		properties.setProperty(key, value);	
	}
	
	public Float getFloat(String key,float defaultValue) {
		String v = properties.getProperty(key,String.valueOf(defaultValue));
		try {
			return Float.parseFloat(v);
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public Float getFloat(String key) {
		String v = properties.getProperty(key);
		return Float.valueOf(v);
	}
	
	public void setFloat(String key, Float value) {
		// The Float is unboxed, so a null value throws NullPointerException.
		String v = String.valueOf(value.floatValue());
		properties.setProperty(key, v);	
	}
	
	public Double getDouble(String key,double defaultValue) {
		String v = properties.getProperty(key,String.valueOf(defaultValue));
		try {
			return Double.parseDouble(v);
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public Double getDouble(String key) {
		String v = properties.getProperty(key);
		return Double.valueOf(v);
	}
	
	public void setDouble(String key, Double value) {
		String v = String.valueOf(value.doubleValue());
		properties.setProperty(key, v);	
	}
	
	public boolean getBoolean(String key,boolean defaultValue) {
		// parseBoolean never throws, so the catch is never reached. Any text other than "true" (in
		// any case) gives false, and the default applies only to a missing key.
		String v = properties.getProperty(key,String.valueOf(defaultValue));
		try {
			return Boolean.parseBoolean(v);
		}catch(Exception e) {
			return defaultValue;
		}
	}
	
	public boolean getBoolean(String key) {
		String v = properties.getProperty(key);
		// Boolean.valueOf(null) returns false, so a missing key reads as false.
		return Boolean.valueOf(v);  
	}
	
	public void setBoolean(String key, boolean value) {
		String v = String.valueOf(value);
		properties.setProperty(key, v);	
	}
	
	public void loadFromString( String value) {
		try {
			// load merges the text into the current properties, so keys absent from the text keep
			// their values. Any failure is swallowed.
			properties.load(new ByteArrayInputStream(value.getBytes(decodeString((byte) data[41], (byte) data[16], (byte) (data[16] - 2)).intern())));
		
		} catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} 
	}
	
	public String saveToString() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			properties.store(out, "");
			// The local data shadows the static table, which is why the table is qualified with
			// the class name.
			String data = out.toString(decodeString((byte) GeneralData.data[41], (byte) GeneralData.data[16], (byte) (GeneralData.data[16] - 2)).intern());
			return data;
		}catch (UnsupportedEncodingException e) {
		} catch (IOException e) {
		} 
		// Returns an empty string when storing fails.
		return "";
	}
	
	public void SaveToFile( Context context ) {
		FileOutputStream out;
		try {
			FileOperation = true;
			// Uses the same decode arguments as ReadFromFile and isPrefsExists, so all three use
			// one file name. MODE_PRIVATE replaces the earlier contents.
			out = context.openFileOutput(decodeString((byte) (data[9]-1), (byte) data[9], (byte) (data[9]-4)).intern(), Context.MODE_PRIVATE);
			try {
				out.write(saveToString().getBytes());
				NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,decodeString((byte) (data[41]-1), (byte) (data[41]-1), (byte) data[9]).intern());
				
			}	
			finally {
				out.close();
				// Runs in finally, so the flag clears even when the write throws.
				FileOperation = false;
			}	
		
		} catch (UnsupportedEncodingException | FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		// Also clears the flag when openFileOutput itself threw.
		FileOperation = false;
	}
	
	public void ReadFromFile( Context context ) {
		FileInputStream in;
		try {
			FileOperation = true;
			in = context.openFileInput(decodeString((byte) (data[9]-1), (byte) data[9], (byte) (data[9]-4)).intern());
			try {
				// Merges the file into the current properties. A parse error is ignored and leaves
				// the keys that were already loaded.
				properties.load(in);
			}
			catch(Exception e) {
			}
			finally {
				try {
					in.close();
				} catch (IOException e) {	
				}
				FileOperation = false;
			}	
		} catch (FileNotFoundException e) {	
			// A missing file leaves the properties unchanged.
			FileOperation = false;
		}  						
	}
	
	public static boolean isPrefsExists(Context context) {
		File file = context.getFileStreamPath(decodeString((byte) (data[9]-1), (byte) data[9], (byte) (data[9]-4)).intern());
		if (file != null) {
			if (file.exists()) {
				return true;
			}
			else {
				return false;
			}
		} else  {
			return false;
		}   			
	}
	
	// Rebuilds an obfuscated string from the byte table, one byte per step
	private static String decodeString(short base, byte offset, byte length) {
		byte[] buffer = GeneralData.data;
		// Builds size bytes. For example, length 3 gives 11 bytes. The first byte comes from base,
		// and each later byte adds the next table entry plus 2 to the one before it, starting at
		// table index 22 minus twice offset.
		int size = length * 2 + 5;
		int index = 21 - offset * 2;
		int value = 87 - base * 2;
		byte[] byteData = new byte[size];
		int count = size - 1;
		int pos = 0;
		if (buffer == null) {
			value = value + index + 2;
		}
		while (true) {
			index++;
			byteData[pos] = (byte) value;
			if (pos == count) {
				// This String constructor sets each char to (0 << 8) | (byte & 0xff), so each byte
				// maps to a char in the range 0 to 255.
				return new String(byteData, 0);
			}
			byte delta = buffer[index];
			pos++;
			value = delta + value + 2;
		}
	}

	private static void initData() {
	        data = new byte[]{28, 47, 93, 105, 28, 7, -11, 11, -19, 9, -42, 27, 17, -21, -53, 68, 2, -6, -3, -16, -27, 9, 25, -11, 9, -17, -71, 49, 31, -21, 17, -17, -35, 27, 17, -21, -67, 82, -7, -81, 68, 1, 1, -9};
			magic = 129;
	}
}
