/*
 * Keeps geofence alerts in a static map keyed by id, saves them to a private app file, and checks
 * each location fix against every fence to send entry or exit broadcasts. The constructor stores
 * the service in a static field and loads the saved alerts. It must run before any save, load,
 * toast or broadcast, because all of them reach the service through that field. addAlert,
 * removeAlert and clearAlerts change the map and rewrite the file each time, while
 * onLocationChanged updates each alert's inside and outside flags and saves only when a flag
 * changed. Log texts, toast texts, the broadcast action, the extra keys and the file name are
 * built at run time from byte tables by the two decode methods.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;

import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Stores a set of geofence alerts and broadcasts an intent when a location
 * update shows that a fence has been entered or left.
 *
 * @see GeofenceAlert
 * @see AlertStore
 */
public final class GeofenceManager2 {
	/**
	 * Byte table read by decodeString. Each string starts from a computed first byte, and each
	 * further byte adds one entry of this table minus three, so changing an entry changes every
	 * string whose range covers it.
	 */
	private static final byte[] encodedStrings = {27, 27, -8, 16, 5, 3, 21, 0, -14, 5, 25, 46, -4, 16, 5, -55, -23, 72, 22, -12, 14, -81, 68, 14, -4, 16, 5, -81, 76, -2, -36, 14, -4, 16, 5, -37, 38, 2, -4, 5, 14, 4, -14, 4, -2, 12, 9, -12, 16, 6, 2, -4, 5, 14, 4, -14, 4, 60, 12, 9, -12, 16, -50, 14, -4, 16, 5, -31, 18, 6, 8, 15, 1, 46, -4, 16, 5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 68, 14, 3, -73, 79, 6, -9, 1, 22, -8, 9, 2, 8, 16, -10, 9, 11, -5, -54, 69, -9, -51, 72, -11, 16, 7, -10, -3, 5, -52, 62, 8, 9, -12, 12, 9, -67, 33, 6, -9, 1, 22, -8, 9, 2, 20, -27, 14, -4, 16, 5, 46, -4, 16, 5, -55, -23, 81, -6, 21, -84, 79, 6, -9, 1, 22, -8, 9, 2, -49, -23, 79, -8, 22, -52, 22, -12, 14, 67, -8, 22, -52, 46, -4, 16, 5, -81, 76, -2, -65, 68, 14, 9, -10, -1, 6, 24, -86, 72, 22, -12, 13, 4, -69, -9, 85, -10, 11, 5, 10, -14, -66, 76, 14, -81, 69, 6, 4, 12, 6, -10, -66, 68, 6, 3, 8, 8, -4, -68, 81, -6, 21, -84, 82, 2, -6, 64, -2, -36, -8, 22, -8, 14, 4, -14, 4, 46, -4, 16, 5, -55, -23, 72, 12, 9, -12, 16, -79, 68, 14, -4, 16, 5, -81, 76, -2, -36, 73, -14, 6, 8, 15, 1, -51, 46, -4, 16, 5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 79, 6, -9, 1, 22, -8, 9, 2, -49, -23, 76, -2, -36, 67, 6, 2, -46, 46, -4, 16, 5, -81, 76, -2, -65, 71, 14, -7, 17, -80, 81, 4, 8, -81, 72, 22, -12, 13, 4, 14, -4, 16, 5, -37, 24, 22, -8, 14, 4, -14, 4, 60, 22, -12, 14, -52, 60, 22, -5, -48, 56, 5, 3, 21, 0, -14, 5, 25, -57};
	/**
	 * Passed to decodeString, as is or adjusted, for the duplicate-id toast and two log labels.
	 */
	private static int seed = 164;
	/**
	 * Shared by all instances and by AlertStore, and replaced by each constructor call. It is null
	 * until the first manager is built, so a save or load before then throws inside its try block
	 * and the error is dropped.
	 */
	private static MobilityService service;
	private static int stateCounter = 0;
	private static int stateIndex = 1;

	/**
	 * load always returns the singleton, so the null check falls through to that same object. A
	 * second manager reloads the file into the same shared map.
	 */
	public GeofenceManager2(MobilityService mobilityService) {
		service = mobilityService;
		store = AlertStore.load(this);
		if (store == null) {
			store = AlertStore.getInstance();
		}
	}

	/**
	 * One fence: its center, a radius compared against the distance LocationTracker.distanceTo
	 * returns, flags choosing which crossings to report, and the inside and outside state that
	 * onLocationChanged keeps between fixes. Because it is an inner class, each instance holds a
	 * reference to the manager that created it.
	 */
	final class GeofenceAlert implements Serializable {
		/**
		 * Accuracy of the fix stored in lastLatitude and lastLongitude. It is subtracted, together
		 * with the new fix's accuracy, from the distance to that position to give exitDistance.
		 */
		float accuracy;
		double latitude;
		boolean alertOnEntry;
		boolean alertOnExit;
		/**
		 * Whether the last evaluated update placed us inside this fence.
		 */
		boolean inside = false;
		/**
		 * Set when the alert is added; cleared after its first evaluation.
		 */
		boolean exitFired = false;
		boolean active;
		long expiry;
		/**
		 * Key of the alert in the store.
		 */
		long id;
		/**
		 * Position of the last update that was inside the fence.
		 */
		double lastLatitude;
		double lastLongitude;
		private long lastEntryTime = 0;
		private long lastExitTime = 0;
		/**
		 * Whether the last evaluated update placed us outside this fence.
		 */
		boolean outside = false;
		double longitude;
		long radius;
		private GeofenceManager2 outer = GeofenceManager2.this;
	}
	
	/**
	 * Singleton whose state is all static: the alert map shared by every manager, and the key
	 * bytes used to build the file name. The file holds an int count followed by eleven fields per
	 * alert in a fixed order, and save and load must list them identically. inside, outside and
	 * exitFired are not stored, so alerts read back from the file start with all three false.
	 */
	static final class AlertStore implements Serializable {
		private static byte[] keyBytes = null;
		private static int stateCounter;
		private static int stateIndex;
		private static HashMap<Long, GeofenceAlert> alerts;
		private static AlertStore instance;

		static {
			// Key bytes must be set before any file name is built. The map starts empty and is
			// filled only by load or addAlert.
			initKeys();
			stateCounter = 0;
			stateIndex = 1;
			alerts = new HashMap<Long, GeofenceAlert>();
			instance = null;
		}

		private AlertStore() {
		}

		public static AlertStore getInstance() {
			if (instance == null) {
				instance = new AlertStore();
			}
			return instance;
		}

		/**
		 * Rewrites the whole file from the map on each call, replacing the old contents. Any
		 * exception, whether from a null service or an I/O error, is swallowed, so callers can't
		 * tell whether the write happened.
		 */
		public static void save() {
			try {
				// keyBytes[5] is 1, so the index is 0 and decodeFileName returns a ten-byte name
				// built from keyBytes[4] onward.
				byte index = (byte) (keyBytes[5] - 1);
				ObjectOutput out = new ObjectOutputStream(service
						.getApplicationContext().openFileOutput(decodeFileName(index, index, index).intern(),
								MobilityService.MODE_PRIVATE));

				// The count comes first so load knows how many records to read.
				out.writeInt(alerts.size());
				Iterator<GeofenceAlert> iterator = alerts.values().iterator();
				int counter = stateCounter + 5;
				stateIndex = counter % 128;
				while (iterator.hasNext()) {
					GeofenceAlert alert = iterator.next();
					// Field order must match the reads in load exactly. Because the state flags
					// are not written, the first fix after a reload only sets inside or outside
					// and sends no broadcast.
					out.writeDouble(alert.longitude);
					out.writeDouble(alert.latitude);
					out.writeLong(alert.radius);
					out.writeDouble(alert.lastLatitude);
					out.writeDouble(alert.lastLongitude);
					out.writeFloat(alert.accuracy);
					out.writeLong(alert.expiry);
					out.writeLong(alert.id);
					out.writeBoolean(alert.alertOnExit);
					out.writeBoolean(alert.alertOnEntry);
					out.writeBoolean(alert.active);
					int counter2 = stateCounter + 87;
					stateIndex = counter2 % 128;
				}
				// Closing flushes the buffered object stream. It is skipped if a write throws.
				out.close();
			} catch (Exception e) {
				// failures are ignored
			}
		}

		/**
		 * Reads the file into the shared map and returns the singleton. Records go in with put, so
		 * loading twice replaces alerts with the same id instead of duplicating them, and ids
		 * already in the map but absent from the file stay. A missing file or a short read is
		 * caught, keeping the records put before the failure.
		 */
		public static AlertStore load(final GeofenceManager2 manager) {
			if (instance == null) {
				instance = new AlertStore();
			}
			AlertStore store = instance;
			try {
				byte index = (byte) (keyBytes[5] - 1);
				ObjectInput in = new ObjectInputStream(service
						.getApplicationContext().openFileInput(decodeFileName(index, index, index).intern()));

				int size = in.readInt();
				int counter = stateIndex + 105;
				stateCounter = counter % 128;
				for (int i = 0; i < size; i++) {
					// The manager.new form is needed because GeofenceAlert is an inner class. Each
					// loaded alert is bound to the manager passed in.
					GeofenceAlert alert = manager.new GeofenceAlert();
					alert.longitude = in.readDouble();
					alert.latitude = in.readDouble();
					alert.radius = in.readLong();
					alert.lastLatitude = in.readDouble();
					alert.lastLongitude = in.readDouble();
					alert.accuracy = in.readFloat();
					alert.expiry = in.readLong();
					alert.id = in.readLong();
					alert.alertOnExit = in.readBoolean();
					alert.alertOnEntry = in.readBoolean();
					alert.active = in.readBoolean();

					alerts.put(Long.valueOf(alert.id), alert);
					int counter2 = stateCounter + 39;
					stateIndex = counter2 % 128;
				}
				
				in.close();

			} catch (Exception e) {
				// failures leave the store with what was read so far
			}
			return store;
		}
		
		/**
		 * Builds length*4+10 bytes: the first is constant*3+97, and each next one adds
		 * keyBytes[type*4+4+k] minus eight to the previous value, with k counting from zero. With
		 * the zero arguments used by save and load this reads keyBytes[4] through keyBytes[12],
		 * the last of the thirteen entries, so the arguments must keep every read inside the
		 * table.
		 */
		private static String decodeFileName(byte type, short length, byte constant) {
			int size = (length * 4) + 10;
			byte[] chars = keyBytes;
			byte[] array = new byte[size];
			int pos = size - 1;
			int keyPosition = (type * 4) + 4;
			int value = constant * 3 + 97;
			int elemPos = 0;
			while (true) {
				array[elemPos] = (byte) value;
				if (elemPos == pos) {
					// The hibyte constructor maps each byte to a char from 0 to 255, so negative
					// bytes become chars above 127.
					return new String(array, 0);
				}
				elemPos++;
				byte key = chars[keyPosition];
				int counter = stateCounter + 119;
				stateIndex = counter % 128;
				keyPosition++;
				value = value + key - 8;
				int counter2 = stateCounter + 41;
				stateIndex = counter2 % 128;
			}
		}

		private static void initKeys() {
			keyBytes = new byte[] {80, 26, 111, -15, 19, 1, 21, 10, -62, 62, 5, 27, -11};
		}
	}
	
	private AlertStore store;
	/**
	 * Cleared at the start of each onLocationChanged and set by its timing checks, so it describes
	 * only the latest fix.
	 */
	private boolean alertFired = false;
	private boolean enabled = false;
	
	
	private Location lastLocation = null;

	/**
	 * An existing id leaves the stored alert unchanged and only shows a short toast. A new alert
	 * is marked exitFired so that its first evaluation can broadcast whichever crossing it is set
	 * for. The whole map is then saved and the parameters logged in the order given.
	 */
	public final void addAlert(double longitude, double latitude, long radius,
			long expiry, long id, boolean alertOnEntry, boolean alertOnExit,
			boolean active) {
		if (!AlertStore.alerts.containsKey(Long.valueOf(id))) {
			GeofenceAlert alert = new GeofenceAlert();
			alert.longitude = longitude;
			alert.latitude = latitude;
			alert.radius = radius;
			alert.expiry = expiry;
			alert.id = id;
			alert.alertOnExit = alertOnExit;
			alert.alertOnEntry = alertOnEntry;
			alert.active = active;
			alert.exitFired = true;
			AlertStore.alerts.put(Long.valueOf(alert.id), alert);
			AlertStore.save();
			MobilityService
					.log(decodeString((byte) encodedStrings[6], (byte) -encodedStrings[16], (short) 133) + longitude
							+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[5], (short) (encodedStrings[5] | 0x118))
							+ latitude
							+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[49], (short) 249)
							+ radius
							+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[5], (short) 326)
							+ expiry
							+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[37], (short) (encodedStrings[37] | 0xd8))
							+ id
							+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[41], (short) 321)
							+ alertOnEntry
							+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[4], (short) -encodedStrings[116])
							+ alertOnExit
							+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[70], (short) (encodedStrings[70] | 0x142))
							+ active);
		} else {
			int counter = stateCounter + 123;
			stateIndex = counter % 128;
			Toast.makeText(service,
					decodeString((byte) encodedStrings[6], (byte) (encodedStrings[6] | 0x20), (short) seed),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows a toast when the id is unknown, then removes and saves anyway, so an unknown id still
	 * rewrites the file and is logged.
	 */
	public static void removeAlert(long id) {
		if (!AlertStore.alerts.containsKey(Long.valueOf(id))) {
			int counter = stateIndex + 33;
			stateCounter = counter % 128;
			if (counter % 2 != 0) {
				Toast.makeText(service,
						decodeString((byte) encodedStrings[6], (byte) encodedStrings[6], (short) (encodedStrings[6] | 0x10a)),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(service,
						decodeString((byte) encodedStrings[6], (byte) encodedStrings[6], (short) (encodedStrings[6] | 0x10a)),
						Toast.LENGTH_SHORT).show();
				int counter2 = stateIndex + 103;
				stateCounter = counter2 % 128;
			}
		}
		AlertStore.alerts.remove(Long.valueOf(id));
		AlertStore.save();
		MobilityService.log(decodeString((byte) encodedStrings[6], (byte) (encodedStrings[6] + 5), (short) 256) + id);
	}

	/**
	 * Empties the shared map, so every manager loses its alerts, and saves a file holding only a
	 * zero count.
	 */
	public static void clearAlerts() {
		AlertStore.alerts.clear();
		AlertStore.save();
		MobilityService.log(decodeString((byte) encodedStrings[6], (byte) (encodedStrings[6] + 5), (short) encodedStrings[22]));

	}

	/**
	 * Reads the shared static map, so it counts alerts added through any manager as well as those
	 * loaded from the file.
	 */
	public static boolean isEmpty() {
		return AlertStore.alerts.size() == 0;
	}

	/**
	 * Evaluates one fix against every stored alert in map order. With gpsStatus 1 the timing
	 * checks use the distance over 50 with a 30-second offset. Any other value requires enter and
	 * uses the distance over 2 with a 60-second offset. When exit is true, the inside timing
	 * checks are skipped.
	 */
	public final void onLocationChanged(int gpsStatus, boolean enter,
			boolean exit, Location location) {
		alertFired = false;
		// Once set, every following alert of this update saves the store too.
		boolean changed = false;
		if (lastLocation == null) {
			lastLocation = location;
		}
		// A null fix returns before any alert is touched, so every flag, including exitFired,
		// keeps its value.
		if (location == null) {
			return;
		}
		for (final GeofenceAlert alert : AlertStore.alerts.values()) {
			Point center = new Point(alert.longitude, alert.latitude);
			Point last = new Point(alert.lastLatitude, alert.lastLongitude);
			// For a fix 120 from the center with accuracy 15 and radius 100, entrance is
			// 120-15-100 = 5, so the fix counts as outside. With accuracy 25 it is -5 and counts
			// as inside.
			double distanceToCenter = LocationTracker.distanceTo(location,
					center);
			// distance beyond the fence border; negative when inside
			double entrance = distanceToCenter - location.getAccuracy()
					- alert.radius;
			// distance from the last position seen inside the fence
			double exitDistance = LocationTracker.distanceTo(location, last)
					- location.getAccuracy() - alert.accuracy;

			// The exit broadcast, sent when a fix leaves the fence, carries true and false on the
			// last two extras. The entry branch below sends the opposite values.
			if (alert.alertOnExit && entrance >= 0.0
					&& ((alert.inside && exitDistance >= 0.0) || alert.exitFired)) {
				Intent intent = new Intent(decodeString((byte) 53, (byte) -encodedStrings[35], (short) 95));
				intent.putExtra(decodeString((byte) encodedStrings[223], (byte) encodedStrings[49],
						(short) 221), location.getLatitude());
				intent.putExtra(decodeString((byte) encodedStrings[223], (byte) encodedStrings[112],
						(short) 44), location.getLongitude());
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[49],
						(short) encodedStrings[181]), location.getAccuracy());
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[81],
						(short) 309), alert.longitude);
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[45],
						(short) (encodedStrings[0] - 1)), alert.latitude);
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[46],
						(short) 58), alert.radius);
				intent.putExtra(decodeString((byte) (encodedStrings[117] - 1), (byte) encodedStrings[7],
						(short) (encodedStrings[7] | 0x27)), alert.id);
				intent.putExtra(decodeString((byte) -encodedStrings[343], (byte) encodedStrings[37],
						(short) 157), true);
				intent.putExtra(decodeString((byte) -encodedStrings[343], (byte) encodedStrings[5],
						(short) 40), false);

				// One broadcast is sent per alert, so a fix crossing several fences sends several
				// intents.
				service.sendBroadcast(intent);
				MobilityService.log(decodeString((byte) encodedStrings[6], (byte) (encodedStrings[6] - 2), (short) encodedStrings[49])
						+ alert.id
						+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[5], (short) (seed - 4))
						+ alert.longitude
						+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[5], (short) (encodedStrings[5] | 0x118))
						+ alert.latitude);
			}

			// The entry broadcast needs the alert to have been outside before, or to be on its
			// first evaluation, so staying inside does not repeat it.
			if (alert.alertOnEntry && entrance < 0.0
					&& (alert.outside || alert.exitFired)) {
				Intent intent = new Intent(decodeString((byte) 53, (byte) -encodedStrings[35],
						(short) 95));
				intent.putExtra(decodeString((byte) encodedStrings[223], (byte) encodedStrings[49],
						(short) 221), location.getLatitude());
				intent.putExtra(decodeString((byte) encodedStrings[223], (byte) encodedStrings[112],
						(short) 44), location.getLongitude());
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[49],
						(short) encodedStrings[181]), location.getAccuracy());
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[81],
						(short) 309), alert.longitude);
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[45],
						(short) (encodedStrings[0] - 1)), alert.latitude);
				intent.putExtra(decodeString((byte) 53, (byte) encodedStrings[46],
						(short) 58), alert.radius);
				intent.putExtra(decodeString((byte) (encodedStrings[117] - 1), (byte) encodedStrings[7],
						(short) (encodedStrings[7] | 0x27)), alert.id);
				intent.putExtra(decodeString((byte) -encodedStrings[343], (byte) encodedStrings[37],
						(short) 157), false);
				intent.putExtra(decodeString((byte) -encodedStrings[343], (byte) encodedStrings[5],
						(short) 40), true);

				service.sendBroadcast(intent);
				MobilityService.log(decodeString((byte) encodedStrings[6], (byte) encodedStrings[132], (short) (seed | 0x40))
						+ alert.id
						+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[5], (short) (seed - 4))
						+ alert.longitude
						+ decodeString((byte) encodedStrings[7], (byte) encodedStrings[5], (short) (encodedStrings[5] | 0x118))
						+ alert.latitude);
			}

			// The state update runs after both broadcast checks, so those checks see the flags
			// left by the previous fix.
			if (entrance >= 0.0) {
				// outside, unless still close to the last position seen inside
				if (!alert.inside || exitDistance >= 0.0 || alert.exitFired) {
					// A fix that was already outside, with inside false and outside true, does not
					// mark a change.
					if (alert.inside || !alert.outside) {
						changed = true;
					}
					alert.inside = false;
					alert.outside = true;
					if (alert.alertOnEntry) {
						// For other statuses, entrance 200 gives 200/2*1000-60000 = 40000, so the
						// fix time must be more than 40 seconds before the current time.
						if (gpsStatus == 1) {
							// With entrance 2000 the left side is 40000-30000 = 10000 plus the fix
							// time, so alertFired is set once the fix is more than 10 seconds old.
							if (entrance / 50.0 * 1000.0 - 30000.0 + location.getTime()
									< System.currentTimeMillis()) {
								alertFired = true;
							}
						} else if (enter && entrance / 2.0 * 1000.0 - 60000.0 + location.getTime()
								< System.currentTimeMillis()) {
							alertFired = true;
						}
					}
				}
			} else {
				if (!alert.inside || alert.outside) {
					changed = true;
				}
				alert.inside = true;
				alert.outside = false;
				// Only fixes inside the fence update the last position, and later exitDistance
				// values are measured from it.
				alert.lastLatitude = location.getLatitude();
				alert.lastLongitude = location.getLongitude();
				alert.accuracy = location.getAccuracy();
				if (gpsStatus == 1) {
					// Same timing rules as outside, but using the depth inside the fence, which is
					// radius minus distance minus accuracy.
					if (!exit && (alert.radius - distanceToCenter - location.getAccuracy()) / 50.0 * 1000.0
							- 30000.0 + location.getTime() < System.currentTimeMillis()) {
						alertFired = true;
					}
				} else if (enter && !exit
						&& (alert.radius - distanceToCenter - location.getAccuracy()) / 2.0 * 1000.0
						- 60000.0 + location.getTime() < System.currentTimeMillis()) {
					alertFired = true;
				}
			}

			lastLocation = location;
			// Cleared for each alert the loop reaches, so the forced broadcast set up by addAlert
			// applies to one non-null fix only.
			alert.exitFired = false;
			// Saving inside the loop means that once a change is seen, the file is rewritten for
			// that alert and again for every later one.
			if (changed) {
				AlertStore.save();
			}
		}
	}

	/**
	 * Produces length+2 bytes: the first is type+44, and each next one adds
	 * encodedStrings[constant+5+k] minus three to the previous value. So constant+5+length must be
	 * a valid index. The result is interned, so repeated calls with the same arguments return the
	 * same String instance.
	 */
	private static String decodeString(byte type, int length, short constant) {
		byte[] chars = encodedStrings;
		int size = length + 2;
		byte[] array = new byte[size];
		int keyPosition = constant + 4;
		int value = type + 44;
		int elemPos = 0;
		while (true) {
			int nextPos = elemPos + 1;
			array[elemPos] = (byte) value;
			if (nextPos == size) {
				return new String(array, 0).intern();
			}
			keyPosition++;
			value = chars[keyPosition] + value - 3;
			int counter = stateIndex + 115;
			stateCounter = counter % 128;
			elemPos = nextPos;
		}
	}
}
