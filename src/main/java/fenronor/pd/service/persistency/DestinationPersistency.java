package fenronor.pd.service.persistency;

import fenronor.pd.service.destination.DestinationHistogram;
import fenronor.pd.service.util.Point;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton store of the parking places (destinations) in a local SQLite database: each row holds
 * a place's centre, its 168-bucket weekly parking histogram, its latest parking time and its
 * address.
 */
public class DestinationPersistency {
	private static final String DB_NAME = "destinations.db";
	private static final String TABLE = "destinations";
	private static final String COL_ID = "_id";
	private static final String COL_LAT = "lat";
	private static final String COL_LON = "lon";
	private static final String COL_HISTOGRAM = "histogram";
	private static final String COL_RECENT = "recent_event";
	private static final String COL_ADDRESS = "address";

	private static DestinationPersistency instance = null;

	private final DestinationDatabaseHelper dbHelper;

	private DestinationPersistency(Context context) {
		this.dbHelper = new DestinationDatabaseHelper(context);
	}

	public static DestinationPersistency getInstance(Context context) {
		if (instance == null) {
			instance = new DestinationPersistency(context);
		}
		return instance;
	}

	public boolean isEmpty() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
		try {
			return !cursor.moveToFirst() || cursor.getLong(0) == 0;
		} finally {
			cursor.close();
		}
	}

	public void addDestinationHistogram(double lat, double lon, int[] histogram, Timestamp recentEvent) {
		ContentValues values = new ContentValues();
		values.put(COL_LAT, lat);
		values.put(COL_LON, lon);
		values.put(COL_HISTOGRAM, serialize(histogram));
		values.put(COL_RECENT, recentEvent == null ? null : recentEvent.getTime());
		dbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Replaces the histogram and latest parking time of the stored place nearest to (lat, lon).
	 */
	public void updateDestinationHistogram(double lat, double lon, int[] histogram, Timestamp recentEvent) {
		long id = findNearestId(lat, lon);
		if (id < 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COL_HISTOGRAM, serialize(histogram));
		values.put(COL_RECENT, recentEvent == null ? null : recentEvent.getTime());
		dbHelper.getWritableDatabase().update(TABLE, values, COL_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * Sets the address of the stored place nearest to (lat, lon).
	 */
	public void updateDestinationHistogramAddress(double lat, double lon, String address) {
		long id = findNearestId(lat, lon);
		if (id < 0) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(COL_ADDRESS, address);
		dbHelper.getWritableDatabase().update(TABLE, values, COL_ID + " = ?", new String[]{String.valueOf(id)});
	}

	/**
	 * The place stored at exactly (lat, lon), as returned by getParkingSpots, or null.
	 */
	public DestinationHistogram getDestinationHistogramFor(double lat, double lon) {
		for (DestinationHistogram h : getAllDestinationHistograms()) {
			if (h.getLat() == lat && h.getLon() == lon) {
				return h;
			}
		}
		return null;
	}

	/**
	 * The centres of all stored places, in insertion order.
	 */
	public List<Point> getParkingSpots() {
		List<Point> spots = new ArrayList<Point>();
		for (DestinationHistogram h : getAllDestinationHistograms()) {
			spots.add(new Point(h.getLat(), h.getLon()));
		}
		return spots;
	}

	public List<DestinationHistogram> getAllDestinationHistograms() {
		List<DestinationHistogram> result = new ArrayList<DestinationHistogram>();
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE,
				new String[]{COL_LAT, COL_LON, COL_HISTOGRAM, COL_RECENT, COL_ADDRESS},
				null, null, null, null, COL_ID);
		try {
			while (cursor.moveToNext()) {
				Timestamp recent = cursor.isNull(3) ? null : new Timestamp(cursor.getLong(3));
				result.add(new DestinationHistogram(cursor.getDouble(0), cursor.getDouble(1),
						deserialize(cursor.getString(2)), recent, cursor.getString(4)));
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	private long findNearestId(double lat, double lon) {
		long nearestId = -1;
		double minDistance = Double.MAX_VALUE;
		Cursor cursor = dbHelper.getReadableDatabase().query(TABLE,
				new String[]{COL_ID, COL_LAT, COL_LON}, null, null, null, null, COL_ID);
		try {
			while (cursor.moveToNext()) {
				double dLat = cursor.getDouble(1) - lat;
				double dLon = cursor.getDouble(2) - lon;
				double distance = dLat * dLat + dLon * dLon;
				if (distance < minDistance) {
					minDistance = distance;
					nearestId = cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
		return nearestId;
	}

	private static String serialize(int[] histogram) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < histogram.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(histogram[i]);
		}
		return sb.toString();
	}

	private static int[] deserialize(String text) {
		int[] histogram = new int[7 * 24];
		if (text == null || text.length() == 0) {
			return histogram;
		}
		String[] parts = text.split(",");
		for (int i = 0; i < parts.length && i < histogram.length; i++) {
			histogram[i] = Integer.parseInt(parts[i]);
		}
		return histogram;
	}

	static class DestinationDatabaseHelper extends SQLiteOpenHelper {

		DestinationDatabaseHelper(Context context) {
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COL_LAT + " REAL, " + COL_LON + " REAL, " + COL_HISTOGRAM + " TEXT, "
					+ COL_RECENT + " INTEGER, " + COL_ADDRESS + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}
}
