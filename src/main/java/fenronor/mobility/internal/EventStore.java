/*
 * Keeps event records in an SQLite database with a current side and a pending side, counted by the
 * inherited entryCount and pendingCount. store opens the writable database. Once a day has passed
 * since MobilityService's last run time, it moves the current count over to pending and runs
 * rollover SQL. It then inserts each record as a timestamp plus JSON text. loadAfter and
 * loadRecent read rows back through queryRows and use the counts to split a request between the
 * two sides. All SQL text and column names come from decodeString over a static table that
 * initBytes fills when the class loads.
 */
package fenronor.mobility.internal;

import fenronor.mobility.internal.EventTypes.EventType;
import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Iterator;

public final class EventStore extends BaseStore {

  /**
   * Instance initializers run after super(str), when the static block has already filled the
   * table; mask is 16, so mask | 260 is 276 and mask | 102 is 118.
   */
  private String    firstType = decodeString( ( short ) ( mask | 260 ), ( byte ) encodedBytes[ 279 ],
      ( byte ) 41 ), secondType = decodeString( ( short ) ( mask | 102 ), ( byte ) mask, ( byte ) 41 );
  private static int counter2 = 0, slot = 1, mask = 16;
  public static int batchSize = 10000;
  static {
    // Must run before any decodeString call; static initializers run in textual order, so the
    // table exists before the first instance is built.
    initBytes();
  }

  public EventStore(String str) {
    super( str );
  }

  @Override public final String getName() {
    return purgeSql;
  }

  @Override public final ArrayList getTypes() {
    final ArrayList list = new ArrayList();
    list.add( firstType );
    list.add( secondType );
    return list;
  }

  public final boolean store(ArrayList recordList, DatabaseHelper helper) {
    boolean isStored = false;
    // The rollover test and the first-run stamp use this one reading, but the rollover itself
    // stamps a fresh currentTimeMillis.
    final long nowMillis = System.currentTimeMillis();
    SQLiteDatabase database = null;
    try {
      database = helper.getWritableDatabase();
      if( database != null ) {
        // more than a day since the last run: move the entries to the pending side
        if( MobilityService.getLastRunMillis() > 0
            && nowMillis - MobilityService.getLastRunMillis() >= 86400000L ) {
          // With a last run at 1000 ms, a store at 86401000 ms or later reaches this point and one
          // at 86400999 does not; a last run of 0 goes to the first-run branch.
          slot = ( counter2 + 51 ) % 128;
          MobilityService.setLastRunMillis( System.currentTimeMillis() );
          // The counts move before the SQL runs, so if this execSQL throws, the SQLException
          // leaves store with the counts already moved and the database closed by finally.
          pendingCount = entryCount;
          entryCount = 0;
          // Same decode arguments as secondType.
          final String sql = decodeString( ( short ) ( mask | 102 ), ( byte ) mask, ( byte ) 41 );
          database.execSQL( sql );
          if( pendingCount > 0 ) {
            try {
              // Runs only when entries were moved; a failure here is logged, and runSql still
              // runs.
              database.execSQL( decodeString( ( short ) encodedBytes[ 65 ], ( byte ) encodedBytes[ 10 ],
                  ( byte ) encodedBytes[ 251 ] ) );
            }
            catch( final SQLException sqlUpdateException ) {
              Logger.getInstance().log( EventType.ERROR, decodeString( 259,
                  ( byte ) -encodedBytes[ 136 ], ( byte ) encodedBytes[ 6 ] ),
                  decodeString( ( short ) ( mask | 65 ), ( byte ) encodedBytes[ 1 ],
                      ( byte ) -encodedBytes[ 247 ] ) );
            }
            runSql( database );
            slot = ( counter2 + 121 ) % 128;
          }
          Logger.getInstance().log( EventType.ERROR, decodeString( 259,
              ( byte ) -encodedBytes[ 136 ], ( byte ) encodedBytes[ 6 ] ) );
          // The result reports only whether a rollover happened; the inserts below do not change
          // it.
          isStored = true;
          counter2 = ( slot + 77 ) % 128;
        }
        else if( MobilityService.getLastRunMillis() == 0 ) {
          // The first store only stamps the time, so the first rollover comes at least a day
          // later.
          MobilityService.setLastRunMillis( nowMillis );
          counter2 = ( slot + 59 ) % 128;
        }
        for( final Iterator iterator = recordList.iterator(); iterator.hasNext(); ) {
          // Each element must be a StoredRecord, or a ClassCastException ends the loop; finally
          // still closes the database.
          final StoredRecord record = ( StoredRecord ) iterator.next();
          final ContentValues contentValues = new ContentValues();
          // Records with createdAtMillis 0 are skipped with no insert and no count.
          if( record.createdAtMillis != 0 ) {
            contentValues.put( decodeString( 224, ( byte ) -encodedBytes[ 162 ],
                ( byte ) encodedBytes[ 8 ] ), record.createdAtMillis );
            contentValues.put( decodeString( ( short ) encodedBytes[ 197 ],
                ( byte ) ( encodedBytes[ 197 ] & 41 ), ( byte ) encodedBytes[ 6 ] ),
                record.toJson().toString() );
            try {
              database.insert( decodeString( ( short ) encodedBytes[ 101 ],
                  ( byte ) -encodedBytes[ 133 ], ( byte ) encodedBytes[ 6 ] ), null,
                  contentValues );
              // entryCount grows once per insert call that returns without throwing.
              ++entryCount;
            }
            catch( final SQLException exception ) {
              // A failed row is logged, and the loop goes on with the next record.
              Logger.getInstance().log( EventType.ERROR, decodeString( ( short ) ( mask | 165 ),
                  ( byte ) encodedBytes[ 45 ], ( byte ) -encodedBytes[ 247 ] ),
                  exception.getMessage() );
            }
          }
        }
      }
      else {
        slot = ( counter2 + 23 ) % 128;
      }
    }
    finally {
      if( database != null ) {
        database.close();
      }
    }
    return isStored;
  }

  private ArrayList queryRows(SQLiteDatabase database, int count, String countQuery) {
    final ArrayList list = new ArrayList();
    // The query is the decoded pieces around countQuery, with count appended as decimal text at
    // the very end.
    final String query = decodeString( 234, ( byte ) -encodedBytes[ 133 ],
        ( byte ) ( mask | 10 ) ) + countQuery + decodeString(
        ( short ) ( mask | 231 ), ( byte ) encodedBytes[ 53 ], ( byte ) encodedBytes[ 43 ] )
        + decodeString( 224, ( byte ) -encodedBytes[ 162 ], ( byte ) encodedBytes[ 8 ] )
        + decodeString( ( short ) ( mask | 294 ), ( byte ) encodedBytes[ 167 ],
            ( byte ) encodedBytes[ 43 ] )
        + decodeString( ( short ) ( mask | 141 ), ( byte ) encodedBytes[ 22 ],
            ( byte ) encodedBytes[ 43 ] ) + count;
    Cursor cursor;
    try {
      cursor = database.rawQuery( query, null );
      // A null cursor yields an empty list, not null.
      if( cursor == null ) {
        return list;
      }
    }
    catch( SQLiteException sqlQueryException ) {
      // the failing table's counter is reset
      if( countQuery.indexOf( decodeString( 256, ( byte ) ( mask | 36 ),
          ( byte ) encodedBytes[ 10 ] ) ) != -1 ) {
        entryCount = 0;
        return list;
      }
      // In this class, once pendingCount is 0, loadAfter and loadRecent stop querying the pending
      // side until a rollover sets it again.
      pendingCount = 0;
      counter2 = ( slot + 19 ) % 128;
      return list;
    }
    if( cursor.moveToFirst() ) {
      while( true ) {
        // Only the second column of each row, read as a string, is collected.
        list.add( cursor.getString( 1 ) );
        if( cursor.moveToNext() ) {
          continue;
        }
        break;
      }
    }
    cursor.close();
    return list;
  }

  public final ArrayList loadAfter(int count, DatabaseHelper helper) {
    ArrayList list = null;
    SQLiteDatabase database = null;
    try {
      database = helper.getReadableDatabase();
      if( database == null ) {
        // Returns null, not an empty list, when no readable database is available.
        return null;
      }
      // For example, count 100 with entryCount 30 gives difference 70, so 30 rows are asked from
      // the current side and 70 from the pending side; entryCount 120 gives -20, and all 100 come
      // from the current side.
      final int difference = count - entryCount;
      if( difference <= 0 ) {
        list = queryRows( database, count, decodeString( ( short ) encodedBytes[ 101 ],
            ( byte ) -encodedBytes[ 133 ], ( byte ) encodedBytes[ 6 ] ) );
        counter2 = ( slot + 85 ) % 128;
      }
      else {
        slot = ( counter2 + 53 ) % 128;
        list = queryRows( database, entryCount, decodeString( ( short ) encodedBytes[ 101 ],
            ( byte ) -encodedBytes[ 133 ], ( byte ) encodedBytes[ 6 ] ) );
        // the rest comes from the pending rows, if there are any
        if( pendingCount > 0 ) {
          list.addAll( queryRows( database, difference,
              decodeString( 163, ( byte ) encodedBytes[ 11 ], ( byte ) encodedBytes[ 6 ] ) ) );
        }
      }
    }
    finally {
      if( null != database ) {
        database.close();
      }
    }
    return list;
  }

  public final ArrayList loadRecent(int count, DatabaseHelper helper) {
    ArrayList list = null;
    SQLiteDatabase database = null;
    try {
      database = helper.getReadableDatabase();
      if( database != null ) {
        // Reads only the pending side; the result stays null when pendingCount is 0 or there is no
        // database.
        if( pendingCount > 0 ) {
          list = queryRows( database, count,
              decodeString( 163, ( byte ) encodedBytes[ 11 ], ( byte ) encodedBytes[ 6 ] ) );
        }
        slot = ( counter2 + 31 ) % 128;
      }
      else {
        slot = ( counter2 + 93 ) % 128;
      }
    }
    finally {
      if( null != database ) {
        database.close();
      }
    }
    return list;
  }

  /**
   * Same decode arguments as the current-side string that loadAfter passes to queryRows.
   */
  @Override protected final String getEntryCountQuery() {
    return decodeString( ( short ) encodedBytes[ 101 ], ( byte ) -encodedBytes[ 133 ],
        ( byte ) encodedBytes[ 6 ] );
  }

  /**
   * Same decode arguments as the pending-side string used by loadAfter and loadRecent.
   */
  @Override protected final String getPendingCountQuery() {
    return decodeString( 163, ( byte ) encodedBytes[ 11 ], ( byte ) encodedBytes[ 6 ] );
  }

  private static byte[] encodedBytes;
  private static void initBytes() {
    encodedBytes = new byte[] { 57, 18, -74, 8, -4, 11, 1, -20, 10, -7, 0, 37, -34, -11, -2, 4, -4,
        -8, -12, -9, 14, -14, 49, -53, 18, -2, -11, 6, 36, -77, -4, 11, 1, -20, 10, -7, 0, -6, 19,
        -15, 11, -9, -6, 77, -51, 12, -10, 12, -13, 7, 36, -53, 4, 46, -77, -4, 11, 1, -20, 10, -7,
        0, -6, 19, -21, 13, 1, -13, 0, 9, 2, -18, -8, -4, 11, 1, -20, 10, -7, 0, -6, 19, -15, 11,
        -9, -6, -28, -9, -4, 6, 0, 67, -85, 4, 78, -83, 12, -10, 12, -13, 7, 68, -71, -4, -10, -2,
        -2, 83, -85, 18, -2, -11, 6, 68, -85, 4, 78, -84, 13, 1, -13, 0, 9, -15, 2, -2, 47, -53,
        18, -2, -11, 6, 36, -42, 2, 37, -38, -20, 14, -11, -2, 0, 50, -77, -4, 11, 1, -20, 10, -7,
        0, -6, 19, -21, 13, 1, -13, 0, 9, 2, -18, -8, -45, 2, -5, 3, -12, 51, -4, 11, 1, -20, 10,
        -7, 0, -6, 19, -21, 13, 1, -13, 0, 9, 2, -18, -8, -28, -9, -4, 6, 0, 67, -85, 4, 78, -66,
        -4, -1, 67, -79, 8, -19, 86, -77, -4, 11, 1, -20, 10, -7, 0, 77, -85, 4, 78, -37, 1, 33,
        -14, 12, -70, -20, 20, -3, -12, -5, 10, -7, 0, -10, 2, 3, -10, -7, 20, -22, 10, -5, 7, 13,
        -8, 6, 1, -18, 51, -11, 9, -39, -13, 2, 1, 44, -48, -4, 13, -2, -14, 49, -35, -24, 56, 11,
        -9, -6, -4, 11, 1, -20, 10, -7, 0, 25, -14, -2, -11, 6, -15, 31, -37, 21, -16, -15, 2, -2,
        47, -53, 18, -2, -11, 6, 36, -42, 2, 37, -38, -20, 14, -11, -2, 0, 50, -77, -4, 11, 1, -20,
        10, -7, 0, -6, 19, -15, 11, -9, -6, -37, -2, -15, 15 };
    mask = 16;

  }

  /**
   * Internal method to generate string from given values.
   */
  private static String decodeString(int offset, short lengthBase, byte valueBase) {
    byte[] table = encodedBytes;
    // Output length is 56 minus lengthBase; lengthBase 55 gives a single character.
    int length = 56 - lengthBase;
    int pos = -1;
    // index is incremented before each read, so an offset of 224 first reads table[229].
    int index = offset + 4;
    byte[] out = new byte[length];
    // This is the first character code; each later code is the previous value minus table[index]
    // minus 1, cut to a byte, and the result is interned so that repeated decodes share one
    // instance.
    int value = 109 - valueBase;
    int last = length - 1;
    while (true) {
      pos++;
      out[ pos ] = ( byte ) value;
      if( pos == last ) {
        return new String( out, 0 ).intern();
      }
      index++;
      value = ( value - table[ index ] ) - 1;
      slot = ( counter2 + 97 ) % 128;
    }
  }

}
