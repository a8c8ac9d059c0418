/*
 * Keeps rows of latitude, longitude, radius and an integer insurance key, plus station id rows
 * tagged with the same key, in an on-device SQLite database reached through one shared instance.
 * Callers get it with getInstance, add a fence with addFence and its stations with addStations or
 * addStation, read stations back with getStationsOfFence, and delete both kinds of row for a key
 * with removeFence. Every table name, column name, SQL text and log message is built at run time
 * by a decodeString method from a static byte table. The outer decodeString serves the outer class
 * and the nested one serves FenceDatabaseHelper. Logging happens only while the logcat bit of
 * MobilityService.mDebugMode is set.
 */
package fenronor.pd.service.persistency;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HpFencePersistency
{
	/**
	 * Created on the first getInstance call and never reset by this class.
	 */
	private static HpFencePersistency instance = null;

	private FenceDatabaseHelper dbHelper;
	private Context context;

	private HpFencePersistency(Context context)
	{
		this.context = context;
		this.dbHelper = new FenceDatabaseHelper(context);
	}

	/**
	 * The Context given on the first call is the one kept and handed to the database helper;
	 * contexts passed on later calls are ignored.
	 */
	public static HpFencePersistency getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new HpFencePersistency(context);
		}
		return instance;
	}

	/**
	 * Inserts one row holding all four values and returns the new row id, or -1 when
	 * SQLiteDatabase.insert fails. The insurance value is the key that addStation and removeFence
	 * also use.
	 */
	public long addFence(double latitude, double longitude, double radius, int insurance)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		byte i7 = encodedData[7];
		byte i3 = encodedData[2];

		// The insurance column name is built from the same arguments as in addStation, so both
		// tables use that column name.
		values.put(decodeString((byte)(i7+1), (short)25, (byte)42), insurance);
		values.put(decodeString(i7, (short)(76 | i7), (byte)(-i3)), latitude);
		values.put(decodeString(i7, (short)154, (byte)(-i3)), longitude);
		values.put(decodeString((byte)27, (short)101, (byte)47), radius);

		// decodeOffset is 164 after static initialisation, so the offset is 166 and the table name
		// is read starting at encodedData index 170. removeFence's first delete names this same
		// table.
		return db.insert(decodeString((byte)(encodedData[58]-1), (short)(decodeOffset+2), (byte)encodedData[130]), null, values);
	}

	/**
	 * Adds the stations in list order, each with its own insert and no surrounding transaction; an
	 * empty list adds nothing.
	 */
	public void addStations(List<String> closestStations, int insurance)
	{
		for (int iter = 0; iter < closestStations.size(); ++iter)
			addStation(closestStations.get(iter), insurance);
	}

	/**
	 * Inserts one row pairing stationId with the insurance key; the row id returned by insert is
	 * discarded.
	 */
	public void addStation(String stationId, int insurance)
	{
		// The message is decoded only when the logcat bit of the debug mode is set, so normal runs
		// skip that work.
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			byte i6 = encodedData[6];
			byte i58 = encodedData[58];
			Log.i(decodeString(i58, (short)97, (byte)encodedData[130]), decodeString((byte)24, (short)110, (byte)encodedData[9]) + stationId + decodeString((byte)(-i6), (short)encodedData[21], (byte)(71 | encodedData[21])) + insurance);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		byte i24 = encodedData[24];
		byte i52 = encodedData[52];
		values.put(decodeString((byte)(encodedData[7] + 1), (short)25, (byte)42), insurance);
		values.put(decodeString((byte)(encodedData[7] - 1), (short)i24, (byte)i52), stationId);
		// removeFence's second delete names this same table, so stations added here are removed
		// together with their fence.
		db.insert(decodeString((byte)27, (short)83, (byte)encodedData[7]), null, values);
	}

	/**
	 * Deletes rows for the given key, first from the table addFence writes and then from the table
	 * addStation writes.
	 */
	public void removeFence(int insurance)
	{
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			byte i17 = encodedData[17];
			byte i58 = encodedData[58];
			Log.i(decodeString(i58, (short)97, (byte)encodedData[130]), decodeString((byte)22, (short)(i17-1), (byte)(-encodedData[44])) + insurance);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		byte i7 = encodedData[7];
		// Both deletes use the same decoded where text with the number appended directly, so the
		// whole clause is passed with no bind arguments.
		db.delete(decodeString((byte)(encodedData[58]-1), (short)(decodeOffset+2), (byte)encodedData[130]), decodeString(i7, (short)66, (byte)42) + insurance, null);
		db.delete(decodeString((byte)27, (short)83, (byte)i7), decodeString(i7, (short)66, (byte)42) + insurance, null);
	}

	/**
	 * Returns the first column of every row produced by a query whose text ends with id, kept in
	 * cursor order.
	 */
	public List<String> getStationsOfFence(int id)
	{
		boolean hasLogger = false;

		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
			hasLogger = true;
		}
		byte i58, i21;
		if (hasLogger) {
			i58 = encodedData[58];
			Log.i(decodeString(i58, (short)97, (byte)encodedData[130]),
					decodeString((byte)23, (short)encodedData[21], (byte)encodedData[30]));
		}
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<String>         stations = new ArrayList<>();
		i21 = encodedData[21];
		// id is appended as a decimal number to the end of the decoded query text.
		Cursor cursor = db.rawQuery(decodeString(i21, (short)(120 | i21), (byte)encodedData[7]) + id, null);
		// On an empty result moveToFirst leaves the cursor past the last row, so the loop body
		// never runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			String string = cursor.getString(0);
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				i58 = encodedData[58];
				i21 = encodedData[21];
				Log.i(decodeString(i58, (short)97, (byte)encodedData[130]),
						decodeString((byte)27, (short)90, (byte)(int)i21) + string);
			}
			stations.add(string);
			cursor.moveToNext();
		}
		cursor.close();
		return stations;
	}

	/**
	 * Returns false when the query yields at least one row, and true otherwise.
	 */
	public boolean isEmpty()
	{
		byte i155;
		byte i44 = encodedData[44];
		i155 = encodedData[155];
		byte i7 = encodedData[7];
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(decodeString((byte)(-i44), (short)i155, (byte)i7), null);
		cursor.moveToFirst();
		// A CursorIndexOutOfBoundsException thrown inside the try is swallowed and control falls
		// through to return true. The finally block closes the cursor on every path, including the
		// early return of false.
		try
		{
			if (cursor.getCount() > 0)
			{
				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
					byte i8 = encodedData[8];
					byte i53 = encodedData[53];
					byte i58 = encodedData[58];
					Log.i(decodeString(i58, (short)97, (byte)encodedData[130]),
							decodeString((byte)(-i8), (short)i53, (byte)(i53 | 36)));
				}
				return false;
			}
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				byte i58 = encodedData[58];
				Log.i(decodeString(i58, (short)97, (byte)encodedData[130]),
						decodeString((byte)24, (short)(24 | 132), (byte)47));
			}
		}
		catch (CursorIndexOutOfBoundsException ignored)
		{
		}
		finally
		{
			cursor.close();
		}
		return true;
	}

    /**
     * Database helper for fence persistency
     */
    static class FenceDatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Added to or ORed into several decode arguments in this helper. For example, keyBase - 2
		 * is 62, so the database name is 77 - 62 = 15 characters long. Changing this value changes
		 * every string derived from it.
		 */
		private static int keyBase = 64;

		FenceDatabaseHelper(Context context) {
			// The version is fixed at 1, so SQLiteOpenHelper calls onCreate for a new database
			// file and calls onUpgrade only when the file records a lower version.
			super(context, decodeString((byte)(keyBase-2), (short)154, (byte)(keyBase+1)), null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs two statements whose decode arguments are themselves read from encodedStrings,
            // the same table the text is decoded from.
            db.execSQL(decodeString((byte)(-encodedStrings[129]), (short)encodedStrings[18], (byte)encodedStrings[138]));
			byte i18 = encodedStrings[18];
            db.execSQL(decodeString(i18, (short)(105 | i18), (byte)encodedStrings[138]));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
			// The tag and the three message pieces are decoded only in debug mode; the old and new
			// version numbers are joined between them.
			if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0) {
				byte i13 = encodedStrings[13];
				byte i164 = encodedStrings[164];
				byte i176 = encodedStrings[176];
				Log.w(decodeString((byte) -i13, (short) (keyBase | 48), (byte) i176),
						decodeString((byte) -i164, (short) (keyBase | 153), (byte) -encodedStrings[85]) + oldVersion + decodeString((byte) (keyBase | 9), (short) 29, (byte) encodedStrings[18]) + newVersion + decodeString((byte) encodedStrings[158], (short) 186, (byte) encodedStrings[68]));
			}
            // Runs two statements and then calls onCreate, so the creation statements run again on
            // the same database.
            db.execSQL(decodeString((byte)(encodedStrings[0]-1), (short)140, (byte)encodedStrings[90]));
            db.execSQL(decodeString((byte)encodedStrings[100], (short)(-encodedStrings[3]), (byte)encodedStrings[90]));
            onCreate(db);
        }

		/**
		 * Builds a string from the encoded table: each character is the previous one
		 * minus the next table byte minus one.
		 */
		private static String decodeString(int lengthKey, short offset, short seed) {
			// index is incremented before each use, so the first table byte read is at 221 -
			// offset. The string has 77 - lengthKey characters and its first character is seed +
			// 32. The loop reads length - 1 consecutive bytes, so indices 221 - offset through 221
			// - offset + length - 2 must lie inside encodedStrings.
			int index = 220 - offset;
			byte[] table = encodedStrings;
			int value = seed + 32;
			int length = 77 - lengthKey;
			byte[] chars = new byte[length];
			int last = length - 1;
			int pos = 0;
			if (table == null) {
				value = last - index - 1;
			}
			while (true) {
				index++;
				// Each value is truncated to a byte, and new String(bytes, 0) turns each byte into
				// a char from 0 to 255. intern returns the pooled instance for equal text.
				chars[pos] = (byte) value;
				if (pos == last)
					return new String(chars, 0).intern();
				value = value - table[index] - 1;
				pos++;
			}
		}
		private static final byte[] encodedStrings = new byte[]{49, -88, 121, -26, -28, 8, -12, 16, -4, -6, -6, 6, 70, -69, 2, -20, 18, -2, 0, -19, 13, 68, -71, -13, 2, 1, 76, -87, 16, -14, -2, 9, -7, 0, 77, 11, -88, 14, -2, 5, -6, 71, -88, 13, -4, -1, 75, -69, -2, -15, -2, 1, 2, -11, 88, -66, -12, -1, 75, -80, 2, 7, 67, -69, 2, -20, 18, -14, 12, -7, -9, 7, 7, -8, 0, -10, 10, -3, 54, -55, 1, -15, 2, -2, 47, -53, 18, -2, -11, 6, 36, -42, 2, 37, -38, -20, 14, -11, -2, 0, 50, -52, -34, 18, -20, 10, -7, 0, -6, -46, 12, -7, -9, 7, 34, 1, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -39, -32, -10, 10, -3, -15, 82, -9, -34, 4, 35, -42, -6, -7, 14, -3, 1, -14, 49, -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21, 44, -39, 12, 3, -12, 43, -45, 10, -20, 39, -39, 12, 3, -12, 43, -45, -4, 0, 33, -39, 12, 3, -12, 43, -37, -6, -11, -2, 18, -14, 10, -3, 27, -19, -85, 4, 78, -15, 2, -2, 47, -53, 18, -2, -11, 6, 36, -42, 2, 37, -38, -20, 14, -11, -2, 0, 50, -39, -32, -10, 10, -3, -15, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -52, -34, 18, -20, 10, -7, 0, -6, 82, -9, -34, 4, 35, -42, -6, -7, 14, -3, 1, -14, 37, -41, 14, -20, 3, 51, -47, 12, -13, 7, 27, -19};
	}

	/**
	 * Builds a string from the encoded table: each character is the previous one
	 * plus the next table byte plus one.
	 */
	private static String decodeString(short lengthKey, short offset, short seed) {
		byte[] table = encodedData;
		// The first character is 115 - seed, and table reads start at index offset + 4 and move
		// forward one byte per character. The length is 35 - lengthKey, so lengthKey 27 gives 8
		// characters. Reads end at index offset + 4 + length - 2, which must stay below 175, the
		// size of the table built by initEncodedBytes.
		int start = offset + 4;
		int length = 35 - lengthKey;
		int value = 115 - seed;
		byte[] chars = new byte[length];
		int last = length - 1;
		int index = start;
		int pos = 0;
		if (table == null) {
			index = start + 1;
			value = last + start + 1;
		}
		while (true) {
			chars[pos] = (byte) value;
			if (pos == last)
				return new String(chars, 0).intern();
			pos++;
			value = table[index] + value + 1;
			index++;
		}
	}
	/**
	 * Set to 164 during class initialisation, before any constructor or method of this class can
	 * run, so decodeOffset + 2 in addFence and removeFence is 166.
	 */
	private static int decodeOffset;
	/**
	 * Filled once by initEncodedBytes. It is read both as the source for decoding and, one entry
	 * at a time, as decode arguments.
	 */
	private static byte[] encodedData;
	private static final String tableName = null;
	private static final String columnName = null;
	private static final int defaultFlag = 1;
	static {
		// Every outer method reads encodedData, so the table has to be built during class
		// initialisation, before any call can reach it.
		initEncodedBytes();
	}
	/**
	 * Fills a 175-entry array, then stores it in encodedData and sets decodeOffset to 164.
	 */
	private static void initEncodedBytes() {
		byte[] ac = new byte[175];
		ac[0] = 85;
		ac[1] = 73;
		ac[2] = -39;
		ac[3] = -30;
		ac[4] = -3;
		ac[5] = 14;
		ac[6] = -34;
		ac[7] = 32;
		ac[8] = -20;
		ac[9] = 18;
		ac[10] = -12;
		ac[11] = 5;
		ac[12] = -2;
		ac[13] = 4;
		ac[14] = -84;
		ac[15] = -3;
		ac[16] = -35;
		ac[17] = 72;
		ac[18] = 9;
		ac[19] = -84;
		ac[20] = 77;
		ac[21] = 0;
		ac[22] = 4;
		ac[23] = -85;
		ac[24] = 68;
		ac[25] = 7;
		ac[26] = 2;
		ac[27] = 3;
		ac[28] = 4;
		ac[29] = -6;
		ac[30] = 12;
		ac[31] = -14;
		ac[32] = 5;
		ac[33] = 7;
		ac[34] = -9;
		ac[35] = -9;
		ac[36] = 6;
		ac[37] = -2;
		ac[38] = 8;
		ac[39] = -12;
		ac[40] = 1;
		ac[41] = -56;
		ac[42] = 53;
		ac[43] = -3;
		ac[44] = -15;
		ac[45] = 6;
		ac[46] = -8;
		ac[47] = -3;
		ac[48] = 16;
		ac[49] = -53;
		ac[50] = 9;
		ac[51] = -11;
		ac[52] = 37;
		ac[53] = 11;
		ac[54] = -4;
		ac[55] = -3;
		ac[56] = -46;
		ac[57] = 37;
		ac[58] = 30;
		ac[59] = 8;
		ac[60] = -12;
		ac[61] = 1;
		ac[62] = 13;
		ac[63] = 44;
		ac[64] = -14;
		ac[65] = 5;
		ac[66] = 7;
		ac[67] = -9;
		ac[68] = -36;
		ac[69] = -3;
		ac[70] = -6;
		ac[71] = -8;
		ac[72] = -14;
		ac[73] = 11;
		ac[74] = -9;
		ac[75] = 0;
		ac[76] = 6;
		ac[77] = -8;
		ac[78] = 14;
		ac[79] = -16;
		ac[80] = -70;
		ac[81] = 69;
		ac[82] = -2;
		ac[83] = 8;
		ac[84] = -12;
		ac[85] = 1;
		ac[86] = -70;
		ac[87] = 32;
		ac[88] = -20;
		ac[89] = 18;
		ac[90] = -12;
		ac[91] = 5;
		ac[92] = -2;
		ac[93] = 4;
		ac[94] = 0;
		ac[95] = -20;
		ac[96] = 18;
		ac[97] = -12;
		ac[98] = 5;
		ac[99] = -2;
		ac[100] = -79;
		ac[101] = 30;
		ac[102] = 8;
		ac[103] = -12;
		ac[104] = 1;
		ac[105] = 4;
		ac[106] = 9;
		ac[107] = 0;
		ac[108] = -20;
		ac[109] = 12;
		ac[110] = -12;
		ac[111] = 1;
		ac[112] = -12;
		ac[113] = 18;
		ac[114] = 2;
		ac[115] = -1;
		ac[116] = -18;
		ac[117] = 32;
		ac[118] = -20;
		ac[119] = 18;
		ac[120] = -12;
		ac[121] = 5;
		ac[122] = -2;
		ac[123] = -79;
		ac[124] = 17;
		ac[125] = 6;
		ac[126] = -8;
		ac[127] = -3;
		ac[128] = 16;
		ac[129] = -85;
		ac[130] = 45;
		ac[131] = -14;
		ac[132] = 11;
		ac[133] = -9;
		ac[134] = -38;
		ac[135] = 69;
		ac[136] = 11;
		ac[137] = -4;
		ac[138] = -3;
		ac[139] = -78;
		ac[140] = 50;
		ac[141] = 32;
		ac[142] = -20;
		ac[143] = 18;
		ac[144] = -12;
		ac[145] = 5;
		ac[146] = -2;
		ac[147] = 4;
		ac[148] = -84;
		ac[149] = 86;
		ac[150] = -16;
		ac[151] = -4;
		ac[152] = 12;
		ac[153] = -14;
		ac[154] = -70;
		ac[155] = 40;
		ac[156] = -6;
		ac[157] = -8;
		ac[158] = 2;
		ac[159] = -2;
		ac[160] = -3;
		ac[161] = -35;
		ac[162] = 72;
		ac[163] = 9;
		ac[164] = -84;
		ac[165] = 68;
		ac[166] = 7;
		ac[167] = 2;
		ac[168] = 3;
		ac[169] = 4;
		ac[170] = 30;
		ac[171] = 8;
		ac[172] = -12;
		ac[173] = 1;
		ac[174] = 13;
		encodedData = ac;
		decodeOffset = 164;
	}

}
