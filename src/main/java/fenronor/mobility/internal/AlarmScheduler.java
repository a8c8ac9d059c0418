/*
 * Schedules broadcasts to AlarmReceiver through AlarmManager, either once after a delay in seconds
 * or repeating every five minutes. Each method first cancels the PendingIntent for its own request
 * code, then rebuilds the intent with a request-code extra and a time extra and registers it
 * again. This keeps at most one alarm per request code. Log messages and extra keys are built at
 * run time by decodeString from the shared byte table.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.MobilityService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class AlarmScheduler {
    /**
     * Byte table that decodeString reads. Each decoded string starts from a seed value and then
     * subtracts successive entries from it.
     */
    private final static byte[] encodedBytes = {2, -102, -9, -100, -18, -15, 84, -37, -51, 23, -2, -17, 84, -33, -43, 11, -17, 5, -27, -8, -3, 7, 1, 68, -84, 5, 79, -71, 2, -15, 84, -73, -5, -6, 15, -9, -6, 84, -73, -5, 78, -71, 2, -15, 50, -48, 3, 14, -3, 1, 2, -18, -1, 84, -70, -9, -3, 82, -51, 14, -13, -4, 13, 6, -2, -26, 30, -11, 11, -17, 5, -27, -8, -3, 7, 1, 68, -84, 5, 79, -71, 2, -15, 84, -73, -5, -6, 15, -9, -6, 84, -73, -5, 78, -71, 2, -15, 50, -48, 3, 14, -3, 1, 2, -18, -1, 84, -70, -9, -3, 82, -55, 22, -19, 17, -5, 4, -11, 8, -24, 30, -11, 11, -17, 5, -18, -15, 84, -55, -10, -19, 17, -5, 59, -23, -43, 8, 71, -33, -43, 11, -17, 5, -23, -19, 4, 33, -18, -13, -4, 13, 6, -2, 14, -10, -10, 6, 16, -27, 39, -37, -6, 15, -13, -4, 21, -11, -43, 11, -17, 5, 36, 5};
    private static int seqA = 0;
    private static int seqB = 1;

    AlarmScheduler()
    {
    }

    /**
     * Schedules one wake-up broadcast under request code 1234567, replacing any earlier one with
     * that code. time * 1000 is int arithmetic, so time must stay below 2,147,484 seconds for the
     * product to stay in range. For example, time 60 triggers at the current wall-clock time plus
     * 60000 ms.
     */
    public static void scheduleAlarm(Context context, int time, AlarmManager manager)
    {
        Logger.getInstance().log(EventTypes.EventType.DEBUG, decodeString((byte) (encodedBytes[159] + 1), (byte) -encodedBytes[4], (short) (encodedBytes[22] - 1)));
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        // Looking up the PendingIntent with the same target and request code lets the next step
        // cancel an alarm that was scheduled earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234567, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancels both the AlarmManager registration and the PendingIntent itself. Both parity
        // branches do the same thing.
        switch (pendingIntent != null ? 1 : 0) {
            case 1: {
                int step = seqB + 31;
                seqA = step % 128;

                if (step % 2 == 0) {
                    manager.cancel(pendingIntent);
                    pendingIntent.cancel();
                } else {
                    manager.cancel(pendingIntent);
                    pendingIntent.cancel();
                }

                break;
            }

            default:
                break;
        }

        // The request code and the delay travel to AlarmReceiver as intent extras, under keys
        // built by decodeString.
        int pendingAlarmRequestCode = 1234567;
        alarmIntent.putExtra(decodeString((byte) -encodedBytes[45], (byte) (encodedBytes[22] - 1), (short) (encodedBytes[22] - 1 | 0xA3)), pendingAlarmRequestCode);
        alarmIntent.putExtra(decodeString((byte) encodedBytes[66], (byte) encodedBytes[62], (short) (139 | 0)), time);
        // A fresh PendingIntent is needed here, because the one cancelled above can no longer be
        // sent.
        pendingIntent = PendingIntent.getBroadcast(context, 1234567, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        switch (pendingIntent == null ? 33 : 91) {
            case 91:
                // setExact exists only from KitKat (API 19) on. Older releases use set, which on
                // those versions fires at the requested time.
                switch (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 40 : 96) {
                    case 40: {
                        seqB = (seqA + 39) % 128;
                        manager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
                        break;
                    }

                    case 96:
                        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, pendingIntent);
                        break;
                }

                break;

            // If no PendingIntent was obtained, no alarm is set and only a debug message is
            // logged.
            case 33: {
                seqB = (seqA + 113) % 128;
                Logger.getInstance().log(EventTypes.EventType.DEBUG, decodeString((byte) encodedBytes[22], (byte) encodedBytes[17], (short) encodedBytes[47]));
                break;
            }
        }
    }

    /**
     * Registers a repeating wake-up broadcast under request code 1234569. It first fires 300000 ms
     * (5 minutes) from now and then every 300000 ms. The time argument is only stored as an extra
     * and does not set the interval.
     */
    public static void scheduleRepeatingAlarm(MobilityService mobilityService, int time, AlarmManager manager)
    {
        Logger.getInstance().log(EventTypes.EventType.DEBUG, decodeString((byte) encodedBytes[171], (byte) -encodedBytes[4], (short) 121));

        Intent alarmIntent = new Intent(mobilityService, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mobilityService, 1234569, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Same cancel-then-recreate pattern as scheduleAlarm. The separate request code keeps the
        // one-shot alarm and the repeating alarm from replacing each other.
        switch (pendingIntent != null ? 0 : 1) {
            case 0: {
                seqA = (seqB + 59) % 128;
                manager.cancel(pendingIntent);
                pendingIntent.cancel();
                seqB = (seqA + 107) % 128;
                break;
            }

            case 1:
                Logger.getInstance().log(EventTypes.EventType.DEBUG, decodeString((byte) (encodedBytes[22] - 1), (byte) encodedBytes[17], (short) (encodedBytes[23] - 1)));
                break;
        }

        int pendingAlarmRequestCode = 1234569;
        alarmIntent.putExtra(decodeString((byte) -encodedBytes[45], (byte) (encodedBytes[22] - 1), (short) (encodedBytes[22] - 1 | 0xA3)), pendingAlarmRequestCode);
        alarmIntent.putExtra(decodeString((byte) encodedBytes[66], (byte) encodedBytes[62], (short)(139 | 0)), time);
        pendingIntent = PendingIntent.getBroadcast(mobilityService, 1234569, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        switch (pendingIntent == null ? 1 : 0) {
            case 0:
                // Both the first trigger and the interval are fixed at five minutes, whatever time
                // was passed in.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 300000, 300000, pendingIntent);
                break;

            case 1: {
                int step = seqB + 17;
                seqA = step % 128;

                switch (step % 2 != 0 ? 8 : 86) {
                    case 8:
                    case 86:
                        Logger.getInstance().log(EventTypes.EventType.DEBUG, decodeString((byte) (encodedBytes[22] - 1), (byte) encodedBytes[17], (short) (encodedBytes[23] - 1)));
                        break;
                }

                break;
            }
        }
    }

    /**
     * Produces 55 - start bytes. The first byte is 65 + end, and each later byte is the previous
     * one minus encodedBytes[key + 4 + i], wrapping within a byte. start must be below 55: a size
     * of zero makes the first write throw, and a negative size makes the allocation throw.
     */
    private static String decodeString(byte start, int end, short key) {
        byte[] data = encodedBytes;
        byte[] decoded = new byte[55 - start];
        int fill = 0;
        int pos = key + 4;
        byte keyVal = (byte) (65 + end);
        byte decodedVal = keyVal;

        while (true) {
            decoded[fill] = (byte) decodedVal;
            fill += 1;

            if (fill == decoded.length) {
                // The high-byte constructor with 0 maps each byte to the char 0–255 with the same
                // low bits. The result is interned, so repeated calls share one instance.
                return new String(decoded, 0).intern();
            }
            decodedVal -= data[pos];
            pos += 1;
        }
    }
}
