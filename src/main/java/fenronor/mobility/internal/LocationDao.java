package fenronor.mobility.internal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the Wi-Fi stations of each station fence (GeofenceManager) in SQLite. Adding a fence
 * stores its point, asks the server (HttpClientHelper.baseUrl) for the stations near it and
 * stores them under the fence id.
 */
final class LocationDao {
    static final String DATABASE_NAME = "fence_stations.db";
    /** Server path, under HttpClientHelper.baseUrl, of the stations near a point (a JSON array of names). */
    static final String STATIONS_PATH = "stations";

    private LocationDao() {
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DATABASE_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE fences (fence_id INTEGER PRIMARY KEY, latitude REAL, longitude REAL, radius REAL)");
            db.execSQL("CREATE TABLE stations (fence_id INTEGER, station TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /** Stores the fence, then the stations the server gives for its point and radius. */
    static void storeLocation(Context context, double latitude, double longitude, double radius, int fenceId) {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            ContentValues fence = new ContentValues();
            fence.put("fence_id", fenceId);
            fence.put("latitude", latitude);
            fence.put("longitude", longitude);
            fence.put("radius", radius);
            db.insertWithOnConflict("fences", null, fence, SQLiteDatabase.CONFLICT_REPLACE);
            for (String station : fetchStations(latitude, longitude, radius)) {
                ContentValues row = new ContentValues();
                row.put("fence_id", fenceId);
                row.put("station", station);
                db.insert("stations", null, row);
            }
        } finally {
            db.close();
        }
    }

    /** The stations stored for the fence; empty when it has none. */
    static ArrayList<String> loadStrings(Context context, int fenceId) {
        ArrayList<String> stations = new ArrayList<>();
        SQLiteDatabase db = new Helper(context).getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT station FROM stations WHERE fence_id = ?",
                    new String[] {String.valueOf(fenceId)});
            while (cursor.moveToNext()) {
                stations.add(cursor.getString(0));
            }
            cursor.close();
        } finally {
            db.close();
        }
        return stations;
    }

    /** Removes the fence and its stations. */
    static void deleteLocations(Context context, int fenceId) {
        SQLiteDatabase db = new Helper(context).getWritableDatabase();
        try {
            String[] args = {String.valueOf(fenceId)};
            db.delete("stations", "fence_id = ?", args);
            db.delete("fences", "fence_id = ?", args);
        } finally {
            db.close();
        }
    }

    private static ArrayList<String> fetchStations(double latitude, double longitude, double radius) {
        ArrayList<String> stations = new ArrayList<>();
        String query = String.format(Locale.US, "?lat=%f&lon=%f&radius=%f", latitude, longitude, radius);
        String response = HttpClientHelper.httpGetPath(HttpClientHelper.baseUrl + STATIONS_PATH, query);
        if (response != null) {
            try {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    stations.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.getInstance().log(EventTypes.EventType.ERROR, e.getMessage());
            }
        }
        return stations;
    }
}
