package fenronor.pd.service.poi;

import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Use this class to detect POIs.
 * The user is responsible to detect the location and send it to {@link #onNewLocation(Location, int)} when a new location is detected
 * The class will detect the POI based on the new location
 */

public class PoiManager {
	private static final double SCALE=2;
	private static final byte[] encodedTable = {92, 10, 118, -64, 33, 13, 6, -1, -84, 84, -5, -79, 67, 5, -3, -2, 8, -75, 48, -1, -6, -41, 73, 5, -52, -26, 33, 13, 6, -1, -84, 84, -5, -79, 82, -13, 12, 4, -16, 14, 1, -84, 48, -1, -6, -41, 36, -2, -34, 53, 27, -12, -3, 19, -15, -69, 70, 9, 3, -56, -26};
	private static int spareCounter = 124;
	private static int counterB = 0;
	private static int counterC = 1;
	/**
	 * Use this interface to get a callback when a new POI has been detected.
	 */
	public interface Callback{
		/**
		 * Will be called when a new POI has been detected,
		 * or with null when there is no POI
		 * @param poi The detected POI, or null when there is no POI
		 * @param confidence The detection confidence
		 */
		void onNewPoi(POI poi, float confidence);
	}
	private PoiDB poiDb;
	private PoiDBParser parser;
	private PoiDetector detector;
	private Callback listener;
	private LocationThrottle throttle;
	private PoiDBUpdateHelper updateHelper;
	private boolean hasPoi = false;
	private NotificationLogManager logManager;
	private Location lastLocation;
	private UpdatePoiDBAsyncTask updateTask;
	private DetectPoiAsyncTask detectTask;

	public PoiManager(Context context, PoiDB poiDb, PoiDBParser parser, PoiDetector detector, LocationThrottle throttle, Callback listener) {
		lastLocation = null;
		updateTask = null;
		detectTask = null;
		logManager = NotificationLogManager.getInstance();
		this.poiDb = poiDb;
		this.parser = parser;
		this.detector = detector;
		this.throttle = throttle;
		this.listener = listener;
		this.updateHelper = new PoiDBUpdateHelper(poiDb);
	}

	/**
	 * Use this constructor, if you don't want to pass your own implementations of {@link PoiDB}, {@link PoiDBParser}, {@link PoiDetector}, and {@link LocationThrottle}
	 */
	public PoiManager(Context context, Callback listener) {
		lastLocation = null;
		updateTask = null;
		detectTask = null;
		logManager = NotificationLogManager.getInstance();
		this.listener = listener;
		this.poiDb = new PoiDB(context);
		this.parser = new PoiDBParser();
		this.detector = new PoiDetector(poiDb);
		this.throttle = new LocationThrottle();
		this.updateHelper = new PoiDBUpdateHelper(poiDb);
	}

	/**
	 * Call this on a new location.
	 * @param location recently detected location
	 * @param activity the current activity type; types 1, 2 and 3 end a previously reported POI
	 */
	public void onNewLocation(Location location, int activity) {
		// Activity types 1, 2 and 3 end any reported POI: a null POI is sent once, and hasPoi
		// stops repeats. These locations are never stored or used for detection.
		if ((activity == 1) ||
				(activity == 2) ||
				(activity == 3))
		{
			if(hasPoi){
				listener.onNewPoi(null, 100.0F);
				hasPoi = false;
			}
			return;
		}
		// Locations that arrive before init() has loaded the DB are dropped, and lastLocation is
		// left unchanged.
		if (!poiDb.isInitialized()){
			return;
		}
		// Stored before the retry check, so a detection started later after an update can still
		// use the newest fix.
		this.lastLocation = location;
		// While the update helper waits to retry, no update and no detection are started.
		if (updateHelper.isWaitingForRetry()) {
			return;
		}
		// An outdated DB takes priority over detection, and the throttle is not consulted for this
		// location.
		if (updateHelper.isDBOutdated(location)) {
			requestUpdate(location);
		} else if (throttle.shouldHandleNewLocation(location)){
			startDetection(location);
		}

	}

	private void requestUpdate(Location location) {
		// At most one update runs at a time; a request during a running update is ignored.
		if (updateTask == null || updateTask.getStatus() == AsyncTask.Status.FINISHED) {
			// A running detection is cancelled so it cannot report against a DB that is about to
			// be replaced.
			if (detectTask != null && detectTask.getStatus() != AsyncTask.Status.FINISHED) {
				detectTask.cancel(true);
			}
			startUpdate(location);
		}
	}

	private void startUpdate(Location location) {
		// Marked as started before the task runs, so the helper can track the attempt.
		updateHelper.onUpdateStarted();
		logManager.log(ServiceLoggingSettings.LogType.GENERAL, decodeString((byte)(encodedTable[40]-1),(byte)(encodedTable[40]-1), (byte)(encodedTable[40]-1)).intern(), location);
		updateTask = new UpdatePoiDBAsyncTask(location, SCALE, updateCallback );
		updateTask.execute();
	}

	private void startDetection(Location location) {
		logManager.log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedTable[40],(byte)(encodedTable[40]),(byte)( encodedTable[40]-1)).intern(), location);
		// Only one detection runs at a time: a still-running one is cancelled before its
		// replacement starts.
		if (detectTask != null) {
			counterC = (counterB + 107) % 128;
			if (detectTask.getStatus() != AsyncTask.Status.FINISHED) {
				detectTask.cancel(true);
			}
		}
		// A new task is made each time because an AsyncTask can execute only once.
		detectTask = new DetectPoiAsyncTask(detector, location, detectCallback );
		detectTask.execute();
	}

	/**
	 * Detects with whichever location is newer, the one the update ran for or the last one
	 * received while it ran.
	 */
	private void detectPoi(Location location) {
		if (this.lastLocation != null && this.lastLocation.getTime() > location.getTime()) {
			startDetection(this.lastLocation);
		} else {
			startDetection(location);
		}
	}

	/**
	 * Runs on the main thread after the update task finishes.
	 */
	private final UpdatePoiDBAsyncTask.Callback updateCallback = new UpdatePoiDBAsyncTask.Callback() {
		private static final byte[] encodedUpdate = {114, -3, 119, 32, 1, 6, 41, -36, 2, 34, -53, -27, 12, 3, -19, 15, 69, -70, 5, -8, -3, 7, 1, 1, 6, 41, -36, 2, 34, -53, -27, 12, 3, -19, 15, 69, -83, -2, 18, 0, -2, -14, 0, 69, 14, -48, -31, 6, -10, 83, -67, -12, -6, 7, -6, 58, 26};
		private static int updateCounterA = 0;
		private static int updateCounterB = 1;
		private static int updateCounterC = 175;

		@Override
		public void onSuccess(String result, Location location) {
			// A null result leaves the DB and the helper state unchanged and starts no detection.
			switch ((result == null) ? 0 : 1) {
				case 0:
					logManager.log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedUpdate[4],(byte)(-encodedUpdate[4]),encodedUpdate[39]).intern() );
					return;
				case 1:
					// The helper is told of success before parsing, so a parse failure still
					// counts as a completed update.
					updateHelper.onSuccessfulUpdate();
					List<POI> pois = parser.parse(result);
					logManager.log(ServiceLoggingSettings.LogType.GENERAL, decodeString(encodedUpdate[39],encodedUpdate[38],encodedUpdate[39]).intern() , pois.size());
					poiDb.update(location, pois);
					// After replacing the DB, detection runs right away instead of waiting for the
					// throttle.
					detectPoi(location);
					return;
				default:
			}
		}

		// Each character is the previous one minus the next table entry
		private static String decodeString(byte lengthKey, byte offsetKey, byte startKey) {
			byte[] table = encodedUpdate;
			int value = 80 - startKey * 2;
			int index = offsetKey + 4;
			int length = 35 - lengthKey * 15;
			byte[] out = new byte[length];
			int pos = 0;
			if (table == null) {
				updateCounterA = (updateCounterB + 85) % 128;
				value = index - value;
				updateCounterB = (updateCounterA + 85) % 128;
			}
			while (true) {
				index++;
				out[pos++] = (byte) value;
				if (pos == length) {
					return new String(out, 0);
				}
				int delta = table[index];
				updateCounterA = (updateCounterB + 93) % 128;
				value -= delta;
				updateCounterB = (updateCounterA + 85) % 128;
			}
		}
	};

	/**
	 * Runs on the main thread after detection finishes; this is the only place the listener gets a
	 * non-null POI.
	 */
	private final DetectPoiAsyncTask.Callback detectCallback = new DetectPoiAsyncTask.Callback() {
		private static final byte[] encodedDetect = {99, -46, 120, -5, 38, 47, 2, -5, 6, -2, 4, 12, -8, 5, -40, -23, 36, -76, 83, 2, -3, 22, 1, 5, 7, 16, -14, 2, -65, 68, -62, 81, -6, 21, -84, 83, 2, -3, -44, -23};
		private static int detectCounterA = 0;
		private static int detectCounterB = 1;
		private static int detectCounterC = 61;
		@Override
		public void onSuccess(POI poi, float confidence) {
			String poiLog;
			// The log text for a null POI is built separately, so toString() is called only on a
			// non-null POI.
			switch (poi==null ? 1 :0){
				default:
				case 0:
					poiLog= poi.toString();
					break;
				case 1:
					poiLog= decodeString((byte)(-encodedDetect[15]),(byte)encodedDetect[13],(byte) encodedDetect[6]).intern();
					break;
			}
			logManager.log(ServiceLoggingSettings.LogType.GENERAL, (decodeString((byte)(detectCounterC & 91),(byte)(encodedDetect[22]-1),(byte) (encodedDetect[22]-1)).intern()+poiLog), (decodeString((byte)(encodedDetect[22]-1),(byte)((encodedDetect[22]-1)|17),(byte) encodedDetect[22]).intern()+confidence));
			// Set even when poi is null, so the next activity type 1, 2 or 3 still sends a null
			// POI.
			hasPoi = true;
			listener.onNewPoi(poi, confidence);
		}

		// Each character is the previous one plus the next table entry minus 3
		private static String decodeString(short startKey, int offsetKey, byte lengthKey) {
			byte[] table = encodedDetect;
			int value = startKey * 2 + 32;
			int pos = -1;
			int length = 20 - lengthKey * 7;
			int index = 20 - offsetKey;
			byte[] out = new byte[length];
			int last = length - 1;
			if (table == null) {
				detectCounterB = (detectCounterA + 61) % 128;
				value = index + value - 3;
			}
			while (true) {
				pos++;
				index++;
				out[pos] = (byte) value;
				if (pos == last) {
					return new String(out, 0);
				}
				byte delta = table[index];
				detectCounterA = (detectCounterB + 91) % 128;
				value = delta + value - 3;
			}
		}
	};

	/**
	 * Call this method to initiate the POI DB. Make sure to call this method before passing any location.
	 */
	public void init() {
		// Must run before any location is passed; until the DB is initialized, onNewLocation
		// ignores locations.
		poiDb.load();
	}

	/**
	 * Call this to stop the operation of the POI manager.
	 */
	public void stop() {
		// Cancels both tasks but keeps the references; a later location can start new tasks.
		if (detectTask != null){
			detectTask.cancel(true);
		}
		if (updateTask != null){
			updateTask.cancel(true);
		}
	}
	/**
	 * Get all POIs from the DB
	 */
	public ArrayList<POI> getAllPois() {
		return poiDb.getData();
	}

	// Each character is the previous one plus the next table entry
	private static String decodeString(byte lengthKey, byte offsetKey, short startKey) {
		byte[] bytes=encodedTable;
		int value = startKey * 3 + 65;
		int length = 36 - lengthKey * 13;
		int index = 25 - offsetKey * 22;
		byte[] array = new byte[length];
		final int n = length - 1;
		int current = 0;
		if (bytes == null) {
			counterB = (counterC + 53) % 128;
			value = n + index;
			counterC = (counterB + 23) % 128;
		}
		while (true) {
			array[current] = (byte) value;
			if (current == n) {
				return new String(array, 0);
			}
			index++;
			current++;
			value += bytes[index];
			counterC = (counterB + 23) % 128;
		}
	}
}
