package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Process-wide singleton holding the event database. Creation is not synchronized, so concurrent
 * first calls may build two instances.
 */
final public class EventStore2 {

    public EventDatabaseHelper dbHelper;
    private static EventStore2 instance = null;

    private EventStore2(Context context) {
        // The first caller's context is kept for the life of the process, and later contexts are
        // ignored.
        this.context = context;
        dbHelper = new EventDatabaseHelper(context);
    }

    public static EventStore2 getInstance(Context context) {
        if (instance == null) {
            instance = new EventStore2(context);
        }
        return instance;
    }

    private final Context context;

    /**
     * Each entry becomes its own row tagged with the same state. Rows are inserted one at a time,
     * without a transaction, so a failure part way leaves the earlier rows stored.
     */
    public void insertEntries(ArrayList<String> entries_logs, int state) {
        for (int i = 0; i < entries_logs.size(); i++) {
            String entry = entries_logs.get(i);
            if ((MobilityService.logFlags & MobilityService.debugLogFlag) > 0) {
                byte key = ENCODED_BYTES[47];
                Log.i(decode((short) 59, key, (byte) (key - 4)), decode((byte) (ENCODED_BYTES[76] + 1), (byte) 24, (byte) 53) + entry + decode((short) 102, (byte) -ENCODED_BYTES[6], ENCODED_BYTES[21]) + state);
            }

            // getWritableDatabase may create or upgrade the schema on first use.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(decode(ENCODED_BYTES[1], (byte) (counter & 47), (byte) ((counter & 47) - 4)), state);
            values.put(decode((short) 88, (byte) (ENCODED_BYTES[7] - 1), (byte) -ENCODED_BYTES[6]), entry);
            db.insert(decode((short) 73, (byte) 27, (byte) (ENCODED_BYTES[101] - 1)), null, values);
        }
    }

    public static int counterB = 0;
    public static int counterC = 1;

    /**
     * Output length is 35 - lengthKey. It starts at offset 105 - offsetKey + 1, and each step adds
     * the table byte plus 1 to the running value.
     */
    public static String decode(short offsetKey, byte lengthKey, byte seed) {
        int index = 105 - offsetKey;
        int value = seed + 44;
        byte[] source = ENCODED_BYTES;
        int size = 35 - lengthKey;
        byte[] out = new byte[size];
        int last = size - 1;
        int pos = 0;
        out[pos] = (byte) value;
        index++;
        while (pos != last) {
            value = value + source[index] + 1;
            counterB = (counterC + 3) % 128;
            pos++;
            out[pos] = (byte) value;
            index++;
        }
        return new String(out, 0).intern();
    }

    public static byte[] ENCODED_BYTES = null;

    /**
     * Runs from the static initializer, so the table is populated before any decode call in this
     * class.
     */
    private static void initTables() {
        ENCODED_BYTES = new byte[]{6, 91, -107, -50, -3, 14, -34, 32, -20, 18, -12, 5, -2, 4, -84, -6, -6, -8, -14, 11, -9, 0, 6, -8, 14, -16, -70, 69, -2, 8, -12, 1, -70, 32, -20, 18, -12, 5, -2, 4, 0, -20, 18, -12, 5, -2, -79, 30, 8, -12, 1, 4, 9, 0, -20, 12, -12, 1, -12, 18, 2, -1, -18, 32, -20, 18, -12, 5, -2, -79, 17, 6, -8, -3, 16, -85, 45, -14, 11, -9, -38, 69, 11, -4, -3, -78, 50, 32, -20, 18, -12, 5, -2, 4, -84, 86, -16, -4, 12, -14, -70, 40, -6, -8, 2, -2, 30, 8, -12, 1, 13};
        counter = 241;

    }

    public static int counter = 0;
    static {
        initTables();
    }

    /**
     * Helper class for creating and upgrading the database.
     */
    public static final class EventDatabaseHelper extends SQLiteOpenHelper {

        private static final byte[] ENCODED_BYTES = {59, 117, 65, -70, 28, -8, 12, -16, 4, 6, 6, -6, -70, 69, -2, 20, -18, 2, 0, 19, -13, -68, 71, 13, -2, -1, -76, 87, -16, 14, 2, -9, 7, 0, -77, -11, 88, -14, 2, -5, 6, -71, 88, -13, 4, 1, -75, 69, 2, 15, 2, -1, -2, 11, -88, 66, 12, 1, -75, 80, -2, -7, -67, 69, -2, 20, -18, 14, -12, 7, 9, -7, -7, 8, 0, 10, -10, 3, -54, 55, -1, 15, -2, 2, -47, 53, -18, 2, 11, -6, -36, 42, -2, -37, 38, 20, -14, 11, 2, 0, -50, 52, 34, -18, 20, -10, 7, 0, 6, 46, -12, 7, 9, -7, -34, -1, 16, -12, -3, 20, -14, -36, 53, -18, 2, 11, -6, -36, 39, 32, 10, -10, 3, 15, -82, 9, 34, -4, -35, 42, 6, 7, -14, 3, -1, 14, -49, 49, 3, -8, 5, -11, 18, 8, -56, 44, -5, 21, -44, 39, -12, -3, 12, -43, 45, -10, 20, -39, 39, -12, -3, 12, -43, 45, 4, 0, -33, 39, -12, -3, 12, -43, 37, 6, 11, 2, -18, 14, -10, 3, -27, 19, 85, -4, -78, 15, -2, 2, -47, 53, -18, 2, 11, -6, -36, 42, -2, -37, 38, 20, -14, 11, 2, 0, -50, 39, 32, 10, -10, 3, 15, 16, -12, -3, 20, -14, -36, 53, -18, 2, 11, -6, -36, 52, 34, -18, 20, -10, 7, 0, 6, -82, 9, 34, -4, -35, 42, 6, 7, -14, 3, -1, 14, -37, 41, -14, 20, -3, -51, 47, -12, 13, -7, -27, 19};
        private static int counter = 253;

        EventDatabaseHelper(Context context) {
            // Schema version 1. Raising it triggers onUpgrade, which drops the existing tables and
            // recreates them.
            super(context, decode((short) 154, ENCODED_BYTES[18], (byte) (ENCODED_BYTES[18] | 62)), null, 1);
        }

        @Override
        public
        final void onCreate(final SQLiteDatabase db) {
            // Creates two statements at install, and onUpgrade reruns both through onCreate.
            db.execSQL(decode(ENCODED_BYTES[18], (byte) (ENCODED_BYTES[18] | 30), ENCODED_BYTES[129]));
            db.execSQL(decode((short) (counter & 363), 30, ENCODED_BYTES[18]));
        }

        @Override
        public final void onUpgrade(final SQLiteDatabase db,
                                    int oldVersion,
                                    final int newVersion) {
            if ((MobilityService.logFlags & MobilityService.debugLogFlag) > 0) {
                Log.w(decode((short) (counter & 368), ENCODED_BYTES[129], ENCODED_BYTES[13]),
                        decode((short) (counter & 987), ENCODED_BYTES[6], ENCODED_BYTES[164]) + oldVersion +
                                decode((short) (counter & 31), (byte) ENCODED_BYTES[2], (byte) (ENCODED_BYTES[2] | 8)) + newVersion +
                                decode(( short)186,  ENCODED_BYTES[85], ENCODED_BYTES[155])
                );
            }
            // The upgrade discards stored data instead of migrating it.
            db.execSQL(decode((short) (counter & 910), (byte) (counter & 31), (byte) (counter & 48)));
            db.execSQL(decode((short) 26, (byte) 29,  (byte) -ENCODED_BYTES[100]));
            this.onCreate(db);
        }

        /**
         * Output length is 77 - lengthKey, reading the table from 220 - offsetKey + 1 onward. Each
         * character is the previous value plus the table byte minus 1.
         */
        private static String decode(int offsetKey, int seedKey, byte lengthKey) {
            int size = 77 - lengthKey;
            int index = 220 - offsetKey;
            byte[] source = ENCODED_BYTES;
            byte[] out = new byte[size];
            int last = size - 1;
            int pos = 0;
            int value = 97 - seedKey;
            while (true) {
                index++;
                out[pos] = (byte) value;
                if (pos == last) {
                    return new String(out, 0).intern();
                }
                value = source[index] + value - 1;
                pos++;
            }
        }
    }
}
