package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

/**
 * Keeps location snapshots in SQLite as current entries plus a pending set produced by the
 * once-a-day rotation in insertRecord; pendingCount decides whether queryRecords reads anything.
 */
public final class SqliteRecordStore extends BaseStore {
    private static int seed;
    private static byte[] encodedStrings;
    public static int maxRecords;
    /**
     * Runs after the static block, so the table and seed are already filled; with seed 233, seed
     * >>> 1 is 116.
     */
    private String firstType = decode((short) (seed >>> 1), (byte) encodedStrings[2], (byte) encodedStrings[197]);
    private String secondType = decode((short) encodedStrings[176], (byte) encodedStrings[32], (byte) encodedStrings[197]);

    static {
        initStrings();
        maxRecords = 5000;
    }

    public SqliteRecordStore(String str) {
        super(str);
    }

    @Override
    public final String getName() {
        return this.purgeSql;
    }

    @Override
    public final ArrayList<String> getTypes() {
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add(this.firstType);
        arrayList.add(this.secondType);
        return arrayList;
    }

    @Override
    protected final String getEntryCountQuery() {
        return decode((short) 266, (byte) encodedStrings[219], (byte) encodedStrings[24]);
    }

    @Override
    protected final String getPendingCountQuery() {
        // With seed 233 this gives s = 253 and a length argument of 33, so the text is 14
        // characters; queryRecords builds the same text.
        short s = (short) (seed | 0x14);
        return decode(s, (byte) (s & 0x23), (byte) encodedStrings[24]);
    }

    /**
     * Returns true only on a call that rotated, whether or not its insert then succeeded; false
     * when no database is available or no rotation happened.
     */
    public final boolean insertRecord(LocationSnapshot locationSnapshot, DatabaseHelper databaseHelper) {
        long currentTimeMillis = System.currentTimeMillis();
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = databaseHelper.getWritableDatabase();
            if (writableDatabase == null) {
                return false;
            }
            boolean rotated;
            // Once a day the current entries become the pending ones
            if (MobilityService.getLastResetTime() > 0L
                    && currentTimeMillis - MobilityService.getLastResetTime() >= 86400000L) {
                // Uses a fresh clock reading, not currentTimeMillis, as the start of the next day.
                MobilityService.setLastResetTime(System.currentTimeMillis());
                // Order matters: pendingCount must take entryCount before entryCount is zeroed.
                this.pendingCount = this.entryCount;
                this.entryCount = 0;
                // Executes the same decoded text that secondType holds.
                writableDatabase.execSQL(decode((short) encodedStrings[176], (byte) encodedStrings[32],
                        (byte) encodedStrings[197]));
                if (this.pendingCount > 0) {
                    try {
                        short s = (short) encodedStrings[243];
                        byte b = (byte) encodedStrings[6];
                        writableDatabase.execSQL(decode(s, b, (byte) (b | 0x20)));
                    } catch (SQLException e) {
                        byte b = (byte) (seed & 0x37);
                        Logger.getInstance().log(EventTypes.EventType.ERROR,
                                decode((short) 220, b, (byte) (b | 0x16)),
                                decode((short) -encodedStrings[91], (byte) encodedStrings[61],
                                        (byte) encodedStrings[219]));
                    }
                    // The table is created again even when the statement above failed and was
                    // only logged.
                    runSql(writableDatabase);
                }
                byte b1 = (byte) (seed & 0x37);
                Logger.getInstance().log(EventTypes.EventType.ERROR, decode((short) 220, b1, (byte) (b1 | 0x16)));
                rotated = true;
            } else {
                // A reset time of 0 means none is recorded yet: the first insert stamps it and
                // does not rotate, so the first rotation comes at least a day later.
                if (MobilityService.getLastResetTime() == 0L) {
                    MobilityService.setLastResetTime(currentTimeMillis);
                }
                rotated = false;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put(decode((short) 151, (byte) encodedStrings[197], (byte) 67),
                    Long.valueOf(locationSnapshot.timestamp));
            contentValues.put(decode((short) 245, (byte) encodedStrings[219], (byte) encodedStrings[24]),
                    locationSnapshot.toJson().toString());
            try {
                writableDatabase.insert(decode((short) 266, (byte) encodedStrings[219], (byte) encodedStrings[24]),
                        null, contentValues);
                // entryCount moves only when insert does not throw.
                this.entryCount++;
            } catch (SQLException e2) {
                Logger.getInstance().log(EventTypes.EventType.ERROR,
                        decode((short) (seed & 0x3b7), (byte) encodedStrings[176], (byte) encodedStrings[219]),
                        e2.getMessage());
            }
            return rotated;
        } finally {
            // Closing here covers every return and exception path.
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
    }

    public final ArrayList<String> queryRecords(int i, DatabaseHelper databaseHelper) {
        ArrayList<String> arrayList = null;
        SQLiteDatabase readableDatabase = null;
        try {
            readableDatabase = databaseHelper.getReadableDatabase();
            // Returns null, not an empty list, when no database is open or nothing is pending.
            if (readableDatabase != null && this.pendingCount > 0) {
                short s = (short) (seed | 0x14);
                arrayList = runQuery(readableDatabase, i, decode(s, (byte) (s & 0x23), (byte) encodedStrings[24]));
            }
            return arrayList;
        } finally {
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
    }

    private ArrayList<String> runQuery(SQLiteDatabase sQLiteDatabase, int i, String str) {
        ArrayList<String> arrayList = new ArrayList<>();
        // The count i is appended last and unquoted, after str and the fixed pieces.
        String str2 = decode((short) 207, (byte) (seed & 0x37), (byte) -encodedStrings[23]) + str
                + decode((short) seed, (byte) encodedStrings[17], (byte) encodedStrings[176])
                + decode((short) 151, (byte) encodedStrings[197], (byte) 67)
                + decode((short) 274, (byte) (encodedStrings[14] + 1), (byte) encodedStrings[176])
                + decode((short) 145, (byte) (seed & 0x3e), (byte) encodedStrings[176]) + i;
        Cursor cursor;
        try {
            cursor = sQLiteDatabase.rawQuery(str2, null);
        } catch (SQLiteException e) {
            // A failed query clears only one counter: entryCount when str holds the marker text,
            // otherwise pendingCount. Both cases return an empty list.
            if (str.indexOf(decode((short) 242, (byte) (encodedStrings[149] - 1),
                    (byte) (encodedStrings[178] - 1))) != -1) {
                this.entryCount = 0;
                return arrayList;
            }
            this.pendingCount = 0;
            return arrayList;
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Keeps column 1 of each row and skips column 0.
                    arrayList.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return arrayList;
    }

    // Decodes a string from the encoded table
    private static String decode(short s, int i, byte b) {
        // Output length is 47 - i, so i must be below 47: 47 gives an out-of-bounds write and more
        // gives a negative array size. The first byte is b + 32, and each later one adds
        // encodedStrings[s + 4 + k]. For example, i = 33 gives 14 bytes using 13 deltas.
        // String(byte[], 0) maps each byte to a char in 0..255.
        byte[] data = encodedStrings;
        int length = 47 - i;
        byte[] out = new byte[length];
        int last = length - 1;
        int index = s + 4;
        int value = b + 32;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            byte delta = data[index];
            pos++;
            index++;
            value += delta;
        }
    }

    private static void initStrings() {
        encodedStrings = new byte[]{100, -121, 17, 118, 14, -3, 1, -48, 52, -19, 1, 10, -7, -37, 41, -3, -38, 37, 19, -15, 10, 1,
                -1, -51, 87, -14, -3, 3, -10, 20, -14, -2, 12, -1, -10, -3, 17, 7, 11, 8, -15, 13, -50, 52, -19, 1, 10,
                -7, -37, 87, -14, -3, 3, -10, 14, -12, 8, 5, -78, 50, -13, 9, -13, 12, -8, -37, 52, -5, -47, 87, -14,
                -3, 3, -10, 20, -14, -2, 12, -1, -10, -3, 17, 7, 27, 8, 3, -7, -1, -68, 84, -5, -79, 82, -13, 9, -13,
                12, -8, -69, 70, 3, 9, 1, 1, -84, 84, -19, 1, 10, -7, -69, 84, -5, -79, 83, -14, -2, 12, -1, -10, 14,
                -3, 1, -48, 52, -19, 1, 10, -7, -37, 41, -3, -38, 37, 19, -15, 10, 1, -1, -51, 87, -14, -3, 3, -10, 14,
                -12, 8, 5, 44, -3, 4, -4, 11, -52, 9, -3, -4, 9, 6, -21, 21, -11, 4, -8, 27, 8, 3, -7, -1, -68, 84, -5,
                -79, 65, 3, 0, -68, 78, -9, 18, -87, 87, -14, -3, 3, -73, 82, -13, -2, 12, 3, -14, -68, 84, -5, -79, 36,
                -2, -34, 13, -13, 69, 19, -21, 2, 11, 4, -11, 6, -1, -14, 7, -7, -2, 17, -52, 10, -10, 38, 12, -3, -2,
                -45, 18, -3, 3, -21, 13, 1, 10, -7, 14, -32, 36, -22, 15, 47, 3, -14, 1, 13, -50, 34, 23, -57, -12, 8,
                5, -14, -3, 3, 10, 1, -19, 19, -15, -14, -3, 3, -10, 20, -14, -2, 12, -1, -10, -3, 17, 7, -14, -3, 3,
                -10, 14, -12, 8, 5, 36, 1, 14, -16};
        seed = 233;
    }
}
