/*
 * Keeps a table of circular fences keyed by id, registers each with HpFenceUtil, and turns lists
 * of sensed station ids into broadcast Intents when a fence is entered or left. The table lives in
 * FenceStore's static maps, so every GeoFenceAlert shares it. Each change is written to a private
 * file and reloaded when the constructor runs. The constructor must run before any other method,
 * because it sets the static Context that FenceStore's file access and HpFenceUtil calls depend
 * on. Log lines, Toast texts, Intent actions and extra keys are all built at runtime by
 * decodeMessage from the encodedStrings table.
 */
package fenronor.pd.service;

import fenronor.pd.service.hp.HpFenceUtil;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is just a proxy class enabling using HP stations geofence.
 */
public class GeoFenceAlert {
	/**
	 * Static so that the nested static FenceStore can open files through it; each new
	 * GeoFenceAlert replaces it.
	 */
	private static Context appContext;

	FenceStore fenceStore;
	
	/**
	 * Byte table read by decodeMessage. Each call reads a run of consecutive entries from it, and
	 * several call sites also take single entries as arguments.
	 */
	private static final byte[] encodedStrings = {110, 1, 58, -4, 46, -4, 16, 5, -81, 76, -2, -65, 68, 14, 9, -10, -1, 6, 24, -86, 72, 22, -12, 13, 4, -69, -9, 
			85, -10, 11, 5, 10, -14, -66, 76, 14, -81, 69, 6, 4, 12, 6, -10, -66, 68, 6, 3, 8, 8, 
			-4, -68, 81, -6, 21, -84, 82, 2, -6, 64, -2, -36, 46, -4, 16, 5, -55, -23, 72, 12, 9, 
			-12, 16, -79, 68, 14, -4, 16, 5, -81, 76, -2, -36, 73, -14, 6, 8, 15, 1, -51, 46, -4, 
			16, 5, -55, -23, 72, 22, -12, 14, -81, 68, 14, -4, 16, 5, -81, 76, -2, -36, 46, -4, 16, 
			5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 79, 6, -9, 1, 22, -8, 9, 2, -49, -23, 76, -2, -36, 
			14, -4, 16, 5, -37, 38, 2, -4, 5, 14, 4, -14, 4, -2, 12, 9, -12, 16, 67, 6, 2, -46, 46, -4, 16, 5, -81, 76, -2, -65, 71, 14, -7, 17, -80, 81, 4, 8, -81, 72, 22, -12, 13, 4, 60, 12, 9, -12, 16, 
			-50, 14, -4, 16, 5, -31, 18, 6, 8, 15, 1, 46, -4, 16, 5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 68, 14, 3, -73, 79, 6, -9, 1, 22, -8, 9, 2, 8, 14, -4, 16, 5, -37, 24, 
			22, -8, 14, 4, -14, 4, 46, -4, 16, 5, -55, -23, 81, -6, 21, -84, 79, 6, -9, 1, 22, -8, 9, 2, -49, -23, 79, -8, 22, -52, 16, -10, 9, 11, -5, -54, 69, -9, -51, 72, -11, 16, 7, -10, -3, 5, -52, 62, 8, 9, -12, 
			12, 9, -67, 28, 1, 13, 19, -22, 2, 12, -8, 5, 29, -27, 14, -4, 16, 5, 60, 22, -12, 14, -52, 22, -12, 14, 67, -8, 22, -52, 60, 22, -5, -48};
		
	/**
	 * Only used through bitwise AND to build decodeMessage position arguments.
	 */
	private static int mask = 167;
	
	/**
	 * C'tor
	 */
	public GeoFenceAlert(Context context) {
		// Must be assigned before FenceStore.load, which reads appContext to open the file and to
		// query stations.
		appContext = context;
		fenceStore = FenceStore.load(this);
		if(fenceStore==null) {
			fenceStore = FenceStore.getInstance();
		}
		
	}
	
	/**
	 * Add new fence to receive alerts on
	 * @param latitude - the fence's latitude
	 * @param longitude
	 * @param radius
	 * @param timeMillisStart
	 * @param fenceId
	 * @param notifyOnExit
	 * @param notifyOnEnter
	 */
	public void newAlert(double latitude, double longitude, double radius, long timeMillisStart, 
			int fenceId, boolean notifyOnExit, boolean notifyOnEnter) {
		// Small state dispatch: 90 means add a new fence and 20 means report a duplicate id. The
		// outer loop ends after one pass through either case.
		int f = FenceStore.fences.containsKey(fenceId) ? 20 : 90;
		while (true) {
			switch (f) {

			case 90:
				// The fence is registered before its stations are queried, so HpFenceUtil can
				// answer for this id.
				HpFenceUtil.addNewFence(appContext, latitude, longitude, radius, fenceId);
				// Get all stations of fence
				List<String> stations = HpFenceUtil.getStationsOfFence(appContext, fenceId);
				
				// Add fence
				FenceEntry fe = new FenceEntry();
				fe.latitude = latitude;
				fe.longitude = longitude;
				fe.radius = radius;
				fe.timeMillis = timeMillisStart;
				fe.fenceId = fenceId;
				fe.notifyOnEnter = notifyOnEnter;
				fe.notifyOnExit = notifyOnExit;
				// speed, bearing and accuracy are not set here and keep their zero defaults.
				fe.active = true;
				
				// Add to the stored fences
				FenceStore.fences.put(fe.fenceId, fe);
				
				// Set stations per fence
				FenceStore.stationsByFence.put(fenceId, stations);
				
				// The file is rewritten after each successful add so the new fence outlives the
				// process.
				FenceStore.save(fenceStore);
				
				// Each decodeMessage piece acts as a label placed before the value that follows
				// it.
				MobilityService.SendLogToServer(decodeMessage((byte) encodedStrings[53], (byte) -encodedStrings[66], (short) (encodedStrings[9] - 1))+latitude+
						decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[46], (short) 156)+longitude+
						decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[17], (short) 228)+radius+
						decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[46], (short) (encodedStrings[46] - 3))+timeMillisStart+
						decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[56], (short) 252)+fenceId+
						decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[24], (short) encodedStrings[40])+notifyOnExit+
						decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[7], (short) (mask & 0x3ca))+notifyOnEnter);

				break;

			case 20:
				// Fence already exists
				Toast.makeText(appContext, decodeMessage((byte) encodedStrings[53], (byte) (encodedStrings[53] | 0x20), (short) 306), Toast.LENGTH_SHORT).show();				
				break;				

			// Takes any unexpected state value as a duplicate, so the loop still ends on its next
			// pass.
			default:
				f = 20;
				continue;
			}
			break;
		}		
		
		
	}
	
	/**
	 * Remove a fence from receiving events
	 * @param fenceId
	 */
	public void removeAlert(int fenceId) {
		// Only a Toast is shown; the removal steps below still run for an unknown id.
		if (!FenceStore.fences.containsKey(fenceId)) {
			// Unknown fence
			Toast.makeText(appContext, decodeMessage((byte) encodedStrings[53], (byte) encodedStrings[53], (short) 152), Toast.LENGTH_SHORT).show();
		}

		FenceStore.fences.remove(fenceId);
		FenceStore.save(fenceStore);
		HpFenceUtil.removeFence(appContext, fenceId);
		
		// The log line ends with the id that was removed.
		MobilityService.SendLogToServer(decodeMessage((byte) encodedStrings[53], (byte) (encodedStrings[53] + 5), (short) 201)+fenceId);
	}
	
	/**
	 * Remove all fences (no events will be received after this function call)
	 */
	public void removeAll() {

		// Each fence is unregistered from HpFenceUtil before the local table is cleared.
		for (int item : FenceStore.fences.keySet()) {
			HpFenceUtil.removeFence(appContext, item);
		}
		
		FenceStore.fences.clear();
		FenceStore.save(fenceStore);

		MobilityService.SendLogToServer(decodeMessage((byte) encodedStrings[53], (byte) (encodedStrings[53] + 5), (short) 114));

			
	}
	
	/**
	 * 
	 * @return true is the are no fences
	 */
	public boolean isEmpty() {
		// Reads the shared static map, so the answer reflects fences added through any instance.
		return FenceStore.fences.size()==0;
	}
	
	/**
	 * Perform business logic when a new list of sensed stations has been received
	 * @param stations - list of stations
	 */
	public void run(List<String> stations) {
		// For each stored fence, decides whether it is inside or outside and flips entered/exited,
		// broadcasting only on a real change.
		for (FenceEntry fe : FenceStore.fences.values()) {

				List<String> stationsOfFence = FenceStore.stationsByFence.get(fe.fenceId);
				
				// Inside the fence if any sensed station belongs to it
				boolean inFence = false;
				// The fence counts as inside as soon as one sensed station is among its stations;
				// an empty sensed list means outside for every fence.
				for (int i = 0; i<stations.size(); i++) {
					if (stationsOfFence.contains(stations.get(i))) {
						inFence = true;
						break;
					}
				}
				
				// Both flags start false. A fence first seen inside only sets entered, with no
				// broadcast, and later going outside sends an exit. The sequence outside, inside,
				// outside therefore broadcasts enter and then exit.
				if (inFence) {
					
					// Just got into a fence
					if (fe.exited) {
						fe.entered = true;
						fe.exited = false;
						
						// Send just if check for events
						if (fe.notifyOnEnter) {
							// Enter and exit broadcasts use the same action, and receivers tell
							// them apart by the pair of boolean extras.
							Intent enteredIntent = new Intent(decodeMessage((byte) 53, (byte) encodedStrings[141], (short) -encodedStrings[88]));
							if (enteredIntent != null) {
								
								// Pass a bunch of parameters
								enteredIntent.putExtra(decodeMessage((byte) 53, (byte) encodedStrings[29], (short) 87), fe.latitude);
								enteredIntent.putExtra(decodeMessage((byte) 53, (byte) encodedStrings[40], (short) (encodedStrings[40] | 0xa2)), fe.longitude);
								enteredIntent.putExtra(decodeMessage((byte) 53, (byte) encodedStrings[14], (short) 124), fe.radius);
								enteredIntent.putExtra(decodeMessage((byte) (encodedStrings[276] - 1), (byte) (encodedStrings[1] - 1), (short) ((byte) (encodedStrings[1] - 1) | 0xa1)), fe.fenceId);
								// Entering sets the first flag to false and the second to true;
								// the exit path sets the opposite pair.
								enteredIntent.putExtra(decodeMessage((byte) (encodedStrings[2] - 1), (byte) encodedStrings[56], (short) encodedStrings[271]), false);
								enteredIntent.putExtra(decodeMessage((byte) (encodedStrings[2] - 1), (byte) encodedStrings[46], (short) (mask & 0x3f8)), true);
								
								// Send intent
								appContext.sendBroadcast(enteredIntent);
								
								// Logs the fence id, latitude and longitude, each after its own
								// decoded label.
								MobilityService.SendLogToServer(decodeMessage((byte) encodedStrings[53], (byte) (encodedStrings[53] - 1), (short) 249)+fe.fenceId +decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[46], (short) encodedStrings[24])+fe.latitude +decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[46], (short) 156)+fe.longitude);
							}
						}
						
					} else {
						
						// No exit was seen before, just updating enter fields to be current
						fe.entered = true;
						// A repeated inside report keeps the flags as they are and sends nothing.
						fe.exited = false;						
					}
				} else {
					
					// Just got out of a fence
					if (fe.entered) {
						// Leaving a fence that was marked as entered is the only case that can
						// broadcast an exit.
						fe.exited = true;
						fe.entered = false;
						
						// Send just if check for events
						if (fe.notifyOnExit) {
		
							Intent exitedIntent = new Intent(decodeMessage((byte) 53, (byte) encodedStrings[141], (short) -encodedStrings[88]));
							if (exitedIntent != null) {
								
								// Pass a bunch of parameters
								exitedIntent.putExtra(decodeMessage((byte) 53, (byte) encodedStrings[29], (short) 87), fe.latitude);
								exitedIntent.putExtra(decodeMessage((byte) 53, (byte) encodedStrings[40], (short) (encodedStrings[40] | 0xa2)), fe.longitude);
								exitedIntent.putExtra(decodeMessage((byte) 53, (byte) encodedStrings[14], (short) 124), fe.radius);
								exitedIntent.putExtra(decodeMessage((byte) (encodedStrings[276] - 1), (byte) (encodedStrings[1] - 1), (short) ((byte) (encodedStrings[1] - 1) | 0xa1)), fe.fenceId);
								exitedIntent.putExtra(decodeMessage((byte) (encodedStrings[2] - 1), (byte) encodedStrings[56], (short) encodedStrings[271]), true);
								exitedIntent.putExtra(decodeMessage((byte) (encodedStrings[2] - 1), (byte) encodedStrings[46], (short) (mask & 0x3f8)), false);
								
								// Send intent
								appContext.sendBroadcast(exitedIntent);
								
								MobilityService.SendLogToServer(decodeMessage((byte) encodedStrings[53], (byte) encodedStrings[286], (short) 221)+fe.fenceId +decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[46], (short) encodedStrings[24])+fe.latitude +decodeMessage((byte) (encodedStrings[1] - 1), (byte) encodedStrings[46], (short) 156)+fe.longitude);

							}
						}
					} else {
						
						// Fence was not entered before. update flags
						fe.exited = true;
						// The first observation outside only records the state, so a fence that
						// was never entered never sends an exit.
						fe.entered = false;						
					}
						
				}			
		}
		
		// Anyway, save changes
		FenceStore.save(fenceStore);
	}
	
	// inner static class for saving and loading fences locally on the phone
	private static class FenceStore implements Serializable{

		/**
		 * Static maps hold the data, so FenceStore instances carry no state of their own, and save
		 * and load work on the maps whatever instance is passed.
		 */
		private static final long serialVersionUID = 1L;
		
		private static HashMap<Integer, FenceEntry> fences = new HashMap<Integer, FenceEntry>(); 
		/**
		 * Filled from HpFenceUtil when a fence is added or loaded. run reads it for each stored
		 * fence.
		 */
		private static Map<Integer, List<String>> stationsByFence = new HashMap<Integer, List<String>>();
		
		static FenceStore instance = null;
		
		private static int seed;
		/**
		 * Byte table read by decodeFileName, and also the source of the arguments passed to it.
		 */
		private static byte[] keyBytes = null;
		static {
				initKey();

		}

		private static void initKey() {
	
			keyBytes = new byte[] {77, 89, -101, -1, -1, 9, -11, 2, -55, 54, -3, 19, -19};
			seed = 46;
		}
		
		
		/**
		 * Lazily creates the single shared instance on its first call.
		 */
		public static FenceStore getInstance() {
			if (instance == null) {
				instance = new FenceStore();
			}
			
			return instance;
		}
	
		/**
		 * Writes a count followed by fixed-width records. Failures are swallowed silently, so a
		 * failed write leaves the old file or none at all.
		 */
		public static void save(FenceStore fenceStore) {
			try {
				ObjectOutput out = new ObjectOutputStream(appContext.getApplicationContext().
						openFileOutput((decodeFileName((byte) (keyBytes[3] + 1), (byte)(keyBytes[3] + 1), (byte)(keyBytes[3] + 1))).intern(), Context.MODE_PRIVATE));
				
				out.writeInt(fences.size());
				
				// The field order must match load exactly. entered, exited and active are not
				// written, so fences that are loaded start with both flags false.
				for (FenceEntry fe : fences.values()) {
					out.writeDouble(fe.latitude);
					out.writeDouble(fe.longitude);
					out.writeDouble(fe.radius);
					out.writeDouble(fe.speed);
					out.writeDouble(fe.bearing);
					out.writeFloat(fe.accuracy);
					out.writeLong(fe.timeMillis);
					out.writeInt(fe.fenceId);
					out.writeBoolean(fe.notifyOnEnter);
					out.writeBoolean(fe.notifyOnExit);
				}

				out.close();
				
			} catch(Exception e) {}
			
		}
		
		/**
		 * Asks HpFenceUtil for each known fence's stations again, because stations are not stored
		 * in the file.
		 */
		private static void refreshStations() {
			for (int fenceId : fences.keySet()) {
				List<String> stations = HpFenceUtil.getStationsOfFence(appContext, fenceId);
				stationsByFence.put(fenceId, stations);
			}
		}
		
		/**
		 * Returns the shared instance even when the file is missing or unreadable. In that case
		 * the map keeps whatever it already held.
		 */
		public static FenceStore load(GeoFenceAlert geoFenceAlert) {

			FenceStore fs = getInstance();
						
			try {
				ObjectInput in = new ObjectInputStream(appContext.getApplicationContext().
						openFileInput((decodeFileName((byte) (keyBytes[3] + 1), (byte)(keyBytes[3] + 1), (byte)(keyBytes[3] + 1))).intern()));

				int size = in.readInt();
				
				for (int i=0; i<size; i++) {
					// FenceEntry is an inner class, so it needs an enclosing GeoFenceAlert to be
					// created.
					FenceEntry fe = geoFenceAlert. new FenceEntry();
					fe.latitude = in.readDouble();
					fe.longitude = in.readDouble();
					fe.radius = in.readDouble();
					fe.speed = in.readDouble();					
					fe.bearing = in.readDouble();
					fe.accuracy = in.readFloat();
					fe.timeMillis = in.readLong();
					fe.fenceId = in.readInt();
					fe.notifyOnEnter = in.readBoolean();
					fe.notifyOnExit = in.readBoolean();

					// Entries are keyed by id, so a later record with the same id replaces an
					// earlier one.
					fences.put(fe.fenceId, fe);
				}
				
				in.close();
			} catch(Exception e) {}
			
			// Runs even when reading failed, so stations come from HpFenceUtil for every fence
			// left in the map.
			refreshStations();
			return fs;
			
		}
		
		// Decodes the obfuscated storage file name from keyBytes
		private static String decodeFileName(byte a, short b, short c) {
			byte[] v = keyBytes;

			// The first byte is 102 - 4b, the length is 10 - 4c and the table index starts at 3 -
			// 4a. Every call site passes the same value for all three arguments.
			int value = 102 - (b * 4);
			int length = 10 - (c * 4);
			int j = 3 - (a * 4);

			byte[] buffer = new byte[length];
			int last = length - 1;
			int i = 0;

			if (v == null) {
				value = value + last;
			}

			// Each next byte is the previous byte plus keyBytes[j], with j moving forward one
			// place per step, so the table is read as a running sum.
			while (true) {
				buffer[i] = (byte) value;
				if (i == last) {
					break;
				}
				j++;
				i++;
				value = value + v[j];
			}
			
			// The deprecated hibyte constructor with 0 maps each byte to the char (byte & 0xff).
			return new String(buffer, 0);
		}
	}
		
	//single entry in fence table
	class FenceEntry implements Serializable{

		private static final long serialVersionUID = 1L;

		/**
		 * Coordinates and radius are stored exactly as they were passed to newAlert and copied
		 * into broadcast extras.
		 */
		double latitude;
		double longitude;
		double radius;
		boolean notifyOnExit;
		boolean notifyOnEnter;
		double speed;
		double bearing;
		float accuracy;
		long timeMillis;
		
		/**
		 * Exactly one of entered and exited is true once run has looked at the fence at least
		 * once.
		 */
		boolean entered = false;
		long enterTime = 0;
		
		boolean exited = false;
		long exitTime = 0;
		
		/**
		 * Set true in newAlert; not written to the file.
		 */
		boolean active = false;
		
		int fenceId;
	}
	
	// Decodes an obfuscated string from encodedStrings
	private static String decodeMessage(int first, short count, short position) {
		// Builds count + 2 bytes. The first byte is first + 44, and each next byte adds
		// encodedStrings[k] - 3, where k starts at 310 - position and goes up by one. For example,
		// count 3 and position 300 produce 5 bytes using entries 310 through 313.
		int keyIndex2 = 309 - position;
		byte[] string = encodedStrings;
		int nextChar = first + 44;
		int resultIndex = -1;
		int keyIndex = count + 2;
		byte[] keyBuffer = new byte[keyIndex];
		int resultEnd = keyIndex - 1;

		if (string == null) {
			nextChar = keyIndex2 + nextChar - 3;
		}

		while (true) {
			resultIndex++;
			keyBuffer[resultIndex] = (byte) nextChar;
			keyIndex2++;

			if (resultIndex == resultEnd) {
				// The result is interned, so repeated calls with the same arguments return the
				// same String object.
				return new String(keyBuffer, 0).intern();
			}

			// The byte is narrowed when stored, so only the low eight bits of the running sum are
			// kept.
			nextChar = string[keyIndex2] + nextChar - 3;
		}
	}
}
