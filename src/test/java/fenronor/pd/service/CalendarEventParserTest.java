package fenronor.pd.service;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventParserTest {

    /** The calendar provider's events, kept in SQLite with every column that CalendarContract.Events names. */
    public static class CalendarProvider extends ContentProvider {
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            Set<String> columns = new LinkedHashSet<>();
            for (Field f : CalendarContract.Events.class.getFields()) {
                if (f.getType() == String.class && Modifier.isStatic(f.getModifiers()) && !f.getName().equals("_ID")) {
                    try { columns.add((String) f.get(null)); } catch (IllegalAccessException e) { throw new RuntimeException(e); }
                }
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE events (_id INTEGER PRIMARY KEY");
            for (String c : columns) sql.append(", \"").append(c).append("\"");
            db.execSQL(sql.append(")").toString());
            return true;
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return db.query("events", projection, selection, args, null, null, sort);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, String.valueOf(db.insert("events", null, values)));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void addEvent(CalendarProvider provider, long start, String location) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, 1);
        v.put(CalendarContract.Events.TITLE, "meeting");
        v.put(CalendarContract.Events.DTSTART, start);
        v.put(CalendarContract.Events.DTEND, start + 30 * 60_000L);
        v.put(CalendarContract.Events.EVENT_LOCATION, location);
        v.put(CalendarContract.Events.ALL_DAY, 0);
        v.put(CalendarContract.Events.DELETED, 0);
        provider.insert(CalendarContract.Events.CONTENT_URI, v);
    }

    @Test
    public void comingEventsComeBackWithTheirAddressesAndPastOnesAreLeftOut() {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);
        CalendarProvider provider = Robolectric.buildContentProvider(CalendarProvider.class)
                .create(CalendarContract.AUTHORITY).get();
        long now = System.currentTimeMillis();
        addEvent(provider, now - 60 * 60_000L, "Past Street 1");
        addEvent(provider, now + 60_000L, "Coming Street 2");

        List<CalendarEvent> events = CalendarEventParser.readCalendarEvent(app);

        assertEquals(1, events.size());
        assertEquals(now + 60_000L, events.get(0).getEventStartTime());
        assertEquals("Coming Street 2", events.get(0).setEventAddress());
    }
}
