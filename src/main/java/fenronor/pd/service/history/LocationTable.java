package fenronor.pd.service.history;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class LocationTable extends BaseTable {

    /**
     * The default limit value of rows in the locations history table
     */
    public static int LOCATIONS_TABLE_LIMIT = 10000;

    private String mUpgradeCommand;
    private String mSwapCommand;

    public LocationTable(String tableName) {
        super(tableName);

        mUpgradeCommand = decodeString(352, 352 & 0xb8, (byte) -mDecodeTable[142]);

        mSwapCommand = decodeString(134, mDecodeTable[231], (byte) -mDecodeTable[142]);
    }

    @Override
    protected String getMainHistoryTableName() {
        return decodeString(61, mDecodeTable[19], mDecodeTable[28]);
    }

    @Override
    protected String getSecondaryHistoryTableName() {
        return decodeString(179, mDecodeTable[275], mDecodeTable[28]);
    }

    /**
     * Get the creation command string
     * @return the creation command as a String
     */
    @Override
    public String getCreateCommand() {
        // mCreateTable is inherited from BaseTable.
        return mCreateTable;
    }

    /**
     * Return a list of the commands required for the upgrade
     * @return a list of strings representing the commands for the upgrade
     */
    @Override
    public List<String> getUpgradeCommands() {
        // The order matters: the upgrade command runs before the swap command.
        List<String> commands = new ArrayList<String>();
        commands.add(mUpgradeCommand);
        commands.add(mSwapCommand);
        return commands;
    }

    /**
     * Perform the needed inserts to the locations table
     *
     * @param locations the list of locations that would be inserted to the table
     * @return true if the history tables were swapped during this call
     * @throws NullPointerException if the list is null
     */
    public boolean insert(List<Location> locations, DatabaseController dbCtrl) {
        boolean bContinue = false;
        SQLiteDatabase db = null;

        long time = System.currentTimeMillis();

        try {
            db = dbCtrl.getWritableDatabase();

            if (db != null) {

                // swap the tables once a day; the first run only records the time
                if (MobilityService.getLastTimeLocationsHistoryTableWasSwapped() > 0
                        && (time - MobilityService.getLastTimeLocationsHistoryTableWasSwapped() >= 86400000L)) {
                    swapTables(db);
                    bContinue = true;
                } else if (MobilityService.getLastTimeLocationsHistoryTableWasSwapped() == 0) {
                    MobilityService
                            .setLastTimeLocationsHistoryTableWasSwapped(time);
                }

                // A null list throws NullPointerException here, and the database is still closed
                // in the finally block.
                for (Location location : locations) {
                    Bundle extras = location.getExtras();
                    if (extras == null) {
                        continue;
                    }
                    ContentValues cValues = new ContentValues();

                    // Locations without this extras time (or with 0) are skipped and never
                    // inserted.
                    long locationTime = extras.getLong(decodeString(313, mDecodeTable[65], mDecodeTable[309]), 0);

                    if (locationTime != 0) {
                        cValues.put(decodeString(240, mDecodeTable[65], mDecodeTable[275]), locationTime);
                        cValues.put(decodeString(118, mDecodeTable[29], mDecodeTable[28]), Double.toString(location
                                .getLatitude()));
                        cValues.put(decodeString(332, mDecodeTable[5], mDecodeTable[28]), Double.toString(location
                                .getLongitude()));
                        cValues.put(decodeString(mDecodeTable[25], mDecodeTable[137], mDecodeTable[64]), location
                                .getAccuracy());
                        cValues.put(decodeString(mKeyOffset | 0x20, mDecodeTable[39], mDecodeTable[28]), location.getTime());
                        cValues.put(decodeString(mKeyOffset & 0x1ef, mDecodeTable[137], mDecodeTable[4]), location.getProvider());

                        if (location.hasAltitude())
                            cValues.put(decodeString(120, mDecodeTable[29], mDecodeTable[64]), location.getAltitude());
                        else
                        // -9999 marks a missing altitude
                            cValues.put(decodeString(120, mDecodeTable[29], mDecodeTable[64]), -9999);

                        if (location.hasSpeed())
                            cValues.put(decodeString(386, mDecodeTable[18], mDecodeTable[29]),
                                    location.getSpeed());
                        else
                            cValues.put(decodeString(386, mDecodeTable[18], mDecodeTable[29]), -1);

                        if (location.hasBearing())
                            cValues.put(decodeString(326, mDecodeTable[23],
                                                     (byte) (mDecodeTable[64] - 1)), location.getBearing());
                        else
                            cValues.put(decodeString(326, mDecodeTable[23],
                                                     (byte) (mDecodeTable[64] - 1)), -1);


                        cValues.put(decodeString(263, mDecodeTable[29],
                                                 (byte) (mDecodeTable[29] | 0x11)),
                                    extras.getDouble(decodeString(265, mDecodeTable[30], (byte) -mDecodeTable[15]), -9999));

                        // The caller's extras are emptied once their values have been copied into
                        // the row.
                        extras.clear();

                        NotificationLogManager.getInstance().log(
                                ServiceLoggingSettings.LogType.GENERAL, decodeString(273, (byte) (mDecodeTable[86] + 1), (byte) -mDecodeTable[158]),
                                location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getTime());
                        // A failed insert is logged and skipped without failing the batch.
                        // mMainTableSize only counts successful inserts.
                        try{
                        	db.insert(decodeString(61, mDecodeTable[19], mDecodeTable[28]), null, cValues);
                            mMainTableSize++;
                        }
                        catch(SQLException e){
                            NotificationLogManager.getInstance().log(
                        		ServiceLoggingSettings.LogType.GENERAL, decodeString(197, mDecodeTable[302], mDecodeTable[178]),
                                e.getMessage());
                        }
                    }
                }

            }
        } finally {

            // The database is closed on every path, including exceptions, so callers must not keep
            // using a handle from this controller after the call.
            if (db != null){
                db.close();
            }
        }

        // True only when a swap happened during this call. Rows inserted afterwards go into the
        // freshly emptied main table.
        return bContinue;
    }

    /**
     * The swap time is recorded before any SQL runs, so a failure below still delays the next swap
     * by a day.
     */
    private void swapTables(SQLiteDatabase db) {
        MobilityService
                .setLastTimeLocationsHistoryTableWasSwapped(System
                        .currentTimeMillis());
        // The size counters move with the data: the old main count becomes the secondary count,
        // and main restarts at zero.
        mSecondaryTableSize = mMainTableSize;
        mMainTableSize = 0;
        db.execSQL(decodeString(134, mDecodeTable[231], (byte) -mDecodeTable[142]));

        // With nothing moved into the secondary table, the remaining steps are skipped.
        if (mSecondaryTableSize <= 0) {
            NotificationLogManager.getInstance().log(
                    ServiceLoggingSettings.LogType.GENERAL,
                    decodeString(335, mDecodeTable[32], mDecodeTable[28]));
            return;
        }

        try{
        	// A failure here is only logged, and the main table is still recreated below.
        	db.execSQL(decodeString(mDecodeTable[30], mDecodeTable[16], (byte) -mDecodeTable[158]));
        }
        catch(SQLException e){
        	 NotificationLogManager.getInstance().log(
                     ServiceLoggingSettings.LogType.GENERAL,
                     decodeString(335, mDecodeTable[32], mDecodeTable[28]),
                     decodeString(81, mDecodeTable[315], mDecodeTable[178]));
        }

        // Makes sure inserts have a main table to write to after the swap.
        createMainTableIfNeededSafe(db);

        NotificationLogManager.getInstance().log(
                ServiceLoggingSettings.LogType.GENERAL,
                decodeString(335, mDecodeTable[32], mDecodeTable[28]));
    }

    private List<Location> readLocations(int maxRecordsToRead, SQLiteDatabase db) {
        List<Location> returnedList;

        // If the main table holds fewer rows than requested, all main rows are read and the rest
        // come from the secondary table. For example, asking for 100 with 60 main rows reads 60
        // from main and up to 40 from secondary.
        int remainingRead = maxRecordsToRead - mMainTableSize;
        if (remainingRead > 0) {
            returnedList = queryLocations(db, mMainTableSize,
                    decodeString(61, mDecodeTable[19], mDecodeTable[28]));

            if (mSecondaryTableSize > 0) {
                List<Location> returnedList2 = queryLocations(db, remainingRead,
                        decodeString(179, mDecodeTable[275], mDecodeTable[28]));

                returnedList.addAll(returnedList2);
            }
        } else {
            returnedList = queryLocations(db, maxRecordsToRead,
                    decodeString(61, mDecodeTable[19], mDecodeTable[28]));
        }

        return returnedList;
    }

    private List<Location> queryLocations(SQLiteDatabase db, int limit,
                                          String table) {
        List<Location> returnedList = new ArrayList<Location>();
        String SQL_QUERY;

        // construct SQL query string
        SQL_QUERY = decodeString(mKeyOffset | 0xa0, mDecodeTable[19], (byte) 32)
                + table + decodeString(304, mDecodeTable[28], mDecodeTable[95]);

        SQL_QUERY = SQL_QUERY + decodeString(240, mDecodeTable[65], mDecodeTable[275])
                + decodeString(390, mDecodeTable[18], mDecodeTable[95])
                + decodeString(173, mDecodeTable[23], mDecodeTable[95]) + limit;

        Cursor cursor;

        try{
        	 cursor = db.rawQuery(SQL_QUERY, null);
        }
        catch(SQLiteException e){
        	// A failed query means the table cannot be read, so the matching size counter is
        	// zeroed and an empty list is returned.
        	if(table.indexOf(decodeString(323, mDecodeTable[5], mDecodeTable[30])) != -1)
        		mMainTableSize = 0;
        	else
        		mSecondaryTableSize = 0;

            return returnedList;
        }

        Location tempLocation;
        Bundle bundle = new Bundle();

        // Column order is fixed: 0 is the extras time, 1 to 8 are latitude, longitude, accuracy,
        // time, provider, altitude, speed and bearing, and 9 is the extra double. Text columns are
        // parsed, so a non-numeric value throws.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    tempLocation = new Location("");
                    // The same Bundle is cleared and refilled for each row before being set as
                    // that row's extras.
                    bundle.clear();
                    bundle.putLong(decodeString(313, mDecodeTable[65], mDecodeTable[309]),
                                   Long.parseLong(cursor.getString(0)));
                    bundle.putDouble(decodeString(265, mDecodeTable[30], (byte) -mDecodeTable[15]), cursor.getDouble(9));
                    tempLocation.setExtras(bundle);

                    tempLocation.setLatitude(Double
                            .parseDouble(cursor.getString(1)));
                    tempLocation.setLongitude(Double.parseDouble(cursor
                            .getString(2)));
                    tempLocation.setAccuracy((float) Double.parseDouble(cursor
                            .getString(3)));
                    tempLocation.setTime(Long.parseLong(cursor
                            .getString(4)));
                    tempLocation.setProvider(cursor
                            .getString(5));
                    tempLocation.setAltitude(cursor
                            .getDouble(6));
                    tempLocation.setSpeed(cursor
                            .getFloat(7));
                    tempLocation.setBearing(cursor
                            .getFloat(8));

                    returnedList.add(tempLocation);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return returnedList;
    }

    public List<Location> getLocationsHistory(int maxRecordsToRead, DatabaseController dbCtrl) {
        // Returns null when no database could be opened.
        List<Location> returnedList = null;
        SQLiteDatabase db = null;

        try {
            db = dbCtrl.getReadableDatabase();

            if (db != null) {
                returnedList = readLocations(maxRecordsToRead, db);
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return returnedList;
    }

    public List<Location> getSecondaryLocationsHistory(int maxRecordsToRead, DatabaseController dbCtrl) {
        // Returns null, not an empty list, when the secondary table is known to be empty or no
        // database is open.
        List<Location> returnedList = null;
        SQLiteDatabase db = null;

        try {
            db = dbCtrl.getReadableDatabase();

            if (db != null) {
                // Relies on the in-memory counter, so rows written in an earlier process are not
                // seen until the counter is set again.
                if (mSecondaryTableSize > 0) {
                    returnedList = queryLocations(db, maxRecordsToRead,
                            decodeString(179, mDecodeTable[275], mDecodeTable[28]));
                }
            }
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return returnedList;
    }



    /**
     * Static initializers run in source order, so this null assignment must stay above the static
     * block; moving the block above it would leave the table null after initialization.
     */
    private static byte[] mDecodeTable = null;
    private static int mKeyOffset;

    static {
    	 initDecodeTable();
    }

    private static final int CASE_ZERO = 0;
    private static final int CASE_ONE = 1;
    private static final int CASE_TWO = 2;
    private static final int CASE_THREE = 3;
    private static final int CASE_FOUR = 4;
    private static final int CASE_FIVE = 5;
    private static final int CASE_SIX = 6;
    private static final int CASE_SEVEN = 7;
    private static final int CASE_EIGHT = 8;
    private static final int CASE_NINE = 9;


    // Each character is the previous one plus the next table byte minus one
    private static String decodeString(int offset, int length, byte key) {
        // The table must be initialized before any call; the null branch below only shifts the
        // first value, and the loop would still read from the null table.
        int value = 115 - key;
        int stringLength = length + 3;
        byte[] decodeTable = mDecodeTable;
        int index = offset + 4;
        byte[] resultArray = new byte[stringLength];
        int position = 0;
        if (decodeTable == null) {
            value = index + value - 1;
        }
        while (true) {
            resultArray[position] = (byte) value;
            position++;
            if (position == stringLength) {
                break;
            }
            index++;
            value = value + decodeTable[index] - 1;
        }

        return new String(resultArray, 0).intern();
    }

    private static void initDecodeTable() {
        mDecodeTable = new byte[]{54, 90, 108, -105, 3, 1, 19, -2, -16, 3, 23, 12, 9, -14, 14, -49, 53, -18, 2, 11, -6, -36, 77, 4, -11, -1, 20, -10, 7, 0, 6, -19, 15, -11, 9, 6, -77, 51, -12, 10, -12, 13, -7, -36, 53, -4, -46, 77, 4, -11, -1, 20, -10, 7, 0, 6, -19, 21, -13, -1, 13, 0, -9, -2, 18, 8, 4, -11, -1, 20, -10, 7, 0, 6, -19, 15, -11, 9, 6, 3, -2, 8, -12, -4, 2, 14, 28, 9, 4, -6, 0, -67, 85, -4, -78, 83, -12, 10, -12, 13, -7, -68, 71, 4, 10, 2, 2, -83, 85, -18, 2, 11, -6, -68, 85, -4, -78, 84, -13, -1, 13, 0, -9, -10, 20, 12, 9, 4, -11, -1, 20, -10, 7, 0, -14, 22, -10, 5, -7, 15, -2, 2, -47, 53, -18, 2, 11, -6, -36, 42, -2, -37, 38, 20, -14, 11, 2, 0, -50, 77, 4, -11, -1, 20, -10, 7, 0, 6, -19, 21, -13, -1, 13, 0, -9, -2, 18, 8, 45, -2, 5, -3, 12, -51, 4, -11, -1, 20, -10, 7, 0, 6, -19, 21, -13, -1, 13, 0, -9, -2, 18, 8, 28, 9, 4, -6, 0, -67, 85, -4, -78, 66, 4, 1, -67, 79, -8, 19, -86, 77, 4, -11, -1, 20, -10, 7, 0, -77, 85, -4, -78, 37, -1, -33, 14, -12, 70, 20, -20, 3, 12, 5, -10, 7, 0, 10, -2, -3, 10, 7, -20, 22, -10, 5, -7, -13, 8, -6, -1, 18, -51, 11, -9, 39, 13, -2, -1, -44, 0, 18, 0, 18, -2, -1, -7, 16, -14, 14, 4, 1, -35, 45, 4, -11, -1, 20, -10, 7, 0, -45, 53, -4, -46, 45, 4, -11, -1, 20, -10, 7, 0, -45, 41, 2, 11, 2, -4, 4, 8, 48, 4, -13, 2, 14, -49, 35, 24, -56, 10, -2, -3, 10, 7, 12, -10, -10, 5, -7, -11, 9, 6, 4, -3, 18, -8, 6, -6, 4, 0, -6, 4, -11, -1, 20, -10, 7, 0, -25, 14, 2, 11, -6, 15, -31, 37, -21, 16, 15, -2, 2, -47, 53, -18, 2, 11, -6, -36, 42, -2, -37, 38, 20, -14, 11, 2, 0, -50, 77, 4, -11, -1, 20, -10, 7, 0, 6, -19, 15, -11, 9, 6, -2, -10, 1, 0, 37, 2, 15, -15};
        mKeyOffset = 90;
    }


}
