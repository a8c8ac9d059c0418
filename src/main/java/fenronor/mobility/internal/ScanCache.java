/*
 * Keeps a SQLite cache of scan lists, their locations and per-slot counts for each scan record,
 * and rebuilds them as LocationCluster objects. Each scan list is stored as one joined string and
 * split again on read. A separate counts table has one row per scan record with 24 integer slot
 * columns that incrementCount creates or raises. deleteSingleEntries drops count rows whose slots
 * add up to exactly 1 and removes those records from every stored list. Every table name, column
 * name, SQL text and log message is built at run time by a decode method from a byte table, so
 * that table must be filled before any of these methods run.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds one shared instance, created by getInstance; every database access goes through its
 * DbHelper.
 */
public final class ScanCache {

	/**
	 * Set only by initTables; several call sites OR, AND or shift it to get a decode offset or
	 * start value, so changing it changes those strings.
	 */
	public static int decodeSeed;
	/**
	 * Filled once by the static initializer. decode reads both offsets and running deltas from it,
	 * so editing any byte changes every string that passes over that byte.
	 */
	public static byte[] stringTable;
	/**
	 * Created lazily by getInstance and kept for the life of the class.
	 */
	private static ScanCache instance = null;

	private final int maxRecords = 50;
	private MobilityService service;
	/**
	 * Opens and creates the database. Each public method asks it for a readable or writable
	 * database on every call.
	 */
	public DbHelper helper;

	static {
		// Runs before any static method can be called, so decode never sees a null table.
		initTables();
	}

	private ScanCache(MobilityService service) {
		this.service = service;
		helper = new DbHelper(service);
	}

	/**
	 * The first call fixes the service. A later call gets the same object and its argument is not
	 * used. There is no locking, so two threads calling it first at the same time could each build
	 * an instance.
	 */
	public static ScanCache getInstance(MobilityService service) {
		if (instance == null)
			instance = new ScanCache(service);
		return instance;
	}

	/**
	 * Appends the decoded separator after each element, then cuts the final character. An empty
	 * list gives the empty string.
	 */
	private static String join(ArrayList<String> list) {
		String res = "";
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++)
				res += list.get(i) + decode((short) 636, (short) stringTable[106], (byte) -stringTable[14]);
			res = res.substring(0, res.length() - 1);
		}
		return res;
	}

	/**
	 * Inverse of join, using the same decoded separator as a String.split regular expression. An
	 * empty input yields a list holding one empty string, so an empty list written by join comes
	 * back with one element.
	 */
	private static ArrayList<String> split(String s) {
		ArrayList<String> res = new ArrayList<String>();
		String[] bssidList = s.split(decode((short) 636, (short) stringTable[106], (byte) -stringTable[14]));
		for (int i = 0; i < bssidList.length; i++) {
			res.add(bssidList[i]);
		}
		return res;
	}

	/**
	 * Stores the joined scan list and, when a location is given, a location
	 * row linked to the new record.
	 */
	public final void insertScan(ArrayList<String> list, Location loc) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String s = join(list);
		// Logging is gated by the service's debug bit mask. The same test guards every Log call in
		// this file.
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 636, (short) stringTable[43], (byte) (stringTable[646] - 1)) + s);
		}
		ContentValues txt = new ContentValues();
		txt.put(decode((short) 453, (short) stringTable[10], (byte) -stringTable[102]), s);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails. That value is
		// stored below as the link, unchecked.
		long row_id = db.insert(decode((short) 62, (short) stringTable[10], (byte) stringTable[59]), null, txt);

		// Without a location only the scan row is written, so getRecords later finds no location
		// row for this id.
		if (null == loc)
			return;

		ContentValues values = new ContentValues();
		// The new scan row's id is the key that getRecord and loadLocations later append to their
		// query.
		values.put(decode((short) 588, (short) stringTable[168], (byte) stringTable[4]), Long.valueOf(row_id));
		values.put(decode((short) 566, (short) stringTable[96], (byte) (stringTable[21] - 1)),
				Double.valueOf(loc.getLatitude()));
		values.put(decode((short) (decodeSeed | 0x155), (short) stringTable[96], (byte) (stringTable[21] - 1)),
				Double.valueOf(loc.getLongitude()));
		short keyLength = (short) stringTable[96];
		// Each new location row gets the constant 1 in this column. getRecord and loadLocations
		// read the third column back into the cluster's label.
		values.put(decode((short) 473, keyLength, (byte) (keyLength | 0x25)), Integer.valueOf(1));
		db.insert(decode((short) 499, (short) stringTable[27], (byte) stringTable[59]), null, values);
	}

	/**
	 * Replaces the stored scan list of the record with the given id.
	 * 
	 * @param id
	 *            - unique id of DataBase record to be updated
	 * @param newList
	 *            - new list of scans to be stored
	 */
	public final void updateScan(int id, ArrayList<String> newList) {
		// The where clause is the decoded prefix with the numeric id appended as text. No
		// selection arguments are passed.
		SQLiteDatabase db = helper.getWritableDatabase();
		String s = join(newList);
		ContentValues txt = new ContentValues();
		txt.put(decode((short) 453, (short) stringTable[10], (byte) -stringTable[102]), s);
		db.update(decode((short) 62, (short) stringTable[10], (byte) stringTable[59]), txt,
				decode((short) 545, (short) stringTable[96], (byte) stringTable[4]) + id, null);
	}

	/**
	 * Creates the counts row for a scan record that has none yet. Only the slot column for
	 * cellRecord is set, to 1.
	 */
	private void insertCell(String scanRecord, int cellRecord) {
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) (decodeSeed | 0x50), (short) stringTable[11], (byte) stringTable[605]) + scanRecord
							+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[14]) + cellRecord);
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues txt = new ContentValues();
		txt.put(decode((short) 509, (short) stringTable[17], (byte) -stringTable[102]), scanRecord);
		short columnLength = (short) stringTable[106];
		// The slot column name is a decoded prefix followed by the slot number, for example prefix
		// plus 5 for slot 5. getCounts reads these columns by position 1 to 24, so cellRecord is
		// expected to be in 0 to 23.
		txt.put(decode((short) 625, columnLength, (byte) (columnLength | 0x2d)) + cellRecord, Integer.valueOf(1));
		db.insert(decode((short) 453, (short) stringTable[10], (byte) -stringTable[102]), null, txt);
	}

	/**
	 * Adds one to the slot count of a scan record, or creates the record with that slot at 1 when
	 * queryCount finds no row.
	 */
	public final void incrementCount(String scanRecord, int cellRecord) {
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 471, (short) stringTable[8], (byte) stringTable[605]) + scanRecord
							+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[14]) + cellRecord);
		}
		// Both lookups run before any write. queryCount returns -1 when no row exists for
		// scanRecord, and that chooses the insert branch.
		int count = queryCount(scanRecord, cellRecord);
		int sum = sumCounts(scanRecord);
		if (count != -1) {
			int newCount = count + 1;
			// The raise happens only while the value from sumCounts is below 0xa7 (167). With
			// count 3 and a sum of 100 the slot becomes 4. With a sum of 167 or more the row is
			// left unchanged and nothing is logged.
			if (sum < 0xa7) {
				if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
					short tagLength = (short) stringTable[5];
					Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
							decode((short) 524, (short) stringTable[294], (byte) stringTable[106]) + scanRecord
									+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[14])
									+ cellRecord
									+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[14])
									+ newCount);
				}
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues txt = new ContentValues();
				short columnLength = (short) stringTable[106];
				txt.put(decode((short) 625, columnLength, (byte) (columnLength | 0x2d)) + cellRecord,
						Integer.valueOf(newCount));
				// The scan record is placed between a decoded prefix and a decoded suffix to form
				// the where clause, instead of being bound as an argument.
				db.update(
						decode((short) 453, (short) stringTable[10], (byte) -stringTable[102]),
						txt,
						decode((short) 596, (short) stringTable[26], (byte) -stringTable[102])
								+ scanRecord
								+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[577]), null);
			}
		} else {
			// A missing row, or an unusable cursor in queryCount, leads here and inserts a fresh
			// row.
			insertCell(scanRecord, cellRecord);
		}
	}

	/**
	 * Takes a map shaped like getCounts returns: scan record to slot-to-count map.
	 */
	public final void deleteSingleEntries(HashMap<String, Map<Integer, Integer>> scanRecords) {
		Set<String> set = scanRecords.keySet();
		Iterator<String> scanIterator = set.iterator();
		String scanRecord;
		int countSum;
		while (scanIterator.hasNext()) {
			scanRecord = scanIterator.next();
			Map<Integer, Integer> cellRecords = scanRecords.get(scanRecord);
			Iterator<Integer> cellRecordIterator = cellRecords.keySet().iterator();
			countSum = 0;
			while (cellRecordIterator.hasNext()) {
				// The value here is a count, not a cell id. It adds up every slot of this record.
				int cellRecord = cellRecords.get(cellRecordIterator.next());
				countSum += cellRecord;
			}
			// Only records whose counts add up to exactly 1 are removed. For example, slot 0 = 1
			// and the rest 0 is removed, while slot 0 = 1 and slot 5 = 1 gives 2 and is kept.
			if (countSum == 1) {
				if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
					short tagLength = (short) stringTable[5];
					Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
							decode((short) 233, (short) stringTable[27], (byte) stringTable[107]) + scanRecord);
				}
				SQLiteDatabase db = helper.getWritableDatabase();
				db.delete(decode((short) 453, (short) stringTable[10], (byte) -stringTable[102]),
						decode((short) 596, (short) stringTable[26], (byte) -stringTable[102])
								+ scanRecord
								+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[577]), null);
				// After the counts row is deleted, the record is also taken out of every stored
				// scan list.
				removeFromRecords(scanRecord);
			}
		}
	}

	/**
	 * Removes the scan from every cluster that contains it and stores the
	 * changed clusters.
	 * 
	 * @param scanRecord
	 */
	private void removeFromRecords(String scanRecord) {
		// Loads every cluster, which runs one extra location query per cluster, just to learn
		// which lists contain the record.
		List<LocationCluster> recordsList = getRecords();
		for (int i = 0; i < recordsList.size(); i++) {
			ArrayList<String> clusterScanRecords = recordsList.get(i).members;
			if (clusterScanRecords.contains(scanRecord)) {
				// ArrayList.remove(Object) drops only the first equal entry, so a list holding the
				// record twice keeps one copy.
				clusterScanRecords.remove(scanRecord);
				int id = recordsList.get(i).id;
				// Rewrites the whole joined list of that cluster under its id.
				updateScan(id, clusterScanRecords);
			}
		}
	}

	/**
	 * Returns all stored scan records as LocationCluster objects, each with
	 * its stored location. Returns an empty list if the query fails.
	 */
	public final ArrayList<LocationCluster> getRecords() {
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 556, (short) stringTable[43], (byte) stringTable[27]));
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<LocationCluster> res = new ArrayList<LocationCluster>();
		// The query's first column is read as the row id and the second as the joined scan string.
		Cursor cursor = db.rawQuery(
				decode((short) 283, (short) (stringTable[207] + 1), (byte) -stringTable[102]), null);
		if (null == cursor)
			return res;
		if (cursor.isClosed())
			return res;
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// does not run.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(0);
			String scanRecord = cursor.getString(1);
			if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
				short tagLength = (short) stringTable[5];
				Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
						decode((short) 240, (short) stringTable[10], (byte) stringTable[8]) + id
								+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[14])
								+ scanRecord);
			}
			// The joined string is split back into a list that matches what join stored, apart
			// from the empty-list case described at split.
			ArrayList<String> scans = split(scanRecord);
			LocationCluster lc = new LocationCluster(id, scans);
			// get the location that is associated with the cluster
			loadLocations(lc);
			res.add(lc);
			cursor.moveToNext();
		}
		cursor.close();

		return res;

	}

	/**
	 * Returns the location stored for the given cluster id as a
	 * LocationCluster object without scans.
	 */
	public final LocationCluster getRecord(int cluterId) {
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) (decodeSeed | 0x114), (short) stringTable[5], (byte) stringTable[27]));
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		// Members are null here, so callers of getRecord cannot read the scan list from the
		// result.
		LocationCluster lc = new LocationCluster(cluterId, null);
		// Uses the same decoded query prefix as loadLocations, with the cluster id appended.
		Cursor cursor = db.rawQuery(
				decode((short) stringTable[106], (short) stringTable[59], (byte) -stringTable[102]) + cluterId, null);
		if (null == cursor)
			return lc;
		if (cursor.isClosed())
			return lc;
		cursor.moveToFirst();
		// If several location rows share the id, each overwrites the fields, so the last row read
		// wins. If none match, the fields keep whatever LocationCluster sets on construction.
		while (!cursor.isAfterLast()) {
			double lat = cursor.getDouble(0);
			double lng = cursor.getDouble(1);
			int ac = cursor.getInt(2);
			lc.meanX = lat;
			lc.meanY = lng;
			lc.label = ac;
			cursor.moveToNext();
		}
		cursor.close();
		return lc;

	}

	/**
	 * Fills the cluster with its stored location, if it has any.
	 */
	private void loadLocations(LocationCluster lc) {
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 587, (short) stringTable[16], (byte) stringTable[106]));
		}
		SQLiteDatabase db = helper.getReadableDatabase();
		// Columns 0, 1 and 2 are read as latitude, longitude and the integer label, in that order.
		Cursor cursor = db.rawQuery(
				decode((short) stringTable[106], (short) stringTable[59], (byte) -stringTable[102]) + lc.id,
				null);
		if (null == cursor)
			return;
		if (cursor.isClosed())
			return;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			double lat = cursor.getDouble(0);
			double lng = cursor.getDouble(1);
			int ac = cursor.getInt(2);
			lc.meanX = lat;
			lc.meanY = lng;
			lc.label = ac;
			cursor.moveToNext();
		}
		// With no matching row the cluster is returned untouched apart from this query having run.
		cursor.close();
	}

	/**
	 * Returns, for every stored scan record, the map of its 24 slot counts.
	 */
	public final HashMap<String, Map<Integer, Integer>> getCounts() {
		SQLiteDatabase db = helper.getReadableDatabase();
		HashMap<String, Map<Integer, Integer>> result = new HashMap<String, Map<Integer, Integer>>();
		// Column 0 is read as the scan record and columns 1 to 24 as the slot counts.
		Cursor cursor = db.rawQuery(
				decode((short) 428, (short) (decodeSeed & 0x3df), (byte) -stringTable[102]), null);
		if (null == cursor)
			return result;
		if (cursor.isClosed())
			return result;
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			String record = cursor.getString(0);
			// 0x18 is 24. Slot i is read from column i + 1, so slot 0 comes from column 1.
			for (int i = 0; i < 0x18; i++) {
				map.put(i, cursor.getInt(1 + i));
			}
			// A repeated scan record in the result replaces the earlier map for that key.
			result.put(record, map);
			cursor.moveToNext();
		}
		cursor.close();
		return result;

	}

	/**
	 * Returns the value of one slot column for a scan record, or -1 when no row matches or the
	 * cursor is null or closed.
	 */
	private int queryCount(String scanRecord, int cellRecord) {
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			String tag = decode((short) 437, tagLength, (byte) (tagLength | 0x24));
			short messageStart = (short) stringTable[25];
			Log.i(tag, decode(messageStart, (short) messageStart, (byte) stringTable[27]) + scanRecord
					+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[14]) + cellRecord);
		}
		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = -1;
		// The slot number is placed into the column name of the SQL text, while the scan record is
		// bound through a selection argument.
		String query = decode((short) 290, (short) stringTable[10], (byte) -stringTable[102]) + cellRecord
				+ decode((short) 625, (short) -stringTable[65], (byte) (decodeSeed >>> 1));

		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) stringTable[3], (short) stringTable[158], (byte) stringTable[52]) + query);

			// Both branches run the same query. The debug branch only logs the SQL first.
			cursor = db.rawQuery(query, new String[] { scanRecord });

		} else
			cursor = db.rawQuery(query, new String[] { scanRecord });

		if (null == cursor)
			return count;
		if (cursor.isClosed())
			return count;
		cursor.moveToFirst();
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 485, (short) stringTable[100], (byte) stringTable[8]) + cursor.getCount());
		}
		// When there are no rows, count stays -1, which incrementCount treats as "record not
		// stored yet".
		boolean success = cursor.getCount() > 0;
		if (success) {

			// With several matching rows the last row's value is returned.
			while (!cursor.isAfterLast()) {
				count = cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}

		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 537, (short) stringTable[17], (byte) stringTable[210]) + count);
		}
		return count;
	}

	/**
	 * Adds the first column of every row the query returns for the scan record, starting from -1.
	 * The result is -1 when there are no rows or the cursor is null or closed.
	 */
	private int sumCounts(String scanRecord) {
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) stringTable[167], (short) stringTable[605], (byte) stringTable[27]) + scanRecord);
		}
		Cursor cursor = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		int count = -1;
		// The query text does not depend on its inputs. The scan record is passed as its only
		// bound argument.
		String query = decode((short) 219, 144, (byte) -stringTable[102]);
		String[] param = new String[1];
		param[0] = scanRecord;
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) stringTable[3], (short) stringTable[158], (byte) stringTable[52]) + query);
		}
		// Unlike queryCount, there is a single call path whether or not debug logging is on.
		cursor = db.rawQuery(query, param);
		if (null == cursor)
			return count;
		if (cursor.isClosed())
			return count;
		cursor.moveToFirst();
		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 485, (short) stringTable[100], (byte) stringTable[8]) + cursor.getCount());
		}
		boolean success = cursor.getCount() > 0;
		if (success) {
			while (!cursor.isAfterLast()) {
				count += cursor.getInt(0);
				cursor.moveToNext();
			}
			cursor.close();
		}

		if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
			short tagLength = (short) stringTable[5];
			Log.i(decode((short) 437, tagLength, (byte) (tagLength | 0x24)),
					decode((short) 537, (short) stringTable[17], (byte) stringTable[210]) + count);
		}
		return count;
	}

	/**
	 * Debug method: dumps all records and counts as text.
	 */
	public final String dump() {
		// Builds a text report in two parts: every cluster with its members and mean coordinates,
		// then every counts row with each slot and value.
		StringBuffer sb = new StringBuffer();
		// Both reads run before any text is added, so the report shows one moment of each table
		// but the two queries are not in one transaction.
		List<LocationCluster> locations = getRecords();
		Map<String, Map<Integer, Integer>> matrix = getCounts();
		sb.append(decode((short) 564, (short) stringTable[26], (byte) stringTable[59]));
		for (int x = 0; x < locations.size(); x++) {
			LocationCluster lc = locations.get(x);
			List<String> list = lc.members;
			short separatorLength = (short) stringTable[106];
			// Each cluster starts with a decoded label and its id, followed by a decoded line end.
			sb.append(decode((short) stringTable[656], (short) stringTable[10], (byte) stringTable[59]) + lc.id
					+ decode((short) 636, separatorLength, (byte) (separatorLength | 0x6b)));
			for (int y = 0; y < list.size(); y++) {
				String item = list.get(y);
				sb.append(item + decode((short) 636, separatorLength, (byte) (separatorLength | 0x55)));
			}
			sb.append(decode((short) 636, separatorLength, (byte) (separatorLength | 0x6b)));
			sb.append(decode((short) stringTable[104], (short) stringTable[26], (byte) stringTable[5]) + lc.meanX
					+ decode((short) 636, (short) stringTable[106], (byte) -stringTable[14]) + lc.meanY);
			sb.append(decode((short) 636, separatorLength, (byte) (separatorLength | 0x6b)));
		}
		// Decoded header between the cluster section and the counts section.
		sb.append(decode((short) -stringTable[108], (short) stringTable[294], (byte) -stringTable[102]));
		Set<String> set = matrix.keySet();
		Iterator<String> scanIterator = set.iterator();
		while (scanIterator.hasNext()) {
			String scanRecord = scanIterator.next();
			short separatorLength = (short) stringTable[106];
			sb.append(decode((short) 531, (short) stringTable[10], (byte) stringTable[96]) + scanRecord
					+ decode((short) 636, separatorLength, (byte) (separatorLength | 0x6b)));
			Map<Integer, Integer> innerMap = matrix.get(scanRecord);
			Set<Integer> innerSet = innerMap.keySet();
			Iterator<Integer> it = innerSet.iterator();
			while (it.hasNext()) {
				int i = it.next();
				// Writes each slot index and its count. The order follows the inner map's key
				// iteration, not a sorted order.
				sb.append(decode((short) 503, (short) stringTable[52], (byte) stringTable[294]) + i
						+ decode((short) 543, (short) stringTable[17], (byte) (decodeSeed >>> 1))
						+ String.valueOf(innerMap.get(Integer.valueOf(i)))
						+ decode((short) 636, separatorLength, (byte) (separatorLength | 0x55)));
			}
			sb.append(decode((short) 636, separatorLength, (byte) (separatorLength | 0x6b)));
		}
		return sb.toString();
	}

	/**
	 * Only called from the static initializer.
	 */
	private static void initTables() {
		stringTable = new byte[]{122, -74, 36, 28, 44, 9, -59, 76, 18, 18, 7, 10, -6, 22, -73, 79, 21, 6, 7, -68, 60, 42, -10,
				28, -2, 15, 8, 14, -74, 96, -6, 6, 22, -4, -60, 60, 42, -10, 28, -2, 15, 8, -40, 11, 42, -10, 28, -2,
				15, 8, -40, -13, 4, 4, -3, 6, 28, -6, -25, 50, 18, 7, 10, -6, 22, -29, 44, -3, 7, 28, -2, 15, 8, -69,
				30, 28, 50, 18, 7, 10, -6, 22, 10, -96, 7, 24, -40, 50, 18, 7, 10, -6, 22, 10, -74, 4, 2, 92, -7, 21,
				12, -4, -34, -4, 23, 11, 0, 17, -75, 10, -10, 28, -2, 15, 8, -43, 4, -3, 6, 28, -6, -9, 42, -10, 28, -2,
				15, 8, -69, 44, 8, 42, -10, 28, -2, 15, 8, 16, 15, 6, -47, 50, 18, 7, 10, -6, 22, -29, 44, -3, 7, 28,
				-2, 15, 8, 27, 6, 10, 5, 12, -73, 76, 21, 15, 2, 15, -75, 48, 1, 12, 9, -12, 44, -20, 36, -3, 6, 28, -6,
				-9, 42, -10, 28, -2, 15, 8, -69, 42, -10, 28, -2, 15, 8, 14, 7, 24, -40, 50, 18, 7, 10, -6, 22, 48, 7,
				1, -13, 32, 9, 12, 3, 11, 27, 16, 2, 7, 26, -75, 60, 42, -10, 28, -2, 15, 8, -57, -3, 49, -15, 5, -3,
				49, -14, 4, -3, 49, -13, 3, -3, 49, -12, 2, -3, 49, -11, 1, -3, 49, -10, 0, -3, 49, -9, -1, -3, 49, -8,
				-2, -3, 49, -7, -3, -3, 49, -6, -4, -3, 49, -14, 8, 5, -3, 49, -14, 9, 4, -3, 49, -14, 10, 3, -3, 49,
				-14, 11, 2, -3, 49, -14, 12, 1, -3, 49, -14, 13, 0, -3, 49, -14, 14, -1, -3, 49, -14, 15, -2, -3, 49,
				-14, 16, -3, -3, 49, -14, 17, -4, -3, 49, -13, 7, 5, -3, 49, -13, 8, 4, -3, 49, -13, 9, 3, -3, 49, -13,
				10, -10, 79, 21, 6, 7, -68, 60, 42, -10, 28, -2, 15, 8, 14, -74, 27, 16, 2, 7, 26, -75, 49, 27, 16, 2,
				7, 26, -75, 50, 4, -15, -3, 60, 42, -10, 28, -2, 15, 8, 14, -74, 79, 21, 6, 7, -68, 44, 50, 18, 7, 10,
				-6, 22, 10, -74, 12, 9, -8, 42, -10, 28, -2, 15, 8, -69, 18, 18, 7, 10, -6, 22, -73, 10, 16, 2, 24, -6,
				-60, 92, 10, -10, 28, -2, 15, 8, -69, 27, 16, 2, 7, 26, -75, 49, -15, 5, -3, 49, -14, 4, -3, 49, -13, 3,
				-3, 49, -12, 2, -3, 49, -11, 1, -3, 49, -10, 0, -3, 49, -9, -1, -3, 49, -8, -2, -3, 49, -7, -3, -3, 49,
				-6, -4, -3, 49, -14, 8, 5, -3, 49, -14, 9, 4, -3, 49, -14, 10, 3, -3, 49, -14, 11, 2, -3, 49, -14, 12,
				1, -3, 49, -14, 13, 0, -3, 49, -14, 14, -1, 37, -14, 15, -2, -3, 49, -14, 16, -3, -3, 49, -14, 17, -4,
				-3, 49, -13, 7, 5, -3, 49, -13, 8, 4, -3, 49, -13, 9, 3, -3, 49, -13, 10, -10, 9, 79, 21, 6, 7, -68, 60,
				42, -10, 28, -2, 15, 8, 14, -74, 96, -6, 6, 22, -4, -60, 60, 42, -10, 28, -2, 15, 8, -40, 11, 42, -10,
				28, -2, 15, 8, 14, -74, 77, 6, 28, -10, -78, 50, 18, 7, 10, -6, 22, 10, 50, 18, 7, 10, -6, 22, -73, 7,
				24, -24, 42, -10, 28, -2, 15, 8, -17, 36, 14, -10, 20, -13, 20, 20, 18, -7, -60, 13, -7, 22, 16, -80,
				12, -3, 7, 28, -2, 15, 8, -69, 7, 24, -24, 42, -10, 28, -2, 15, 8, -15, 20, 20, 18, -7, -60, 27, 16, 2,
				7, 26, -75, 53, 30, 28, -63, -3, 53, 44, 8, -57, -3, 55, 48, 1, -68, 79, 21, 6, 7, -68, 44, 50, 18, 7,
				10, -6, 22, -29, 44, -3, 7, 28, -2, 15, 8, -69, 64, 26, 6, 22, -4, -60, 50, 4, 2};
		// Offsets derived from this value include 170 | 0x155 = 511, 170 | 0x50 = 250, 170 | 0x114
		// = 446, 170 & 0x3df = 138 and 170 >>> 1 = 85.
		decodeSeed = 170;
	}

	/**
	 * Decodes a string of length + 1 characters from the encoded table.
	 */
	public static String decode(short offset, int length, byte start) {
		// The result has length + 1 characters.
		int size = length + 1;
		byte[] table = stringTable;
		byte[] out = new byte[size];
		// The offset counts backward from 639. pos is raised before the first table read, so for
		// offset 636 the first delta read is table[4].
		int pos = 639 - offset;
		// The first character is 117 - start. Each later character is the previous value plus
		// table[pos] - 9, cut to a byte.
		int value = 117 - start;
		int count = 0;
		while (true) {
			pos++;
			out[count++] = (byte) value;
			if (count == size) {
				// The String(byte[], int) constructor with high byte 0 turns each byte into a
				// char. intern makes equal results share one String object.
				return new String(out, 0).intern();
			}
			value = value + table[pos] - 9;
		}
	}

	/**
	 * Creates and upgrades the database for ScanCache. Inside this class every unqualified decode
	 * call resolves to its own private decode, not to ScanCache.decode.
	 */
	public static final class DbHelper extends SQLiteOpenHelper {

		/**
		 * Source for this class's decode. Single entries are also read as offsets, lengths and
		 * start values at the call sites below.
		 */
		private static final byte[] encodedData = {97, -60, 7, 0, -15, 2, -2, 47, -53, 18, -2, -11, 6, 36, -42, 2, 37, -38, -20,
				14, -11, -2, 0, 50, -36, -42, -10, 1, -2, 14, -14, 37, -36, 11, 1, -20, 10, -7, 0, -28, 8, -12, 16, -4,
				-6, -6, 6, 70, -69, 2, -20, 18, -2, 0, -19, 13, 68, -71, -13, 2, 1, 76, -87, 16, -14, -2, 9, -7, 0, 77,
				11, -88, 14, -2, 5, -6, 71, -88, 13, -4, -1, 75, -69, -2, -15, -2, 1, 2, -11, 88, -66, -12, -1, 75, -80,
				2, 7, 67, -69, 2, -20, 18, -15, 2, -2, 47, -53, 18, -2, -11, 6, 36, -42, 2, 37, -38, -20, 14, -11, -2,
				0, 50, -36, -42, -10, 1, -2, 14, -14, -2, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -36, -42,
				-10, 1, -2, 14, -14, 37, -36, 11, 1, -20, 10, -7, 0, 77, -9, -34, 4, 35, -42, -6, -7, 14, -3, 1, -14,
				49, -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21, 56, -13, -33, -22, -20, 83, -51, 12, 3, -12, 43, -37,
				-2, -2, 4, -21, 8, -9, 51, -17, 3, -33, -36, 0, 77, -51, 12, 3, -12, 43, -37, -2, -2, 4, -21, 8, -9, 51,
				-17, 3, -35, -40, 7, 76, -42, -6, -7, 14, -3, 1, -14, 49, -37, -2, -2, 4, -21, 8, -9, 51, -17, 6, -19,
				-14, 12, -7, -9, 7, 7, -10, -8, 1, 7, 5, -17, 8, -1, -4, 5, -3, 54, -55, 1, -15, 2, -2, 47, -53, 18, -2,
				-11, 6, 36, -42, 2, 37, -38, -20, 14, -11, -2, 0, 50, -52, -34, 18, -20, 10, -7, 0, -6, -46, 12, -7, -9,
				7, 34, 1, -85, 4, 78, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -36, -42, -10, 1, -2, 14, -14,
				-2, 82, -9, -34, 4, 35, -42, -6, -7, 14, -3, 1, -14, 49, -49, -3, 8, -5, 11, -18, -8, 56, -44, 5, -21,
				56, -34, -21, 0, 4, 5, -6, 10, -16, 12, -9, 7, -10, -7, 39, -40, -34, 18, -20, 10, -7, 0, -6, 82, -53,
				14, -20, 3, 42, -19, -16, 12, 3, -20, 14, 36, -53, 18, -2, -11, 6, 36, -52, -34, 18, -20, 10, -7, 0, -6,
				82, -9, -44, -34, 18, -20, 10, -7, 0, 77, -53, 14, -20, 3, 39, -29, 23, 15, -42, -6, -7, 14, -3, 1, -14,
				37, 11, -41, 22, 16, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 21, 17, -42, -6, -7, 14, -3, 1, -14, 37,
				11, -41, 20, 18, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 19, 19, -42, -6, -7, 14, -3, 1, -14, 37, -29,
				18, 20, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 17, 21, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 16,
				22, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 15, 23, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 14, 24,
				-42, -6, -7, 14, -3, 1, -14, 37, -29, 22, 0, 15, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -1, 16,
				-42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -2, 17, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -3,
				18, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -4, 19, -42, -6, -7, 14, -3, 1, -14, 37, -29, 22, -5,
				20, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -6, 21, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22,
				-7, 22, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 22, -8, 23, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41,
				22, -9, 24, -42, -6, -7, 14, -3, 1, -14, 37, -29, 21, 1, 15, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41,
				21, 0, 16, -42, -6, -7, 14, -3, 1, -14, 37, 11, -41, 21, -1, 17, -42, -6, -7, 14, -3, 1, -14, 37, 11,
				-41, 21, -2, 18, -42, -6, -7, 14, -3, 1, -14, 40, -19};

		/**
		 * Feeds decode arguments: key | 0x101 = 371, key - 3 = 111 and key & 0xa8 = 32.
		 */
		private static int key = 0x72;

		DbHelper(MobilityService s) {
			// Passes a null cursor factory and schema version 2. SQLiteOpenHelper calls onUpgrade
			// when a stored database has a lower version.
			super(s, decode(239, (short) encodedData[437], (byte) encodedData[3]), null, 2);
		}

		@Override
		public final void onCreate(SQLiteDatabase db) {
			// Runs three decoded statements when the database file is first created.
			db.execSQL(decode((short) (key | 0x101), 330, 30));

			db.execSQL(decode(297, (short) encodedData[76], 30));

			db.execSQL(decode(125, (short) (key - 3), 30));
		}

		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Logs the old and new version numbers as a warning when debug logging is on.
			if ((MobilityService.debugFlags & MobilityService.debugMask) > 0) {
				short partLength = (short) encodedData[3];
				Log.w(decode(287, (short) encodedData[160], (byte) (key & 0xa8)),
						decode((short) encodedData[297], (short) -encodedData[39], (byte) encodedData[131]) + oldVersion
								+ decode(294, partLength, (byte) (partLength | 0x41)) + newVersion
								+ decode(65, (short) -encodedData[411], (byte) -encodedData[8]));
			}
			// Three decoded statements run before onCreate, which then runs the three creation
			// statements again.
			db.execSQL(decode(259, (short) (encodedData[520] + 1), (byte) -encodedData[411]));
			db.execSQL(decode((short) encodedData[0], (short) (encodedData[520] + 1), (byte) -encodedData[411]));
			short dropOffset = (short) encodedData[80];
			db.execSQL(decode(dropOffset, (short) (dropOffset & 0x20), (byte) -encodedData[411]));
			// Rebuilding through onCreate keeps the upgrade path and the first-install path on the
			// same creation statements.
			onCreate(db);
		}

		/**
		 * Decodes a string of length + 4 characters from the encoded table.
		 */
		private static String decode(int offset, int length, int start) {
			byte[] table = encodedData;
			// The result has length + 4 characters, so the lengths passed in are four less than
			// the output.
			int size = length + 4;
			byte[] out = new byte[size];
			// pos starts at offset + 4 and is raised after the first character is written, so the
			// first delta read is encodedData[offset + 5].
			int pos = offset + 4;
			// The first character is 97 - start. Each next one is the previous value minus
			// table[pos] minus 1, cut to a byte.
			int value = 97 - start;
			int count = 0;
			while (true) {
				out[count++] = (byte) value;
				pos++;
				if (count == size) {
					return new String(out, 0).intern();
				}
				value = value - table[pos] - 1;
			}
		}
	}
}
