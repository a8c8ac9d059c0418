package fenronor.pd.service;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarEventParser {

	/**
	 * Every string the parser uses is built from fixed offsets into this table, so changing or
	 * inserting any byte changes all of them.
	 */
	private static final byte[] encodedBytes = {61, -57, 83, -99, 1, 0, 0, 0, -45, 68, 0, -56, -12, 89, 0, 0, 0, -89, 8, 29, 0,
			0, 0, -28, 1, -3, 19, -14, 17, -17, 9, 6, -40, 35, -12, -2, 19, -11, 6, -1, 0, -46, 51, 0, -51, 57, 0, -83,
			45, 0, -30, 53, 0, -53, 74, 0, 65, 13, -10, -68, 13, -10, 14, -3, -6, -5, -54, 66, -11, 13, -5, -4, 10, 0,
			-10, 6, -1, -64, 36, -13, -4, 3, 27, -28, -2, 11, -7, 9, -10, -3, 17, 17, -17, 9, 6, -40, 35, -12, -2, 19,
			-11, 6, -1, -78, 28, 2, -30, 2, 0, -2, 65, 13, -10, -68, 8, 60, 16, -1, 1, -19, 17, 2, -54, 0, -30, 53, 0,
			-53, 74, 0, 1, 7, -5, 4, 1, -5, 4, -25, 16, -1, 1, -19, 17, 2};


	/**
	 * Returns an empty list, never null, when the permission check fails; rows arrive ordered by
	 * the sort column passed to the query.
	 */
	public static List<CalendarEvent> readCalendarEvent(Context context) {

		List<CalendarEvent> CalendarEventList = new ArrayList<CalendarEvent>();
		if(hasCalendarPermission(context)) {

			ContentResolver cr = context.getContentResolver();
			Calendar startTime = Calendar.getInstance();

			@SuppressLint("SimpleDateFormat") SimpleDateFormat dateMonthDay = new SimpleDateFormat(decodeString((byte) encodedBytes[26], (short) encodedBytes[4], (byte) encodedBytes[82]), Locale.ENGLISH);
			@SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormatter = new SimpleDateFormat(decodeString((byte) encodedBytes[131], (short) (encodedBytes[131] | 112), (byte) encodedBytes[82]), Locale.ENGLISH);
			String date = dateFormatter.format(startTime.getTime());

			long startMillis;

			startMillis = startTime.getTimeInMillis();

			@SuppressLint("SimpleDateFormat") SimpleDateFormat timeFormatter = new SimpleDateFormat(decodeString((byte) encodedBytes[116], (short) encodedBytes[78], (byte) encodedBytes[5]), Locale.ENGLISH);
			Calendar endTime = Calendar.getInstance();
			Date iDate = null;
			try {
				// If parsing fails iDate stays null and endTime.setTime below throws, so the
				// pattern and the parsed text must stay in step.
				iDate = (timeFormatter.parse(decodeString((byte) encodedBytes[18], (short) (encodedBytes[18] | 118), (byte) -encodedBytes[66]) + date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			endTime.setTime(iDate);

			// The query window runs from the current moment to endTime, both concatenated into the
			// selection as plain millisecond values.
			String selection =
					decodeString((byte) (seed & 0xb0), (short) 87, (byte) encodedBytes[81]) +
							startMillis +
							decodeString((byte) encodedBytes[133], (short) (encodedBytes[133] | 48), (byte) (seed & 0x00001da)) +
							decodeString((byte) encodedBytes[31], (short) (encodedBytes[31] | 128), (byte) encodedBytes[133]) +
							decodeString((byte) encodedBytes[4], (short) encodedBytes[5], (byte) (encodedBytes[5] | 44)) +
							endTime.getTimeInMillis() +
							decodeString((byte) encodedBytes[5], (short) -encodedBytes[11], (byte) (-encodedBytes[11] | 7))
							;

			Cursor cursor = cr.query(CalendarContract.Events.CONTENT_URI, new String[]{decodeString((byte) encodedBytes[31], (short) (encodedBytes[31] | 128), (byte) encodedBytes[133]), decodeString((byte) -encodedBytes[12], (short) (-encodedBytes[12] << 1), (byte) encodedBytes[81])}, selection, null, decodeString((byte) encodedBytes[31], (short) (encodedBytes[31] | 128), (byte) encodedBytes[133]));
			try {
				// Column indexes 0 and 1 follow the order of the projection array.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						CalendarEvent event = new CalendarEvent();
						long startDate = cursor.getLong(0);
						String address = cursor.getString(1);
						event.setEventStartTime(startDate);
						event.setEventAddress(address);
						CalendarEventList.add(event);
					}
				}
			} catch (Exception e) {
				Log.d(decodeString((byte) encodedBytes[133], (short) (encodedBytes[133] | 16), (byte) encodedBytes[133]), "", e);
			} finally {
				// The null check guards only close; a null cursor makes getCount throw, which the
				// catch above absorbs.
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return CalendarEventList;
	}


	private static boolean hasCalendarPermission(Context context) {
		// Below this API level the method always reports the permission as missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String permission = decodeString((byte) 31, (short) -encodedBytes[11], (byte) encodedBytes[131]);
			try {
				if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
					return true;
				}
			} catch (Throwable e) {
				return false;
			}
		}
		return false;
	}


	private static int seed = 109;

	// Each output byte is the running sum of the offset and the following bytes of encodedBytes.
	private static String decodeString(byte seedIn, short startIn, short linkIn) {
		// Output length is seedIn + 1 bytes and reading starts at table index startIn + 4; the
		// first byte is 104 - linkIn, so linkIn 0 followed by a table byte of 1 gives 104, then
		// 105.
		int seed = seedIn + 1;
		int start = startIn + 4;
		int link = -linkIn + 104;
		final byte[] yourKey = encodedBytes;
		final byte[] cipherText = new byte[seed];
		int Mi = link;
		int i = 0;
		while (true) {
			cipherText[i] = (byte) Mi;
			if (++i == seed) {
				break;
			}
			Mi += yourKey[start];
			start++;
		}
		// Charset-free constructor with high byte 0 maps each byte to one char, taking the low 8
		// bits only.
		return new String(cipherText, 0).intern();
	}
}
