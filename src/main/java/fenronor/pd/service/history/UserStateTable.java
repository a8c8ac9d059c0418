/*
 * Keeps a history of user states in SQLite across two tables: a main one that takes every insert
 * and a secondary one that holds the rows of the previous period. insert reads the swap time
 * stored in MobilityService and, once a day has passed, rotates the tables before adding the new
 * row. getUserStateHistory fills a requested count from the main table first and tops it up from
 * the secondary one. The row counts of both tables are kept in memory, updated by insert and
 * swapTables, and used by reads to split the work between the tables.
 */
package fenronor.pd.service.history;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.userstate.UserState;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserStateTable extends BaseTable
{
	/**
	 * Shared source for every table name, column name and SQL statement used here; decodeString
	 * reads a run of it from a given offset.
	 */
	private static final byte[] encodedStrings = { 118, -7, 32, 5, 2, 14, -13, 31, -33, 19, -19, 15, 17, -13, -1, -10, 7, -14, 32,
			-36, 22, -15, -27, -8, -3, 7, 1, 68, -84, 5, 79, -82, 13, -9, 13, -12, 8, 69, -70, -3, -9, -1, -1, 84, -84,
			19, -1, -10, 7, 69, -84, 5, 79, -83, 14, 2, -12, 1, 10, -11, -8, 15, -13, 50, -52, 19, -1, -10, 7, 37, -85,
			2, 14, -13, 19, -20, -1, 19, -19, 15, 6, -14, 12, -8, -5, 78, -50, 13, -9, 13, -12, 8, 37, -52, 5, 47, -85,
			2, 14, -13, 19, -20, -1, 19, -19, 15, 6, -20, 14, 2, -12, 1, 10, 3, -17, -7, -44, 3, -4, 4, -11, 52, -9, 3,
			4, -9, -6, 21, -21, 11, -4, 8, 2, 14, -13, 19, -20, -1, 19, -19, 15, 6, -14, 12, -8, -5, 14, -7, 7, 2, -17,
			52, -10, 10, -38, -12, 3, 2, 45, -1, 19, -19, 15, -14, -47, -3, 14, -1, -13, 50, -34, -23, 57, -14, 3, -1,
			48, -52, 19, -1, -10, 7, 37, -41, 3, 38, -37, -19, 15, -10, -1, 1, 51, -85, 2, 14, -13, 19, -20, -1, 19,
			-19, 15, 6, -14, 12, -8, -5, 2, 14, -13, 19, -20, -1, 19, -19, 15, 6, -20, 14, 2, -12, 1, 10, 3, -17, -7,
			-14, 3, -1, 48, -52, 19, -1, -10, 7, 37, -41, 3, 38, -37, -19, 15, -10, -1, 1, 51, -85, 2, 14, -13, 19, -20,
			-1, 19, -19, 15, 6, -20, 14, 2, -12, 1, 10, 3, -17, -7, -36, -1, -14, 16 };

	/**
	 * Built once per instance and returned by getUpgradeCommands in this order; the second is also
	 * the first statement swapTables runs.
	 */
	private String firstUpgradeCommand = decodeString( ( byte ) - encodedStrings[ 19 ], ( short ) 169, ( byte ) encodedStrings[ 7 ] );
	private String secondUpgradeCommand = decodeString( ( byte ) - encodedStrings[ 19 ], ( short ) 223, ( byte ) - encodedStrings[ 19 ] );
	
	public UserStateTable(String logCategory )
	{
		super( logCategory );
	}

	@Override
	public String getCreateCommand()
	{
		return mCreateTable;
	}
	
	@Override
	public List< String > getUpgradeCommands()
	{
		// A new list on each call, so callers can change it freely.
		List< String > upgradeCommands = new ArrayList< String >();
		upgradeCommands.add( firstUpgradeCommand );
		upgradeCommands.add( secondUpgradeCommand );
		return upgradeCommands;
	}

	@Override
	protected String getMainHistoryTableName()
	{
		// Same decode arguments as the insert target and the first query in getUserStateHistory,
		// so all of them name one table.
		return decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) 128, ( byte ) encodedStrings[ 58 ] );
	}

	@Override
	protected String getSecondaryHistoryTableName()
	{
		return decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) 204, ( byte ) encodedStrings[ 11 ] );
	}
	
	private void swapTables( SQLiteDatabase database )
	{
		// The counters move before any SQL runs; e.g. 120 rows in main leaves the secondary count
		// at 120 and the main count at 0.
		mSecondaryTableSize = mMainTableSize;
		mMainTableSize = 0;
		// Recording the time here restarts the 24-hour window that insert checks.
		MobilityService.setLastTimeUserStateHistoryTableWasSwapped( System.currentTimeMillis() );
		database.execSQL( decodeString( ( byte ) - encodedStrings[ 19 ], ( short ) 223, ( byte ) - encodedStrings[ 19 ] ) );
		// The extra statement and the table re-creation run only when the rotated table held rows;
		// a failure of the statement is logged and the method carries on.
		if( mSecondaryTableSize > 0 )
		{
			try
			{
				database.execSQL( decodeString( ( byte ) - encodedStrings[ 8 ], ( short ) 55, ( byte ) 53 ) );
			}
			catch( SQLException exception )
			{
				NotificationLogManager.getInstance().log( ServiceLoggingSettings.LogType.GENERAL, decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) ( encodedStrings[ 26 ] - 1 ), ( byte ) encodedStrings[ 5 ] ), decodeString( ( byte ) encodedStrings[ 185 ], ( short ) ( encodedStrings[ 9 ] - 1 ), ( byte ) - encodedStrings[ 8 ] ) );
			}

			// Runs whether or not the statement above failed.
			createMainTableIfNeededSafe( database );
		}

		NotificationLogManager.getInstance().log( ServiceLoggingSettings.LogType.GENERAL, decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) ( encodedStrings[ 26 ] - 1 ), ( byte ) encodedStrings[ 5 ] ) );
	}
	
	public boolean insert( UserState userState, DatabaseController databaseController )
	{
		SQLiteDatabase database = null;
		// Reports whether a rotation happened, not whether the row was stored; it stays false when
		// no database is available.
		boolean result = false;
		long clientTime = System.currentTimeMillis();
		try
		{
			database = databaseController.getWritableDatabase();
			if( database == null )
			{
				return result;
			}

			if( MobilityService.getLastTimeUserStateHistoryTableWasSwapped() > 0 )
			{
				// 86400000 ms is 24 hours; e.g. a last swap at 1,000 and a client time of
				// 86,401,000 triggers a swap.
				if( clientTime - MobilityService.getLastTimeUserStateHistoryTableWasSwapped() >= 86400000 )
				{
					swapTables( database );
					result = true;
				}
			}
			else if( MobilityService.getLastTimeUserStateHistoryTableWasSwapped() == 0 )
			{
				// A stored time of zero means no swap is recorded yet, so the first insert starts
				// the window instead of swapping; a negative stored time matches neither branch.
				MobilityService.setLastTimeUserStateHistoryTableWasSwapped( clientTime );
			}
		
			ContentValues contentValues = new ContentValues();
			// The state is stored in its toString form, which queryHistory passes back to the
			// UserState constructor together with this time.
			contentValues.put( decodeString( ( byte ) ( encodedStrings[ 27 ] - 1 ), ( short ) encodedStrings[ 0 ], ( byte ) encodedStrings[ 80 ] ), clientTime );
			contentValues.put( decodeString( ( byte ) - encodedStrings[ 53 ], ( short ) 155, ( byte ) encodedStrings[ 26 ] ), userState.toString() );
			database.insert( decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) 128, ( byte ) encodedStrings[ 58 ] ), null, contentValues );
			// Keeps the in-memory main count in step with the rows added, which
			// getUserStateHistory uses to split its reads.
			mMainTableSize++;
		}
		finally
		{
			if( database != null )
			{
				// Closed after a swap or insert throws as well as on success.
				database.close();
			}
		}
		
		return result;
	}
	
	private List< UserState > queryHistory( int limit, String table, SQLiteDatabase database )
	{
		Cursor cursor = null;
		List< UserState > rawResult = new ArrayList< UserState >();
		// Joins the table name, the client-time column name used as a key in insert, and other
		// decoded pieces, with the limit appended last as plain digits.
		String queryString = decodeString( ( byte ) encodedStrings[ 192 ], ( short ) 142, ( byte ) - encodedStrings[ 33 ] ) + table + decodeString( ( byte ) ( encodedStrings[ 26 ] - 1 ), ( short ) 160, ( byte ) encodedStrings[ 3 ] ) + decodeString( ( byte ) ( encodedStrings[ 27 ] - 1 ), ( short ) encodedStrings[ 0 ], ( byte ) encodedStrings[ 80 ] ) + decodeString( ( byte ) ( encodedStrings[ 26 ] - 1 ), ( short ) 263, ( byte ) ( encodedStrings[ 26 ] - 1 ) ) + decodeString( ( byte ) ( encodedStrings[ 26 ] - 1 ), ( short ) 112, ( byte ) encodedStrings[ 4 ] ) + limit;
		if( database != null )
		{
			try
			{
				cursor = database.rawQuery( queryString, null );
				// moveToFirst is false for an empty result, which leaves the list empty.
				if( cursor != null && cursor.moveToFirst() )
				{
					do
					{
						// Column 0 is read as text and parsed, so a non-numeric value throws
						// NumberFormatException, which still passes through the finally block.
						long clientTime = Long.parseLong( cursor.getString( 0 ) );
						String rawUserState = cursor.getString( 1 );
						UserState currentUserState = new UserState( rawUserState );
						currentUserState.setClientTime( clientTime );
						rawResult.add( currentUserState );
					} while( cursor.moveToNext() );
				}
			}
			finally
			{
				// Both the cursor and the database passed in are closed, whether the loop
				// completes or throws.
				if( cursor != null )
				{
					cursor.close();
				}
			
				if( database != null )
				{
					database.close();
				}
			}
		}
		
		// Empty, never null, when the database is null or no row comes back.
		return rawResult;		
	}

	public List< UserState > getUserStateHistory( int limit, DatabaseController databaseController )
	{
		SQLiteDatabase database = null;
		List< UserState > rawResult = null;
		// The number of entries the secondary table must supply; e.g. limit 50 with 30 main rows
		// gives 20, so all 30 main rows are read and up to 20 more come from the secondary table.
		int remainingSpaceInMainTable = limit - mMainTableSize;
		if( remainingSpaceInMainTable > 0 )
		{
			try
			{
				database = databaseController.getReadableDatabase();
				if( database != null )
				{
					rawResult = queryHistory( mMainTableSize, decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) 128, ( byte ) encodedStrings[ 58 ] ), database );
					// Skipped while no rotation has filled the secondary table, so the result can
					// be shorter than limit.
					if( mSecondaryTableSize > 0 )
					{
						rawResult.addAll( queryHistory( remainingSpaceInMainTable, decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) 204, ( byte ) encodedStrings[ 11 ] ), database ) );
					}
				}
			}
			finally
			{
				if( database != null )
				{
					database.close();
				}
			}
		}
		else
		{
			rawResult = queryHistory( limit, decodeString( ( byte ) - encodedStrings[ 70 ], ( short ) 128, ( byte ) encodedStrings[ 58 ] ), database );
		}
		
		return rawResult;
	}

	// Rebuilds a string from the encoded table: each character is the previous one minus the next table entry.
	private static String decodeString( short value, short index, short length )
	{
		byte[] source = encodedStrings;
		// Output holds length + 5 characters, reading starts at index + 4 and the first character
		// is value + 32; e.g. length 3 yields 8 characters and consumes 7 entries.
		int size = length + 5;
		int position = index + 4;
		int current = value + 32;
		byte[] decoded = new byte[ size ];
		int last = size - 1;
		int count = 0;
		if( source == null )
		{
			position++;
			current -= last;
		}

		while( true )
		{
			decoded[ count ] = ( byte ) current;
			if( count == last )
			{
				// The hibyte-zero constructor maps each byte to the character of its unsigned
				// value, and intern lets repeated decodes of one run share a single String.
				return new String( decoded, 0 ).intern();
			}

			count++;
			byte step = source[ position ];
			position++;
			current -= step;
		}
	}
}
