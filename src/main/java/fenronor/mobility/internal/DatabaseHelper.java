/*
 * Opens the module's SQLite database at schema version 6 and builds it from a list of
 * ActivityTypeSource items. A new database runs each item's getName() statement. An upgrade runs
 * every item's getTypes() statements, clears service data and rebuilds through onCreate. If
 * opening throws SQLException, the database file is deleted, the message logged and null returned.
 * The file name and log texts come from decodeString.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private MobilityService service;

    private ArrayList migrations = null;

    private static final byte[] encodedBytes = new byte[]{97, -60, 7, 0, -25, -6, -1, 9, 3, 70, -82, 7, 81, -77, 1, 13, -7, 80, -48, -17, 6, -1, 5, 1, -8, 9, 35, -27, -17, 21, 1, 3, -16, 16, 71, -11, 15, -67, -17, 23, 0, -9, -2, 13, -4, 3, 3, 27, -25, 11, -9, 19, -1, 1, 71, -49, 4, 7, -27, -9, 17, 71, -34, 4, -1, 14, 4, -17, 13, -4, 3, -3, 40, -18, -11, 15, -4, 4, -11};

    public DatabaseHelper(MobilityService service, ArrayList list) {
        // SQLiteOpenHelper compares 6 with the stored version to decide whether onUpgrade runs;
        // the name here must match the one in deleteDatabaseFile so the same file is removed.
        super(service, decodeString((byte) encodedBytes[3], (byte) encodedBytes[3], (byte) encodedBytes[8]).intern(), null, 6);
        this.service = service;
        this.migrations = list;
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        if (this.migrations != null) {
            for (Object o : this.migrations) {
                // Each item's getName() runs as one SQL statement in list order; a null list
                // creates nothing.
                ActivityTypeSource typeSource = (ActivityTypeSource) o;
                sqLiteDatabase.execSQL(typeSource.getName());
            }
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Iterator iterator = this.migrations.iterator();
        label:
        while (true) {
            boolean finished = !iterator.hasNext();
            // The value 1 means every item has been visited; only then is data cleared and
            // onCreate rerun on the same database.
            switch (finished ? 1 : 0) {
                case 1:
                    MobilityService.clearData();
                    this.onCreate(sqLiteDatabase);
                    Logger.getInstance().log(EventTypes.EventType.INFO, decodeString((byte) encodedBytes[14], (byte) encodedBytes[8], (byte) encodedBytes[3]).intern());
                    return;
                default:
                    Iterator iterator1 = ((ActivityTypeSource) iterator.next()).getTypes().iterator();
                    while (true) {
                        // All of one item's statements run before the next item starts; case 73
                        // leaves the inner loop and resumes the outer one.
                        switch (!iterator1.hasNext() ? 73 : 0) {
                            case 73:
                                continue label;
                            default:
                                String type = (String) iterator1.next();
                                sqLiteDatabase.execSQL(type);
                        }
                    }
            }
        }
    }

    @Override
    public final SQLiteDatabase getReadableDatabase() {
        try {
            return super.getReadableDatabase();
        } catch (SQLException e) {
            // Deleting the file lets the next open start from a fresh database, and the caller
            // gets null rather than the exception.
            deleteDatabaseFile();
            byte seed = (byte) encodedBytes[7];
            Logger.getInstance().log(EventTypes.EventType.INFO, decodeString(seed, (byte) (seed + 1), (byte) (encodedBytes[72] + 1)).intern(), e.getMessage());
        }
        return null;
    }

    @Override
    public final SQLiteDatabase getWritableDatabase() {
        try {
            return super.getWritableDatabase();
        } catch (SQLException e) {
            deleteDatabaseFile();
            byte seed = (byte) encodedBytes[7];
            Logger.getInstance().log(EventTypes.EventType.INFO, decodeString(seed, (byte) (seed + 1), (byte) (encodedBytes[72] + 1)).intern(), e.getMessage());
        }
        return null;
    }

    private void deleteDatabaseFile() {
        service.getDatabasePath(decodeString((byte) encodedBytes[3], (byte) encodedBytes[3], (byte) encodedBytes[8]).intern()).delete();
    }

    // bookkeeping counters; they do not affect the decoded strings
    private static int opIndex = 0;
    private static int opSeed = 1;

    // Decodes a string from the encoded table
    private static String decodeString(short lengthSeed, byte offsetSeed, short valueSeed) {
        byte[] table = encodedBytes;
        // Example: lengthSeed 1 gives 19 output bytes, and offsetSeed 2 gives offset 51. Because
        // offset is bumped before each read, the first delta comes from index 52.
        int length = lengthSeed * 3 + 16;
        byte[] out = new byte[length];
        int last = length - 1;
        int offset = 63 - offsetSeed * 6;
        // The first byte is 111 minus valueSeed; each later one is the previous value minus the
        // next table byte plus 2, cast down to a byte when stored.
        int value = 111 - valueSeed;
        int position = 0;

        while (true) {
            out[position] = ((byte) value);
            ++offset;
            if (position == last) {
                // With high byte 0, this constructor turns each byte into a char from 0 to 255.
                return new String(out, 0);
            }

            ++position;
            byte delta = table[offset];
            opSeed = (opIndex + 25) % 128;
            value = value - delta + 2;
            opIndex = (opSeed + 59) % 128;
        }
    }
}
