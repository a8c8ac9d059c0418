/*
 * Schedules wake-up broadcasts to AlarmReceiver through AlarmManager: a one-shot alarm after a
 * given number of seconds, and a watchdog that repeats every five minutes. Each scheduler first
 * cancels any earlier PendingIntent with its request code. It then builds a new one that carries
 * the request code and the interval as extras, so a later call replaces the earlier alarm instead
 * of adding another. The two schedulers use different request codes, 1234567 and 1234569, so
 * neither cancels the other's alarm. Log texts and extra keys come from decode.
 */
package fenronor.pd.service.util;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class AlarmUtil {
	
	/**
	 * Interval in seconds, one minute, available to callers as a default for generateAlarm.
	 */
	public static final int DEFAULT_SERVICE_ALARM_INTERVAL_IN_SECONDS = 60;

	// Encoded table for the log messages and extra keys
	private static final byte[] encode = {123, -118, -93, 23, 18, 15, -84, 37, 51, -23, 2, 17, -84, 33, 43, -11, 17, -5, 27,
			8, 3, -7, -1, -68, 84, -5, -79, 71, -2, 15, -84, 73, 5, 6, -15, 9, 6, -84, 73, 5, -78, 71, -2, 15, -50, 48,
			-3, -14, 3, -1, -2, 18, 1, -84, 70, 9, 3, -82, 51, -14, 13, 4, -13, -6, 2, 26, -30, 11, -11, 17, -5, 27, 8,
			3, -7, -1, -68, 84, -5, -79, 71, -2, 15, -84, 73, 5, 6, -15, 9, 6, -84, 73, 5, -78, 71, -2, 15, -50, 48, -3,
			-14, 3, -1, -2, 18, 1, -84, 70, 9, 3, -82, 55, -22, 19, -17, 5, -4, 11, -8, 24, -30, 11, -11, 17, -5, 18,
			15, -84, 55, 10, 19, -17, 5, -59, 23, 43, -8, -71, 33, 43, -11, 17, -5, 23, 19, -4, -33, 18, 13, 4, -13, -6,
			2, -14, 10, 10, -6, -16, 27, -39, 37, 6, -15, 13, 4, -21, 11, 43, -11, 17, -5, -36, -5};
	private static int seed = 247;
	// Rolling counters updated while decoding
	private static int seedPartA = 0;
	/**
	 * Each update takes the result % 128, so these counters stay within 0..127.
	 */
	private static int seedPartB = 1;
	
	/**
	 * Package-private and empty; every member of the class is static.
	 */
	AlarmUtil() {
		
	}

	/**
	 * Generates an alarm broadcast to AlarmReceiver
	 */
	public static void generateAlarm(Context context, int alarmIntervalInSeconds, AlarmManager alarmManager) {
		
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode((byte) 40, -1, 18));

		Intent intent = new Intent(context, AlarmReceiver.class);
		// With FLAG_UPDATE_CURRENT this returns the PendingIntent for request code 1234567, so the
		// cancel below clears any alarm already set with it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (sender != null) {
			// Don't forget to also cancel the PendingIntent itself.
			alarmManager.cancel(sender);
			// Cancelling the token itself makes the later getBroadcast create a fresh
			// PendingIntent rather than return this one.
			sender.cancel();
			seedPartB = (seedPartA + 5) % 128;
		}

		// Extras are added only after cancelling; PendingIntent matching ignores extras, which is
		// why the bare intent above finds the earlier alarm.
		intent.putExtra(decode((byte) 48, 162, 0), 1234567);
		intent.putExtra(decode((byte) 30, 138, 13), alarmIntervalInSeconds);
		sender = PendingIntent.getBroadcast(context, 1234567, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// On a null sender the failure is only logged and no alarm is set.
		if (sender == null) {
			seedPartA = (seedPartB + 51) % 128;
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode((byte) 1, 13, 5));
		} else if (Build.VERSION.SDK_INT >= 19) {
			// From API 19 plain set may be delayed and batched, so setExact is used. An interval
			// of 60 fires at now + 60000 ms.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmIntervalInSeconds * 1000, sender);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + alarmIntervalInSeconds * 1000, sender);
		}
	}
	
	public static void generateWatchDog(Context context, int alarmIntervalInSeconds, AlarmManager alarmManager) {
		
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode((byte) 36, 120, 18));

		Intent intent = new Intent(context, AlarmReceiver.class);
		// Uses request code 1234569, kept apart from the one-shot alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 1234569, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Don't forget to also cancel the PendingIntent itself.
		alarmManager.cancel(sender);
		sender.cancel();
		

		intent.putExtra(decode((byte) 48, 162, 0), 1234569);
		intent.putExtra(decode((byte) 30, 138, 13), alarmIntervalInSeconds);
		sender = PendingIntent.getBroadcast(context, 1234569, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Timing is fixed here: first fire after 300000 ms, then every 300000 ms;
		// alarmIntervalInSeconds travels only as an extra.
		if (sender != null) {
			// Schedule a repeating varm ~ every 5 minutes.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5 * 60 * 1000, 5 * 60 * 1000, sender);
		}
		else
		{
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decode((byte) 0, 66, 5));
		}
	}

	/**
	 * Builds a string of 55 - sizeKey characters. The first byte is base + 65, and each next byte
	 * adds the next table entry, starting after index start + 4. For example, decode((byte) 40,
	 * -1, 18) gives 15 characters from entries 4 to 17.
	 */
	private static String decode(byte sizeKey, int start, int base) {
		int size = 55 - sizeKey;
		int index = start + 4;
		int value = base + 65;
		byte[] source = encode;
		byte[] out = new byte[size];
		int last = size - 1;
		int pos = 0;
		if (source == null) {
			seedPartA = (seedPartB + 1) % 128;
			value = last + value;
		}
		while (true) {
			out[pos] = (byte) value;
			if (pos == last) {
				// The hibyte constructor turns each byte into a char with high byte 0, and intern
				// returns the shared pooled copy.
				return new String(out, 0).intern();
			}
			pos++;
			index++;
			int delta = source[index];
			seedPartA = (seedPartB + 31) % 128;
			value = delta + value;
		}
	}

}
