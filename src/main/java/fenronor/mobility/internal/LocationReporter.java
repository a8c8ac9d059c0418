/*
 * Tracks whether the device is at one of two learned places, A and B, from detected place
 * identifiers and location fixes. updatePlaces normalises each detected identifier, counts it per
 * hour of day in the clusterer's database, rebuilds clusters, and stores the two top clusters'
 * member sets and mean points as place A and place B. The refresh runs only once at least an hour
 * has passed since the stored time. After that, and from checkLocation with a fix, one stored
 * state string moves between a reset value and the A and B values, and each move dispatches an
 * ActivityType event with 1.0F or 0.0F. State values and this class's own log texts are built by
 * decodeString over lookupBytes.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.common.Point;

import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no place data in fields of its own; the state string, place sets, points, timestamps and
 * flags all live in locationStore, so decisions rest on what the store held from earlier calls.
 */
public final class LocationReporter {
    /**
     * Delta table read by decodeString: each entry from the computed start index onward is added
     * to the running character value, so editing any entry changes every string that reads past
     * it.
     */
    private static final byte[] lookupBytes = {81, 99, 78, -57, 7, -2, -8, -37, 35, 9, 9, -2, 1, -15, 13, 8, 3, 4, 5, -57, 52, -19, 1, 10, -7, 39, -2, -8, -7, -11, 9, -11, 18, 0, -10, -3, 3, -4, -1, 8, 3, -12, -2, 19, -11, 6, -1, -9, 0, 3, -6, 2, -37, 35, 9, 9, -2, 1, -15, 13, 18, -3, 0, -13, 9, 6, -52, 53, -2, -14, 13, -50, 51, 1, -19, 19, 1, -2, 34, -13, -2, 6, 10, -14, -69, 44, 35, -12, -2, 19, -11, 6, -1, -78, 38, 41, 3, -82, 35, 41, 9, -2, 1, -15, 13, -9, 5, -7, -71, 72, -7, 18, -83, 66, 3, 0, 9, -78, 82, -13, -2, 2, 4, 13, -17, -1, 23, 0, 3, -6, 2, 7, -2, -8, -24, 34, -9, 0, 3, -6, 2, -37, 35, 9, 9, -2, 1, -15, 13, -9, 5, -7, -39, 52, -19, 1, 10, -7, -3, 10, 1, -52, 47, -9, -38, 40, 7, 5, -1, -3, -1, 5, -1, -51, 55, -14, 11, -12, 7, 6, -1, -52, 44, -7, 17, -17, 7, 8, 3, 4, 5};
    /**
     * Mixed into decodeString arguments by OR or addition; with 17, offsetSeed | 0x8e is 159 and
     * offsetSeed | 0x2c is 61, so changing it moves the start and length of every such string.
     */
    private static int offsetSeed = 17;
    // Rolling counters updated along the code paths below.
    private static int rotationA = 0;
    private static int rotationB = 1;
    /**
     * Fallback in place before the constructor's assignment: isEnabled reports false, so
     * updatePlaces skips the scan dump, and disable does nothing.
     */
    private Toggle noopToggle = new Toggle() {
        @Override
        public final void disable() {
        }

        @Override
        public final boolean isEnabled() {
            return false;
        }
    };
    /**
     * Gates the scan dump in updatePlaces; reportLocation switches it off once its time window is
     * hit.
     */
    private Toggle toggle;
    /**
     * Its dispatcher receives every ActivityType event sent here, with 1.0F on entering a place or
     * state and 0.0F on leaving it.
     */
    private UserStateManager eventNotifier;
    private ScanCache placeSource;
    public MobilityPrefs locationStore;
    private EmptyHolder placeTracker;
    /**
     * Built from the same three collaborators; updatePlaces uses its database for per-hour counts
     * and records, and its store's prefs for the last pruning time.
     */
    private LocationClusterer syncTask;
    {
        // Runs before the constructor body, which then replaces the no-op with the caller's
        // toggle.
        this.toggle = noopToggle;
    }

    /**
     * Order matters: placeSource and locationStore must be assigned before LocationClusterer is
     * built from them.
     */
    public LocationReporter(MobilityService svc, UserStateManager userStateManager, Toggle toggle) {
        this.eventNotifier = userStateManager;
        this.placeSource = ScanCache.getInstance(svc);
        this.locationStore = MobilityPrefs.getInstance(svc);
        this.placeTracker = new EmptyHolder();
        this.syncTask = new LocationClusterer(this.placeSource, this.locationStore, this.placeTracker);
        this.toggle = toggle;
    }

    /**
     * Returns the raw state string, one of the values written by resetState, enterPlaceAState or
     * enterPlaceBState, or whatever the store held before any of them ran.
     */
    public final String getCurrentPlaceId() {
        return this.locationStore.getStoredString();
    }

    /**
     * Text of place set A, which updatePlaces fills from the first top cluster's members or
     * empties when there is none.
     */
    public final String getNearbyPlacesText() {
        return this.locationStore.getStringSetA().toString();
    }

    /**
     * Text of place set B, filled from the second top cluster's members or emptied in the same
     * way.
     */
    public final String getPlaceHistoryText() {
        return this.locationStore.getStringSetB().toString();
    }

    /**
     * Logs the fix's coordinates, its accuracy and its age in milliseconds, then turns the toggle
     * off. For example, 70 minutes after the stored time gives elapsed 600000 ms, which is inside
     * the window; at 80 minutes it is 1200000 and nothing happens.
     */
    public final void reportLocation(Location loc) {
        // Only acts between 60 and 75 minutes after the stored time.
        long elapsed = System.currentTimeMillis() - this.locationStore.getStoredTime() - 3600000L;
        if (elapsed > 0L && elapsed < 900000L) {
            rotationB = (rotationA + 51) % 128;
            // Marks option D; updatePlaces clears it again whenever it refreshes.
            this.locationStore.setOptionD(true);
            Logger.getInstance().log(EventTypes.EventType.LOCATION, decodeString(109, (byte) lookupBytes[33], (byte) lookupBytes[14]), Double.valueOf(loc.getLatitude()), Double.valueOf(loc.getLongitude()), Float.valueOf(loc.getAccuracy()), Long.valueOf(System.currentTimeMillis() - loc.getTime()));
            this.toggle.disable();
        }
    }

    /**
     * Proximity path: it only acts in the reset state, compared case-sensitively unlike
     * updatePlaces. It tests the fix against cached point A first and tests point B only when A is
     * not reached.
     */
    public final void checkLocation(Location location) {
        String state = this.locationStore.getStoredString();
        // 17 | 0x8e gives 159 and 159 & 0x7d gives 29, the same arguments resetState uses, so the
        // comparison is against the reset value.
        short stateKey = (short) (offsetSeed | 0x8e);
        if (state.equals(decodeString(stateKey, (byte) (stateKey & 0x7d), (byte) (-lookupBytes[71])))) {
            // One scratch Location is reused for both points; only its latitude and longitude are
            // set, which is all distanceTo reads here.
            Location location2 = new Location("");
            Point cachedPointA = this.locationStore.getCachedPointA();
            location2.setLatitude(cachedPointA.getLat());
            location2.setLongitude(cachedPointA.getLon());
            // A stored point counts as reached within 50 m.
            if (location.distanceTo(location2) <= 50.0f) {
                this.eventNotifier.dispatcher.dispatch(ActivityType.HOME_COMMUTE, new Object[]{1.0F});
                this.locationStore.setTrackingFlag(true);
                enterPlaceAState();
            } else {
                // Outside A's radius, HOME_COMMUTE 0.0F is sent only when a stored boolean is set;
                // the state stays at the reset value either way.
                if (this.locationStore.prefs.getBoolean(MobilityPrefs.decodeString(65, (byte) MobilityPrefs.keyBytes[48], (byte) MobilityPrefs.keyBytes[22]), false)) {
                    int i = rotationA + 83;
                    rotationB = i % 128;
                    this.locationStore.setTrackingFlag(false);
                    this.eventNotifier.dispatcher.dispatch(ActivityType.HOME_COMMUTE, new Object[]{0.0F});
                    if (i % 2 != 0) {
                        rotationA = (rotationB + 125) % 128;
                    }
                }
                // Point B is checked on every call that misses A, whatever the boolean above held.
                Point cachedPointB = this.locationStore.getCachedPointB();
                location2.setLatitude(cachedPointB.getLat());
                location2.setLongitude(cachedPointB.getLon());
                // Reaching B sets the enabled flag and moves to the B state. A miss sends
                // WORKPLACE 0.0F only while the flag is set and then clears it, so repeated misses
                // do not repeat the event.
                if (location.distanceTo(location2) <= 50.0f) {
                    this.eventNotifier.dispatcher.dispatch(ActivityType.WORKPLACE, new Object[]{1.0F});
                    this.locationStore.setEnabled(true);
                    enterPlaceBState();
                } else if (this.locationStore.isEnabled()) {
                    rotationA = (rotationB + 39) % 128;
                    this.locationStore.setEnabled(false);
                    this.eventNotifier.dispatcher.dispatch(ActivityType.WORKPLACE, new Object[]{0.0F});
                }
            }
        }
    }

    /**
     * When a refresh runs, each entry of detectedPlaces is replaced in place by its normalised
     * form, so the caller's list changes and the state checks below intersect with the normalised
     * strings.
     */
    public final void updatePlaces(Location location, ArrayList detectedPlaces) {
        Logger.getInstance().log(EventTypes.EventType.LOCATION, decodeString((short) (offsetSeed | 0xc), (byte) lookupBytes[43], (byte) lookupBytes[9]), detectedPlaces.toString());
        short stateLogKey = (short) (offsetSeed | 0x6e);
        Logger.getInstance().log(EventTypes.EventType.LOCATION, decodeString(stateLogKey, (byte) (stateLogKey & 0x1e), (byte) lookupBytes[33]), this.locationStore.getStoredString());
        long currentTimeMillis = System.currentTimeMillis();
        // Refresh at most once an hour; without the stored flag only after 75 minutes.
        boolean refresh = false;
        if (currentTimeMillis - this.locationStore.getStoredTime() >= 3600000L) {
            // A stored boolean skips the extra wait; with it false, 70 minutes since the stored
            // time gives no refresh and 76 minutes does.
            if (this.locationStore.prefs.getBoolean(MobilityPrefs.decodeString((short) MobilityPrefs.keyBytes[1], (byte) MobilityPrefs.keyBytes[100], (byte) MobilityPrefs.keyBytes[14]), false)) {
                refresh = true;
            } else if (currentTimeMillis - this.locationStore.getStoredTime() > 4500000L) {
                rotationB = (rotationA + 17) % 128;
                refresh = true;
            }
        }
        // Set when the state check below runs without its first counter step.
        boolean directStateCheck = false;
        if (refresh) {
            this.locationStore.setOptionD(false);
            SharedPreferences.Editor editor = this.locationStore.prefs.edit();
            short timeKey = (short) MobilityPrefs.keyBytes[14];
            // Records this refresh time with commit, which writes synchronously before the
            // clustering work below.
            editor.putLong(MobilityPrefs.decodeString(timeKey, (byte) (timeKey | 0x20), (byte) MobilityPrefs.keyBytes[177]), currentTimeMillis).commit();

            // Hour of day from 0 to 23 in the default time zone, used as the bucket for every
            // count added in this refresh.
            int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            long currentTime = System.currentTimeMillis();
            // Last pruning time, defaulting to now when the key is absent; the difference below is
            // then zero and pruning waits until the key has been written.
            long storedTime = this.syncTask.store.prefs.getLong(MobilityPrefs.decodeString((short) (MobilityPrefs.keyMask + 3), (byte) 32, (byte) MobilityPrefs.keyBytes[6]), currentTime);

            if ((MobilityService.logFlags & MobilityService.clusterLogFlag) > 0) {
                Log.i(LocationClusterer.decryptString((byte) LocationClusterer.stringData[15], (byte) 40, (byte) (-LocationClusterer.stringData[33])), LocationClusterer.decryptString((byte) LocationClusterer.stringData[20], (byte) LocationClusterer.stringData[35], (byte) (-LocationClusterer.stringData[3])) + currentHour);
            }
            LocationClusterer.flagA = (LocationClusterer.flagB + 123) % 128;
            // Normalises each identifier with the regex and replacement from decryptString, writes
            // it back into the list and adds to its count for the current hour; incrementCount is
            // called once per entry, duplicates included.
            for (int i = 0; i < detectedPlaces.size(); i++) {
                String orig = (String) detectedPlaces.get(i);
                byte patternKey = (byte) LocationClusterer.stringData[22];
                String pattern = LocationClusterer.decryptString(patternKey, patternKey, patternKey);
                byte replacementKey = (byte) LocationClusterer.stringData[22];
                String newstr = orig.replaceAll(pattern, LocationClusterer.decryptString(replacementKey, (byte) (replacementKey | 0x3f), (byte) LocationClusterer.stringData[22]));
                detectedPlaces.set(i, newstr);
                this.syncTask.database.incrementCount(newstr, currentHour);
                LocationClusterer.flagA = (LocationClusterer.flagB + 45) % 128;
            }
            // Records are fetched after the counts are bumped, and the same list goes to both
            // updateClusters and pickTopClusters.
            ArrayList chunkB = this.syncTask.database.getRecords();
            LocationClusterer.updateClusters(this.syncTask.database, chunkB, detectedPlaces, location);
            // Maps each place string to a map from hour to count, as the logging loop below reads
            // it.
            HashMap hourlyData = this.syncTask.database.getCounts();

            if ((MobilityService.logFlags & MobilityService.clusterLogFlag) > 0) {
                LocationClusterer.flagA = (LocationClusterer.flagB + 87) % 128;
                Iterator iterator = hourlyData.keySet().iterator();
                while (iterator.hasNext()) {
                    String locationStr = (String) iterator.next();
                    Map hourMap = (Map) hourlyData.get(locationStr);
                    for (Integer hourKey : (Set<Integer>) hourMap.keySet()) {
                        int hour = hourKey;
                        Log.i(LocationClusterer.decryptString((byte) LocationClusterer.stringData[15], (byte) 40, (byte) (-LocationClusterer.stringData[33])),
                                LocationClusterer.decryptString((byte) LocationClusterer.stringData[22], (byte) (-LocationClusterer.stringData[11]), (byte) LocationClusterer.stringData[15]) + locationStr
                                + LocationClusterer.decryptString((byte) LocationClusterer.stringData[22], (byte) (-LocationClusterer.stringData[13]), (byte) LocationClusterer.stringData[22]) + hour
                                + LocationClusterer.decryptString((byte) LocationClusterer.stringData[22], (byte) (-LocationClusterer.stringData[13]), (byte) LocationClusterer.stringData[22])
                                + hourMap.get(Integer.valueOf(hour)));
                    }
                    LocationClusterer.flagA = (LocationClusterer.flagB + 105) % 128;
                }
            }

            // The result is read at indices 0 and 1, so it must hold at least two elements; either
            // of them may be null.
            List topClusters = LocationClusterer.pickTopClusters(hourlyData, chunkB);

            // Single entries are pruned only when CLUSTER_TTL_MS has passed since the last pruning
            // time, which is then reset to now.
            if (currentTime - storedTime > LocationClusterer.CLUSTER_TTL_MS) {
                LocationClusterer.flagB = (LocationClusterer.flagA + 87) % 128;
                this.syncTask.database.deleteSingleEntries(hourlyData);
                this.syncTask.store.prefs.edit().putLong(MobilityPrefs.decodeString((short) (MobilityPrefs.keyMask + 3), (byte) 32, (byte) MobilityPrefs.keyBytes[6]), currentTime).commit();
            }

            if (this.toggle.isEnabled()) {
                String placeDump = this.placeSource.dump();
                boolean countDump = true;
                // An empty or null dump is replaced by a fixed placeholder so the SCANS log always
                // has text; countDump only gates a counter update.
                if (TextUtils.isEmpty(placeDump)) {
                    placeDump = decodeString(172, (byte) lookupBytes[94], (byte) lookupBytes[51]);
                    rotationB = (rotationA + 5) % 128;
                    countDump = rotationB % 2 != 0;
                }
                Logger.getInstance().log(EventTypes.EventType.SCANS, decodeString((short) (lookupBytes[174] + 1), (byte) (offsetSeed + 4), (byte) lookupBytes[18]), placeDump);
                if (countDump) {
                    rotationA = (rotationB + 111) % 128;
                }
            }
            // The first cluster's members become set A and its mean point becomes point A; with no
            // cluster both are cleared, so later intersections with set A come out empty.
            LocationCluster placeA = (LocationCluster) topClusters.get(0);
            if (placeA != null) {
                this.locationStore.setStringSetA(new HashSet(placeA.members));
                Point point = new Point(placeA.meanX, placeA.meanY);
                this.locationStore.setCachedPointA(point);
                Logger.getInstance().log(EventTypes.EventType.LOCATION, decodeString((short) (offsetSeed | 0xa6), (byte) (-lookupBytes[7]), (byte) lookupBytes[18]), point, this.locationStore.getStringSetA().toString());
            } else {
                this.locationStore.setStringSetA(new HashSet());
                this.locationStore.setCachedPointA(new Point());
                Logger.getInstance().log(EventTypes.EventType.LOCATION, decodeString((short) (offsetSeed | 0xa6), (byte) (-lookupBytes[7]), (byte) lookupBytes[18]), decodeString((short) lookupBytes[33], (byte) lookupBytes[85], (byte) lookupBytes[51]));
            }
            // Place B mirrors place A using the second cluster.
            LocationCluster placeB = (LocationCluster) topClusters.get(1);
            if (placeB != null) {
                this.locationStore.setStringSetB(new HashSet(placeB.members));
                Point pointB = new Point(placeB.meanX, placeB.meanY);
                this.locationStore.setCachedPointB(pointB);
                Logger.getInstance().log(EventTypes.EventType.LOCATION, decodeString(140, (byte) lookupBytes[8], (byte) (-lookupBytes[41])), pointB, this.locationStore.getStringSetB().toString());
                rotationB = (rotationA + 93) % 128;
                // directStateCheck depends only on counter parity and only skips the counter step
                // before the A-state check.
                directStateCheck = rotationB % 2 == 0;
            } else {
                this.locationStore.setStringSetB(new HashSet());
                this.locationStore.setCachedPointB(new Point());
                Logger.getInstance().log(EventTypes.EventType.LOCATION, decodeString(140, (byte) lookupBytes[8], (byte) (-lookupBytes[41])), decodeString((short) lookupBytes[33], (byte) lookupBytes[85], (byte) lookupBytes[51]));
            }
        }

        // The state transitions run on every call, refreshed or not, using whatever sets the store
        // holds.
        String state = this.locationStore.getStoredString();
        // In the A state, seeing any member of set A keeps that state. Otherwise the store resets,
        // the first-run flag is cleared and HOME 0.0F is sent. The method returns either way, so B
        // is not considered on this call.
        if (state.equalsIgnoreCase(decodeString(162, (byte) (lookupBytes[85] + 1), (byte) lookupBytes[18]))) {
            boolean countLeave = true;
            if (!directStateCheck) {
                rotationA = (rotationB + 45) % 128;
                countLeave = rotationA % 2 == 0;
            }
            // A copy is intersected so that retainAll leaves the set returned by the store
            // untouched.
            Collection commonPlaces = new HashSet(this.locationStore.getStringSetA());
            commonPlaces.retainAll(detectedPlaces);
            if (!commonPlaces.isEmpty()) {
                return;
            }
            if (countLeave) {
                rotationB = (rotationA + 35) % 128;
            }
            this.locationStore.setFirstRunFlag(false);
            resetState();
            this.eventNotifier.dispatcher.dispatch(ActivityType.HOME, new Object[]{0.0F});
            return;
        }

        // Outside the A and B states, only the reset value leads anywhere; any other string leaves
        // the state unchanged.
        if (!this.locationStore.getStoredString().equalsIgnoreCase(decodeString((short) (offsetSeed | 0x2c), (byte) (lookupBytes[85] - 1), (byte) (-lookupBytes[41])))) {
            String current = this.locationStore.getStoredString();
            short stateKey = (short) (offsetSeed | 0x8e);
            // From the reset state, a match with set A wins over set B: if the list holds members
            // of both, HOME 1.0F is sent and B is not checked.
            if (current.equalsIgnoreCase(decodeString(stateKey, (byte) (stateKey & 0x7d), (byte) (-lookupBytes[71])))) {
                Collection commonPlaces = new HashSet(this.locationStore.getStringSetA());
                commonPlaces.retainAll(detectedPlaces);
                if (commonPlaces.isEmpty()) {
                    Collection sharedB = new HashSet(this.locationStore.getStringSetB());
                    sharedB.retainAll(detectedPlaces);
                    if (!sharedB.isEmpty()) {
                        this.eventNotifier.dispatcher.dispatch(ActivityType.OFFICE, new Object[]{1.0F});
                        this.locationStore.setOptionC(true);
                        enterPlaceBState();
                    }
                } else {
                    rotationB = (rotationA + 47) % 128;
                    this.eventNotifier.dispatcher.dispatch(ActivityType.HOME, new Object[]{1.0F});
                    this.locationStore.setFirstRunFlag(true);
                    enterPlaceAState();
                }
            }
        } else {
            // In the B state, the first call with no member of set B sends OFFICE 0.0F, clears
            // option C and writes the reset value directly, the same value resetState writes.
            Collection sharedB = new HashSet(this.locationStore.getStringSetB());
            sharedB.retainAll(detectedPlaces);
            if (sharedB.isEmpty()) {
                this.eventNotifier.dispatcher.dispatch(ActivityType.OFFICE, new Object[]{0.0F});
                this.locationStore.setOptionC(false);
                short stateKey = (short) (offsetSeed | 0x8e);
                this.locationStore.setStoredString(decodeString(stateKey, (byte) (stateKey & 0x7d), (byte) (-lookupBytes[71])));
            }
        }
    }

    /**
     * Writes the reset value: start 159 and length key 29, so reading begins at lookupBytes[28]
     * and yields 20 characters.
     */
    private void resetState() {
        short stateKey = (short) (offsetSeed | 0x8e);
        this.locationStore.setStoredString(decodeString(stateKey, (byte) (stateKey & 0x7d), (byte) (-lookupBytes[71])));
    }

    /**
     * Writes the A value; updatePlaces compares against the same arguments, so both places must
     * change together.
     */
    private void enterPlaceAState() {
        this.locationStore.setStoredString(decodeString(162, (byte) (lookupBytes[85] + 1), (byte) lookupBytes[18]));
    }

    /**
     * Writes the B value; start offsetSeed | 0x2c is 61, so reading begins at lookupBytes[126].
     */
    private void enterPlaceBState() {
        this.locationStore.setStoredString(decodeString((short) (offsetSeed | 0x2c), (byte) (lookupBytes[85] - 1), (byte) (-lookupBytes[41])));
    }

    /**
     * Supplied by the caller; updatePlaces asks isEnabled before dumping scans, and reportLocation
     * calls disable.
     */
    public interface Toggle {
        boolean isEnabled();

        void disable();
    }

    // Each character is the running sum of the deltas stored in lookupBytes.
    private static String decodeString(int start, int lengthKey, int seed) {
        // The first character is seed + 67 itself; each later one adds lookupBytes[pos], with pos
        // starting at 187 - start, so start 109 reads from index 78.
        int value = seed + 67;
        int pos = 187 - start;
        // Length is 49 - lengthKey and must be at least 1, since one byte is written before the
        // length check; a lengthKey of 48 yields a single character.
        int length = 49 - lengthKey;
        byte[] out = new byte[length];
        int index = 0;
        while (true) {
            int next = index + 1;
            out[index] = (byte) value;
            if (next == length) {
                // The hibyte constructor maps each byte to a char from 0 to 255, negative bytes to
                // 128–255, and intern returns the shared instance, so equal results are one
                // object.
                return new String(out, 0).intern();
            }
            index = next;
            // Output is cast to byte, so the running int may leave the byte range without error.
            value = lookupBytes[pos] + value;
            pos++;
        }
    }
}
