/*
 * Coordinates three history tables (locations, user states and Wi-Fi states) that share one
 * DatabaseController. The constructor builds the tables and passes them to the controller, then
 * has each table load its stored size. Insert calls go to the matching table with the shared
 * controller; when a table reports a swap, the matching callback method is posted to the main
 * thread. History reads are passed straight to the tables. Table names and a log message come from
 * a private routine that rebuilds strings from a static byte table filled when the class loads.
 */
package fenronor.pd.service.history;

import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.WifiState;
import fenronor.pd.service.userstate.UserState;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods hold no locks and shared fields are set only in the constructor, so thread safety
 * depends on the tables and the controller.
 */
public class DatabaseManager {

    /**
     * Input to decodeString; it is filled by the static initializer before any constructor runs,
     * so decoding in instance methods sees a filled table.
     */
    private static byte[] encodedBytes = null;
    private static int seedValue;
    /**
     * Only read in decodeString, where its parity chooses between two branches that give the same
     * result.
     */
    private static int decodeState = 0;
    private static int decodeIndex = 1;

    static {
        initEncodedBytes();
    }

    private WifiTable wifiTable;
    private LocationTable locationTable;
    private UserStateTable userStateTable;
    private DatabaseController databaseController;
    private DatabaseManagerCallback callback;

    /**
     * Stands in for a null callback so the posted runnables can call methods without null checks.
     */
    private static final DatabaseManagerCallback NO_OP_CALLBACK = new DatabaseManagerCallback() {
        @Override
        public void onLocationDatabaseSwap() {
        }

        @Override
        public void onWifiDatabaseSwap() {
        }

        @Override
        public void onUserStateDatabaseSwap() {
        }
    };

    public DatabaseManager(
            Context context, DatabaseManagerCallback callback) {
        this.callback = callback;
        // With a null callback, swaps are still detected but go unreported.
        if (this.callback == null) {
            this.callback = NO_OP_CALLBACK;
        }
        // Must run before the DatabaseController is built, because getTables would otherwise hand
        // it null entries.
        initTables();
        databaseController = new DatabaseController(context, getTables());
        // Each table queries the controller for its current size, so this step needs the
        // controller already built.
        loadTableSizes();
        // The log text is decoded from the byte table and interned, as the table names are.
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                decodeString((byte) encodedBytes[67], (short) encodedBytes[369], (byte) encodedBytes[57]).intern());
    }

    /**
     * Builds a new list on each call, in the order location, user state, Wi-Fi, and passes it to
     * the controller.
     */
    private List<ISQLTable> getTables() {
        List<ISQLTable> tables = new ArrayList<>();
        tables.add(locationTable);
        tables.add(userStateTable);
        tables.add(wifiTable);
        return tables;
    }

    /**
     * Each table name is decoded from the byte table at its own offset and interned.
     */
    private void initTables() {
        byte seed;
        locationTable = new LocationTable(decodeString(seed = (byte) encodedBytes[28], (short) (seed | 0x63), (byte) encodedBytes[28]).intern());
        userStateTable = new UserStateTable(decodeString((byte) (encodedBytes[288] - 1), (short) 284, (byte) encodedBytes[28]).intern());
        wifiTable = new WifiTable(decodeString((byte) encodedBytes[288], (short) encodedBytes[198], (byte) encodedBytes[28]).intern());
    }

    private void loadTableSizes() {
        locationTable.loadTablesSize(databaseController);
        userStateTable.loadTablesSize(databaseController);
        wifiTable.loadTablesSize(databaseController);
    }

    /**
     * The table's insert returns true when it has switched databases; only then is a listener
     * notified.
     */
    public void insertWifi(WifiState wifiState) {
        boolean dbSwapped = wifiTable.insert(wifiState, databaseController);
        if (dbSwapped) {
            // Posting to the main looper runs the callback on the main thread whatever thread
            // called insert, and it runs later, after this method has returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onWifiDatabaseSwap();
                }
            });
        }
    }

    /**
     * Same swap-and-notify flow as insertWifi, applied to a batch of locations in one table call.
     */
    public void insertLocations(List<Location> locations) {
        boolean dbSwapped = locationTable.insert(locations, databaseController);
        if (dbSwapped) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationDatabaseSwap();
                }
            });
        }
    }

    /**
     * Same flow for one user state, reported through onUserStateDatabaseSwap.
     */
    public void insertUserState(UserState userState) {
        boolean dbSwapped = userStateTable.insert(userState, databaseController);
        if (dbSwapped) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onUserStateDatabaseSwap();
                }
            });
        }
    }

    /**
     * The size argument and the result shape are set by the table; this class adds no checks.
     */
    public List<String> getWifiHistory(int size) {
        return wifiTable.getWifiHistory(size, databaseController);
    }

    public List<UserState> getUserStateHistory(int size) {
        return userStateTable.getUserStateHistory(size, databaseController);
    }

    public List<Location> getLocationsHistory(int size) {
        return locationTable.getLocationsHistory(size, databaseController);
    }

    /**
     * Reads the location table's secondary history through the same shared controller.
     */
    public List<Location> getSecondaryLocationsHistory(int size) {
        return locationTable.getSecondaryLocationsHistory(size, databaseController);
    }

    // Decodes a string from the encoded byte table by running differences.
    private static String decodeString(short lengthSeed, short offset, byte keySeed) {
        // Reading starts five bytes past the offset, because nextIndex is sourceIndex plus one
        // before the first read.
        int sourceIndex = offset + 4;
        // The first output byte is keySeed times 44 plus 67.
        int keyStart = keySeed * 44 + 67;
        // Output length is 186 minus three times lengthSeed; a lengthSeed of 60, for example,
        // gives 6 bytes.
        int length = 186 - lengthSeed * 3;
        byte[] source = encodedBytes;
        byte[] result = new byte[length];
        int lastIndex = length - 1;
        int current = 0;
        int position;
        int pendingDelta = 0;
        int pendingIndex = 0;
        int pendingCurrent = 0;
        int applyPending;
        // With no table, the first byte becomes lastIndex minus keyStart minus 1; both branches
        // reach that value, one at once and one deferred through the pending fields.
        if (source == null) {
            int counter = decodeState + 107;
            decodeIndex = counter % 128;
            int state = 0;
            int reset;
            if (counter % 2 == 0) {
                state = 42;
                reset = 0;
            } else {
                reset = 1;
            }
            while (true) {
                if (reset != 0) {
                    state = 29;
                    reset = 0;
                    continue;
                }
                switch (state) {
                    case 29:
                        pendingCurrent = lastIndex;
                        pendingIndex = sourceIndex;
                        pendingDelta = keyStart;
                        position = 0;
                        applyPending = 1;
                        break;
                    case 42:
                        current = -keyStart + lastIndex - 1;
                        position = 0;
                        applyPending = 0;
                        break;
                    default:
                        reset = 1;
                        continue;
                }
                break;
            }
        } else {
            // The usual path: the first output byte is keyStart itself.
            current = keyStart;
            position = 0;
            applyPending = 0;
        }
        decodeLoop:
        while (true) {
            // Finishes an update that branch 1 below stored for later, so the deferred and direct
            // paths give the same bytes.
            if (applyPending != 0) {
                sourceIndex = pendingIndex;
                current = -pendingDelta + pendingCurrent - 1;
                applyPending = 0;
                continue;
            }
            int nextIndex = sourceIndex + 1;
            // Each output byte is the low eight bits of the running value.
            result[position] = (byte) current;
            int nextPosition = position + 1;
            // Ends after writing position lastIndex, so exactly length bytes are written and the
            // last step reads no delta.
            if (position == lastIndex) {
                return new String(result, 0);
            }
            // Each later byte is the previous value minus the table byte minus 1; for example, a
            // value of 100 and a delta of -5 give 104.
            byte delta = source[nextIndex];
            int counter = decodeState + 25;
            decodeIndex = counter % 128;
            int state = 0;
            int reset;
            // The parity of decodeState plus 25 only picks whether the update runs now (case 0) or
            // at the top of the loop (case 1).
            if (counter % 2 == 0) {
                state = 0;
                reset = 0;
            } else {
                reset = 1;
            }
            while (true) {
                if (reset != 0) {
                    state = 1;
                    reset = 0;
                    continue;
                }
                switch (state) {
                    // Applies the running difference at once and moves to the next table byte.
                    case 0:
                        current = -delta + current - 1;
                        position = nextPosition;
                        sourceIndex = nextIndex;
                        applyPending = 0;
                        continue decodeLoop;
                    // Saves the delta, index and value so the top of the loop can apply them.
                    case 1:
                        position = nextPosition;
                        pendingDelta = delta;
                        pendingIndex = nextIndex;
                        pendingCurrent = current;
                        applyPending = 1;
                        continue decodeLoop;
                    default:
                        reset = 1;
                        continue;
                }
            }
        }
    }

    /**
     * Called once from the static block; fills the byte table that decodeString reads by offset.
     */
    private static void initEncodedBytes() {
        encodedBytes = new byte[]{69, 30, -24, 98, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -42, 2, 37, -47, -2, -6, 51,
                -38, -20, 14, -11, -2, 0, 50, -88, 13, 2, -4, 9, -15, 11, -9, -6, 69, -60, -10, 2, 3, -10, -7, 20, -22,
                10, -5, 7, 68, -42, -6, -7, 14, -3, 1, -14, 49, -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21, 44, -76,
                13, 2, -4, -11, -2, 18, -20, 14, 68, -53, 14, -20, 3, 42, 0, 42, -48, 12, 3, -20, 14, 68, -52, 1, 4,
                -30, -12, 14, 68, -37, 1, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -42, 2, 37, -47, -2, -6, 51,
                -38, -20, 14, -11, -2, 0, 50, -77, -4, 11, 1, -20, 10, -7, 0, -6, 19, -15, 11, -9, -6, 69, -60, -10, 2,
                3, -10, -7, 20, -22, 10, -5, 7, 68, -42, -6, -7, 14, -3, 1, -14, 49, -49, -3, 8, -5, 11, -18, -8, 56,
                -44, 5, -21, 44, -65, 10, -20, 83, -53, 14, -20, 3, 39, -65, -4, 0, 6, 70, -53, 14, -20, 3, 39, -54, -3,
                -1, -19, 2, 16, -3, -23, 88, -51, 12, 3, -12, 31, -65, -4, 11, 1, -20, 10, -7, 0, 14, -22, 10, -5, 7,
                68, -42, -6, -7, 14, -3, 1, -14, 37, -69, -3, 2, -8, 12, 4, -2, -14, 81, -53, 14, -20, 3, 39, 11, -66,
                -12, -9, 83, -51, 12, 3, -12, 31, -72, 2, 10, -1, 0, 67, -51, 12, 3, -12, 31, -55, -4, 3, -18, 8, -6, 6,
                70, -51, 12, 3, -12, 31, -55, 0, -18, 81, -51, 12, 3, -12, 34, -16, 12, 3, -20, 14, 36, -53, 18, -2,
                -11, 6, 36, -42, 2, 37, -47, -2, -6, 51, -38, -20, 14, -11, -2, 0, 50, -86, 1, 13, -14, 18, -21, -2, 18,
                -20, 14, 5, -15, 11, -9, -6, 69, -60, -10, 2, 3, -10, -7, 20, -22, 10, -5, 7, 68, -42, -6, -7, 14, -3,
                1, -14, 49, -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21, 44, -72, -2, 18, -20, 14, -15, 82, -53, 14,
                -20, 3, 42};
        seedValue = 130;
    }

    /**
     * Receives swap notifications on the main thread, one method per table type.
     */
    public interface DatabaseManagerCallback {

        void onLocationDatabaseSwap();

        void onUserStateDatabaseSwap();

        void onWifiDatabaseSwap();
    }
}
