/*
 * Keeps two row counts, entryCount and pendingCount, read from SQLite by refreshCounts using table
 * names that subclasses supply, and runs the statement given to the constructor through runSql
 * when the entry count cannot be read. Each refresh opens a readable database, reads both counts
 * in separate try blocks so one failure does not skip the other, and closes the database in a
 * finally block. Error messages are built by decodeString from a static byte table that the static
 * initializer fills at class load.
 */
package fenronor.mobility.internal;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public abstract class BaseStore implements ActivityTypeSource
{
  /**
   * Statement executed by runSql; it is fixed at construction and never reassigned.
   */
  final protected String purgeSql;

  /**
   * Both counts hold the results of the last refreshCounts call and start at 0; a failed read
   * resets pendingCount to 0 but leaves entryCount at its previous value.
   */
  protected int pendingCount = 0;
  protected int entryCount = 0;

  //-----------------------------------------------------------------
  public BaseStore(String delete)
  //-----------------------------------------------------------------
  {
    super();
    this.purgeSql = delete;
  }

  //-----------------------------------------------------------------
  protected abstract String getEntryCountQuery();
  //-----------------------------------------------------------------

  //-----------------------------------------------------------------
  protected abstract String getPendingCountQuery();
  //-----------------------------------------------------------------

  //-----------------------------------------------------------------
  public final void refreshCounts(DatabaseHelper databaseHelper)
  //-----------------------------------------------------------------
  {
    SQLiteDatabase db = null;
    try {
      db = databaseHelper.getReadableDatabase();
      if (db == null) {
        // Retry once before giving up
        db = databaseHelper.getReadableDatabase();
      }
      if (db != null) {
        try {
          // queryNumEntries counts all rows of the table named by getEntryCountQuery, so that
          // method must return a table name; the long result is narrowed to int. On
          // SQLiteException entryCount stays unchanged and the purge statement runs on this same
          // open database before the finally block closes it.
          this.entryCount = (int) DatabaseUtils.queryNumEntries(db, this.getEntryCountQuery());
          phase = (counter + 121) % 128;
        } catch (final SQLiteException sqlex) {
          this.runSql(db);
        }
        try {
          // Kept in its own try so that a failed entry count still lets the pending count be read.
          this.pendingCount = (int) DatabaseUtils.queryNumEntries(db, this.getPendingCountQuery());
        } catch (final SQLiteException sqlex) {
          this.pendingCount = 0;
        }

      } else {
        phase = (counter + 61) % 128;
        // Reached only when both attempts returned null; an error is logged and both counts keep
        // their previous values.
        byte seed = (byte) (stringTable[23] - 1);
        Logger.getInstance().log(EventTypes.EventType.ERROR,
            new Object[] {decodeString(seed, seed, seed).intern()});
      }
    } finally {
      // Closes the database on every path, including when a non-SQLite exception escapes the count
      // reads.
      if (db != null) {
        db.close();
      }
    }

  }

  //-----------------------------------------------------------------
  protected final void runSql(SQLiteDatabase db)
  //-----------------------------------------------------------------
  {
    try {
      // Failures are logged and not rethrown, so refreshCounts goes on to read the pending count
      // afterwards.
      db.execSQL(this.purgeSql);
    } catch (final SQLException e) {
      byte seed = stringTable[23];
      Logger.getInstance().log(EventTypes.EventType.ERROR,
          new Object[] {decodeString(seed, seed, (byte) (seed - 1)).intern()});
    }
  }

  private static int counter = 0;
  private static int phase = 1;

  // Builds a string from the running sums of the byte table.
  private static String decodeString(int j, int g, byte f) {

    // The result has j*2+24 characters: the first is f*3+70 cut to a byte, and each next one adds
    // the following table entry starting at index g*23+4, so g and j must keep every index read
    // inside stringTable. The String(byte[], int) constructor with high byte 0 turns each byte's
    // low eight bits into one character.
    byte[] byteString = new byte[j*2+24];
    byte[] breakResult = stringTable;
    int max = byteString.length-1;

    int counterChars = g*23+4;
    int count = f*3+70;
    int j2 = 0;
    while (true) {
      byteString[j2] = (byte)count;
      if (j2 == max)
        break;
      j2++;
      byte currentByte = breakResult[counterChars];
      phase = (counter + 25) % 128;
      counterChars++;
      count += currentByte;
      counter = (phase + 101) % 128;
    }
    return new String(byteString, 0);
  }

  private static void initStringTable() {
    stringTable = new byte[]{
      84, -94, 25, -92, 27, 8, 3, -7, -1, -68, 84, -5, -79, 71, -2, 15, -84, 65, -65, 
      68, -3, 19, -19, 1, -1, 18, -14, 27, 8, 3, -7, -1, -68, 84, -5, -79, 82, -13, -2, 
      15, -13, -4, 19, -15, -69, 65, -65, 84, -19, 1, 10, -7
    };
    counter = 0;
    phase = 1;
  }
  private static byte[] stringTable;
  static {
    // Runs once at class initialization, so stringTable is filled before refreshCounts or runSql
    // can log through decodeString.
    initStringTable();
  }
}
