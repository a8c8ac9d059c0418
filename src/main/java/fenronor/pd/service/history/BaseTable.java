/*
 * Keeps the row counts of a main and a secondary history table, read through a DatabaseController
 * that subclasses pair with their own two table names. If counting the main table throws an SQLite
 * error, the creation statement given to the constructor is run instead, while a failing secondary
 * count simply becomes zero. The counts stay in protected fields for subclasses to read, and log
 * texts are rebuilt at run time from the byte table by decode.
 */
package fenronor.pd.service.history;

import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

// We implement this as base class to help the implementation of ISQLTable  
public abstract class BaseTable implements ISQLTable {
	private static final byte[] encodedBytes = {78,23,-25,-66,27,8,3,-7,-1,-68,84,-5,-79,71,-2,15,-84,65,-65,68,
	-3,19,-19,1,-1,18,-14,27,8,3,-7,-1,-68,84,-5,-79,82,-13,-2,15,-13,-4,19,-15,-69,65,-65,84,-19,1,10,-7};

	/**
	 * SQL run only when the main table cannot be counted.
	 */
	protected final String mCreateTable;
	
	/**
	 * If the main count fails, this keeps its previous value, because that catch only creates the
	 * table.
	 */
	protected int mMainTableSize;
	protected int mSecondaryTableSize;
	
	public BaseTable(String createTable){
		mCreateTable = createTable;
	}

	@Override	
	public void loadTablesSize(DatabaseController controller){
		// Declared outside the try so the finally block can close whatever was opened, even when a
		// count throws.
		SQLiteDatabase database = null;
		try{
			database = controller.getReadableDatabase();
			if (database == null){
				// Retry once before giving up.
				database = controller.getReadableDatabase();
				if (database == null){
					NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
							decode(encodedBytes[23], (byte)(encodedBytes[23] - 1), (byte)(encodedBytes[23] - 1)).intern());
					// Leaves both counts untouched when no database could be opened.
					return;
				}
			}
			try{
				mMainTableSize = (int)DatabaseUtils.queryNumEntries(database, getMainHistoryTableName());
			}catch (SQLiteException ex){
				// The main table may not exist yet, so create it.
				createMainTableIfNeededSafe(database);
			}
			try{
				mSecondaryTableSize= (int)DatabaseUtils.queryNumEntries(database, getSecondaryHistoryTableName());
			}catch (SQLiteException ex){
				// This is ok, no such table.
				mSecondaryTableSize = 0;
			}
		}finally{
			// The database is closed after every load, so callers get no open handle from this
			// method.
			if (null != database){
				database.close();
			}
		}
	}
	
	// Creates the main table, logging instead of failing on SQL errors.
	protected void createMainTableIfNeededSafe(SQLiteDatabase database){
		try{
			database.execSQL(mCreateTable);
		}catch (SQLException ex){
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
					decode((byte)(encodedBytes[23] - 1), (byte)(encodedBytes[23] - 1), encodedBytes[23]).intern());
		}
	}

	// Decodes a string from encodedBytes by accumulating byte deltas.
	private static String decode(byte lengthKey, int valueKey, short indexKey) {
		int start = indexKey * 23 + 4;
		byte[] source = encodedBytes;
		int value = 70 - valueKey * 2;
		int length = 26 - lengthKey * 2;
		byte[] result = new byte[length];
		int last = length - 1;
		int index = start;
		int pos = 0;
		if (source == null){
			index = start + 1;
			value = start + last;
		}
		while (true){
			result[pos] = (byte)value;
			if (pos == last){
				return new String(result, 0);
			}
			pos++;
			value = source[index] + value;
			index++;
		}
	}
	
	protected abstract String getMainHistoryTableName();
	
	protected abstract String getSecondaryHistoryTableName();
	
}
