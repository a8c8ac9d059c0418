package fenronor.pd.service.history;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.WifiState;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

public class WifiTable extends BaseTable {

    public static int WIFI_TABLE_LIMIT = 5000;

    /**
     * Decoded once per instance while the object is built, so keyBytes is already filled by the
     * static initializer.
     */
    private String firstUpgradeCommand = decodeString((short) 158, (byte) -WifiTable.keyBytes[23], (byte) (WifiTable.keyBytes[83] - 1));

    private String secondUpgradeCommand = decodeString((short) 274, (byte) -WifiTable.keyBytes[23], (byte) (WifiTable.keySeed >>> 2));

    private static final int FLAG_SET = 1;

    private static final int FLAG_CLEAR = 0;

    private static byte[] keyBytes;

    private static int keySeed;

    private static int opCounter;

    private static int opCounterAlt;

    public WifiTable(String tableName){
        super(tableName);
    }

    @Override
    public String getCreateCommand() {
        return mCreateTable;
    }

    @Override
    public List<String> getUpgradeCommands() {
        final List<String> upgradeCommands = new ArrayList<>();

        // Returned in a fixed order, first then second, and run in that order.
        upgradeCommands.add(firstUpgradeCommand);
        upgradeCommands.add(secondUpgradeCommand);
        return upgradeCommands;
    }

    @Override
    protected String getMainHistoryTableName() {
        return decodeString((short) keyBytes[39], (byte) keyBytes[176], (byte) keyBytes[57]);
    }

    @Override
    protected String getSecondaryHistoryTableName() {
        return decodeString((short) keyBytes[161], (byte) keyBytes[176], (byte) keyBytes[11]);
    }

    public boolean insert(WifiState wifiState, DatabaseController databaseController) {

        SQLiteDatabase db = null;
        boolean wifiStateWasAdded = false;
        final long currentTime = System.currentTimeMillis();

        try {
            db = databaseController.getWritableDatabase();
            if (db != null) {

                // swap the tables once a day has passed since the last swap
                if (MobilityService.getLastTimeWifiHistoryTableWasSwapped() > 0L
                        && currentTime - MobilityService.getLastTimeWifiHistoryTableWasSwapped() >= 86400000L) {
                    swapHistoryTables(db);
                    // The result reports whether a swap happened, not whether the row was
                    // inserted.
                    wifiStateWasAdded = true;
                } else if (MobilityService.getLastTimeWifiHistoryTableWasSwapped() == 0L) {
                    // update current time
                    MobilityService.setLastTimeWifiHistoryTableWasSwapped(currentTime);
                }

                // attempt to save new entry to database
                ContentValues values = new ContentValues();
                values.put(decodeString((short) (keySeed - 2), (byte) keyBytes[29], (byte) keyBytes[37]), wifiState.getClientTime());
                values.put(decodeString((short) (keySeed & 0x1f), (byte) keyBytes[176], (byte) keyBytes[57]), wifiState.getWifiStateAsJson().toString());

                try {
                    db.insert(decodeString((short) keyBytes[39], (byte) keyBytes[176], (byte) keyBytes[57]), null, values);
                    // Counts the row for the main table. swapHistoryTables later moves this count
                    // to the secondary table.
                    mMainTableSize++;
                } catch (SQLException e) {
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((short) (keySeed & 0x1f3), (byte) ((short) (keySeed & 0x1f3) & 0xbf), (byte) (keyBytes[149] - 1)), e.getMessage());
                }

            }
        } catch (Throwable t) {
            throw t;
        } finally {
            if (db != null) {
                // Closed on every path, including rethrown errors, so each call opens its own
                // database handle.
                db.close();
            }
        }

        return wifiStateWasAdded;
    }

    private void swapHistoryTables(SQLiteDatabase db) {

        // swap and create new tables
        MobilityService.setLastTimeWifiHistoryTableWasSwapped(System.currentTimeMillis());

        // The sizes move before the SQL runs. Main starts again at zero and secondary takes the
        // old main count.
        mSecondaryTableSize = mMainTableSize;
        mMainTableSize = 0;

        // Uses the same arguments as secondUpgradeCommand, so a swap runs the same statement as
        // the second upgrade step.
        db.execSQL(decodeString((short) 274, (byte) -keyBytes[23], (byte) (keySeed >>> 2)));
        // The extra statement and the recreation of the main table run only when the old main
        // table held rows.
        if (mSecondaryTableSize > 0) {
            try {
                db.execSQL(decodeString((short) 240, (byte) 54, (byte) (keyBytes[14] + 1)));
            } catch (SQLException e) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((short) 54, (byte) -keyBytes[233], (byte) keyBytes[11]), decodeString((short) 195, (byte) (keySeed & 0xb3), (byte) keyBytes[243]));
            }
            createMainTableIfNeededSafe(db);
        }
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((short) 54, (byte) -keyBytes[233], (byte) keyBytes[11]));

    }

    public List<String> getWifiHistory(int numberToFetch,DatabaseController databaseController) {

        List<String> wifiStateListAsJson = null;
        SQLiteDatabase db = null;

        try {
            db = databaseController.getReadableDatabase();
            if (db != null) {

                // Reads only the secondary table. It returns null, not an empty list, when the
                // database is unavailable or the secondary size is 0, so callers must handle null.
                if (mSecondaryTableSize > 0) {
                    wifiStateListAsJson = queryWifiHistory(db, numberToFetch, decodeString((short) keyBytes[161], (byte) keyBytes[176], (byte) keyBytes[11]));
                }

            }
        } catch (Throwable t) {
            throw t;
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return wifiStateListAsJson;
    }

    private List<String> queryWifiHistory(SQLiteDatabase db, int limit, String historyTable) {

        List<String> ret = new ArrayList<>();
        Cursor c;

        String sql = decodeString((short) 67, (byte) keyBytes[197], (byte) keyBytes[11])
            + historyTable + decodeString((short) keyBytes[14], (byte) keyBytes[24], (byte) keyBytes[159])
            + decodeString((short) (keySeed - 2), (byte) keyBytes[29], (byte) keyBytes[37])
            + decodeString((short) keyBytes[176], (byte) keyBytes[24], (byte) keyBytes[6])
            + decodeString((short) (keySeed + 4), (byte) keyBytes[24], (byte) keyBytes[27])
            + limit;

        try {
            c = db.rawQuery(sql, null);
        } catch (SQLiteException e) {
            // A failed query marks the table whose name matches as empty, main or secondary, so
            // later reads skip it until it is filled again.
            if (historyTable.indexOf(decodeString((short) -keyBytes[233], (byte) keyBytes[11], (byte) keyBytes[176])) != -1) {
                mMainTableSize = 0;
            } else {
                mSecondaryTableSize = 0;
            }
            return ret;
        }

        if (c == null) {
            return ret;
        }
        if (c.moveToFirst()) {
            do {
                // Column 1 holds the JSON text, which matches the second value put in insert.
                String json = c.getString(1);
                ret.add(json);
            } while (c.moveToNext());
        }
        c.close();

        return ret;
    }

    /**
     * Builds a string of length + 4 bytes: the first byte is 119 - remainder, and each later byte
     * adds keyBytes[key] to the previous one, with key starting at 278 - offset. The arguments
     * must keep key + length + 2 inside keyBytes, or the read throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(short offset, byte remainder, short length) {

        int value = 119 - remainder;
        byte[] bytes = keyBytes;
        int size = length + 4;
        int key = 278 - offset;
        byte[] decoded = new byte[size];
        int i = 0;

        if (bytes == null) {
            value += key;
            key++;
        }
        // each byte is the running sum of the table entries
        while (true) {
            decoded[i] = (byte) value;
            i++;
            if (i == size) {
                // The hibyte constructor turns each byte into the char (0 << 8) | (b & 0xff), so
                // every char lies in 0..255. Interning lets equal table and column names share one
                // instance.
                return new String(decoded, 0).intern();
            }
            value = bytes[key] + value;
            key++;
        }
    }

    static {
        // Must run before anything calls decodeString. The instance fields and every method here
        // read keyBytes, and class initialisation finishes before any constructor runs.
        initByteTable();

        opCounter = 0;
        opCounterAlt = 1;

    }

    private static void initByteTable() {
        keyBytes = new byte[] {
            2, 47, 90, 124, 14, -3, 1, -48, 52, -19, 1, 10, -7, -37, 41, -3, -38, 37, 19, -15, 10, 1, -1,
            -51, 87, -14, -3, 3, -10, 20, -14, -2, 12, -1, -10, -3, 17, 7, 11, 8, -15, 13, -50, 52, -19, 1, 10, -7,
            -37, 87, -14, -3, 3, -10, 14, -12, 8, 5, -78, 50, -13, 9, -13, 12, -8, -37, 52, -5, -47, 87, -14, -3, 3,
            -10, 20, -14, -2, 12, -1, -10, -3, 17, 7, 27, 8, 3, -7, -1, -68, 84, -5, -79, 82, -13, 9, -13, 12, -8,
            -69, 70, 3, 9, 1, 1, -84, 84, -19, 1, 10, -7, -69, 84, -5, -79, 83, -14, -2, 12, -1, -10, 14, -3, 1,
            -48, 52, -19, 1, 10, -7, -37, 41, -3, -38, 37, 19, -15, 10, 1, -1, -51, 87, -14, -3, 3, -10, 14, -12, 8,
            5, 44, -3, 4, -4, 11, -52, 9, -3, -4, 9, 6, -21, 21, -11, 4, -8, 27, 8, 3, -7, -1, -68, 84, -5, -79, 65,
            3, 0, -68, 78, -9, 18, -87, 87, -14, -3, 3, -73, 82, -13, -2, 12, 3, -14, -68, 84, -5, -79, 36, -2, -34,
            13, -13, 69, 19, -21, 2, 11, 4, -11, 6, -1, -14, 7, -7, -2, 17, -52, 10, -10, 38, 12, -3, -2, -45, 18,
            -3, 3, -21, 13, 1, 10, -7, 14, -32, 36, -22, 15, 47, 3, -14, 1, 13, -50, 34, 23, -57, -12, 8, 5, -14,
            -3, 3, 10, 1, -19, 19, -15, -14, -3, 3, -10, 20, -14, -2, 12, -1, -10, -3, 17, 7, -14, -3, 3, -10, 14,
            -12, 8, 5, 36, 1, 14, -16
        };
        keySeed = 125;

    }

}
