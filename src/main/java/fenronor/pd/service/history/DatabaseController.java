/*
 * Opens the history SQLite database at schema version DATABASE_VERSION, with the schema taken from
 * the supplied ISQLTable list. Creation runs each table's create command; an upgrade runs every
 * table's upgrade commands, resets the service's history tables and then runs creation again. Both
 * database getters catch SQLException, delete the database file, log the error and return null, so
 * callers such as BaseTable.loadTablesSize must handle null and may retry to get a freshly created
 * file. The file name and log texts come from decode.
 */
package fenronor.pd.service.history;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.List;

public class DatabaseController extends SQLiteOpenHelper
{
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on databases stored with a lower version.
     */
    private final static int DATABASE_VERSION = 5;
    private static final byte[] encodedBytes = {27,-88,-96,25,-25,-6,-1,9,3,70,-82,7,81,-77,1,13,-7,80,-48,-17,6,-1,
    5,1,-8,9,35,-27,-17,21,1,3,-16,16,71,-11,15,-67,-17,23,0,-9,-2,13,-4,3,3,27,-25,11,-9,19,-1,1,71,-49,4,7,-27,
    -9,17,71,-34,4,-1,14,4,-17,13,-4,3,-3,40,-18,-11,15,-4,4,-11};

    /**
     * onCreate skips creation when this is null.
     */
    private List<ISQLTable> tables = null;

    Context context;

    public DatabaseController(Context context, List<ISQLTable> sAllSQLTables)
    {
    	// The same decode arguments are used in deleteDatabase, so deletion targets this helper's
    	// own file.
    	super(context, decode((byte)38, (byte)encodedBytes[40], (byte)encodedBytes[7]).intern(), null, DATABASE_VERSION);
        this.context = context;
    	this.tables = sAllSQLTables;
    }
    
	@Override
    public void onCreate(SQLiteDatabase db)
    {
    	if (this.tables != null){
    		for (ISQLTable table : tables)
    		{
    			db.execSQL(table.getCreateCommand());
    		}
    	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // All upgrade commands run, in list order, before any create command; oldVersion and
        // newVersion are not consulted, so every upgrade runs the same commands whatever the
        // starting version.
        for (ISQLTable table : tables)
        {
        	for (String command : table.getUpgradeCommands()){
                db.execSQL(command);
        	}
        }
        
        MobilityService.resetHistoryTables();
        
        // Recreate the tables after the upgrade.
        onCreate(db);

    	NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode((byte)(encodedBytes[72] + 1), (byte)encodedBytes[8], (byte)-encodedBytes[24]).intern());
    }

    @Override
    public SQLiteDatabase getReadableDatabase(){
    	SQLiteDatabase result = null;
    	try{
    		result = super.getReadableDatabase();
    	}catch (SQLException ex){
    		if (result != null){
    			result.close();
    		}
    		// Delete the database file that failed to open.
    		deleteDatabase();
        	NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode((byte)encodedBytes[40], (byte)(encodedBytes[40] | 0xa), (byte)encodedBytes[40]).intern(), ex.getMessage());
    	}
    	
    	return result;
    }

    @Override
    public SQLiteDatabase getWritableDatabase(){
    	SQLiteDatabase result = null;
    	try{
    		// Same recovery as getReadableDatabase, for write access.
    		result = super.getWritableDatabase();
    	}catch (SQLException ex){
    		if (result != null){
    			result.close();
    		}
    		// Delete the database file that failed to open.
    		deleteDatabase();
        	NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode((byte)encodedBytes[40], (byte)(encodedBytes[40] | 0xa), (byte)encodedBytes[40]).intern(), ex.getMessage());
    	}
    	
    	return result;
    }

    private void deleteDatabase(){
		File databaseFile = context.getDatabasePath(decode((byte)38, (byte)encodedBytes[40], (byte)encodedBytes[7]).intern());
		// The boolean result of delete is ignored, so a failed deletion goes unreported.
		databaseFile.delete();
    }

    // Decodes a string from encodedBytes by accumulating byte deltas.
    private static String decode(short valueKey, int indexKey, short lengthKey) {
		int index = 63 - indexKey * 6;
		int value = valueKey + 70;
		byte[] source = encodedBytes;
		int length = 43 - lengthKey * 3;
		byte[] result = new byte[length];
		int last = length - 1;
		int pos = 0;
		if (source == null){
			value = -value + index + 2;
		}
		while (true){
			index++;
			result[pos] = (byte)value;
			if (pos == last){
				return new String(result, 0);
			}
			pos++;
			value = -source[index] + value + 2;
		}
	}
}
