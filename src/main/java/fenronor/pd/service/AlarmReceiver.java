package fenronor.pd.service;

import fenronor.mobility.internal.IntentActions;
import fenronor.mobility.internal.ServiceLauncher;
import fenronor.mobility.internal.EventTypes.EventType;
import fenronor.mobility.internal.Logger;
import fenronor.mobility.internal.AlarmScheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Handles the repeating alarm and one-off alarms, telling them apart by the id extra.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final byte[] encodedBytes = {68, 37, 52, -109, -40, 14, -14, 8, 39, 8, -10, 16, -3, -5, 11, 60, -63, 15, 57,
            -66, 17, -10, -1, 16, 9, 1, 58, -28, -31, 16, -4, 0, 6, -8, -2, 41, -15, -10, -1, 16, 9, 1, 58, -55, 10, -8,
            9, -7, 53, -40, 14, -14, 8, -7, -7, 9, 72, -82, 8, 83, -62, -8, 14, -14, 8, 80, -84, 17, -8, 15, 75, -64,
            -15, 5, 2, 8, 5, 80, -70, -2, -3, 18, -6, -3, -7, -7, 9, 72, -82, 8, 83, -62, -8, 14, -14, 8, 80, -84, 17,
            -8, 15, 75, -52, -7, -16, 20, -2, 62, -52, -8, 11, 74, -70, -2, -3, 18, -6, -3, -20, -16, 7, 36, -15, -10,
            -1, 16, 9, 1, 17, -7, -7, 9, 19, -24, 42, -34, -3, 18, -10, -1, 24, -8, -8, 14, -14, 8, -10, 16, -3, -5, 11,
            60, -63, 15, 57, -66, 17, -10, -1, 16, 9, 1, 58, -56, -2, -3, 18, -6, -3, 73, -18, 5, -8, 10, -6, 13, 6,
            -14, -10, 33, -8, 14, -14, 8, -27, -8, 10, -6, 13, 6, -14, 52, -32, 3, -11, 16, -11, 3, -7, -7, 9, 72, -82,
            8, 83, -62, -8, 14, -14, 8, 80, -84, 17, -8, 15, 75, -37, 10, -8, 9, 41, -70, -2, -3, 18, -6, -3, -13, 1,
            -6, 16, -14, 12, -3};
    private static int flagA = 75;

    // State for the opaque branches inserted by the obfuscator
    private static int switchStateA = 0;
    private static int switchStateB = 1;

    public AlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Grab all the alarm properties

        // Alarm id
        int id = intent.getIntExtra(decodeString((byte) encodedBytes[31], (short) encodedBytes[22], (byte) encodedBytes[74]), 1234567);
        // Interval between alarms
        int period = intent.getIntExtra(decodeString((byte) encodedBytes[175], (short) 113, (byte) encodedBytes[105]), 60);

        AlarmManager am = context.getSystemService(AlarmManager.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean(decodeString((byte) -encodedBytes[4], (short) encodedBytes[134], (byte) encodedBytes[74]), true);
        // The id is forwarded as a string under the same key it was read from.
        bundle.putString(decodeString((byte) encodedBytes[31], (short) encodedBytes[22], (byte) encodedBytes[74]), String.valueOf(id));

        if (id != 1234567) {

            switch (id) {
                case 1234568: {
                    Logger.getInstance().log(EventType.INFO, decodeString((short) 22, (short) 193, (byte) (encodedBytes[140] + 1)));
                    byte messageKeyBase = (byte) encodedBytes[81];
                    String messageID = intent.getStringExtra(decodeString(messageKeyBase, (short) (messageKeyBase | 0xcc), (byte) encodedBytes[193]));
                    // A missing message extra is forwarded as an empty string, so the service
                    // always receives the key.
                    if (null == messageID) {
                        switchStateB = (switchStateA + 97) % 128;
                        if ((switchStateA + 97) % 2 == 0) {
                        }
                        messageID = "";
                    }
                    bundle.putString(decodeString(messageKeyBase, (short) (messageKeyBase | 0xcc), (byte) encodedBytes[193]), messageID);
                    ServiceLauncher.startWithAction(context, decodeString((byte) -encodedBytes[192], (short) encodedBytes[73], (byte) encodedBytes[179]),
                            IntentActions.ACTION, bundle);
                    break;
                }
                case 1234569:

                    Logger.getInstance().log(EventType.INFO, decodeString((short) 22, (short) (flagA + 4), (byte) 30));

                    Intent alarmIntent = new Intent(context, AlarmReceiver.class);
                    // FLAG_NO_CREATE returns null instead of creating a PendingIntent. It only
                    // detects an existing broadcast with request code 1234567 and an equal intent.
                    // The alarm is scheduled only when none exists, so no second one is added.
                    boolean wasRegistered = PendingIntent.getBroadcast(context, 1234567, alarmIntent, PendingIntent.FLAG_NO_CREATE) != null;

                    if (!wasRegistered) {
                        AlarmScheduler.scheduleAlarm(context, period, am);
                    }
                    break;
                default:
                    // The ids from 2000000 to 2000099 (100 values) start the service. Any other
                    // unknown id is ignored.
                    if (id >= 2000000 && id < 2000100) {

                        switchStateB = (switchStateA + 21) % 128;
                        if ((switchStateA + 21) % 2 == 0) {
                        }

                        byte descKeyBase = (byte) encodedBytes[74];
                        String desc = intent.getStringExtra(decodeString(descKeyBase, (short) (descKeyBase | 0xb1), (byte) encodedBytes[44]));
                        // The description is forwarded only when present, so the service may
                        // receive the bundle without that key.
                        if (desc != null) {

                            switchStateB = (switchStateA + 109) % 128;
                            if ((switchStateA + 109) % 2 == 0) {
                            }

                            bundle.putString(decodeString(descKeyBase, (short) (descKeyBase | 0xb1), (byte) encodedBytes[44]), desc);

                            switchStateA = (switchStateB + 99) % 128;
                            if ((switchStateB + 99) % 2 != 0) {
                            }
                        }
                        ServiceLauncher.startWithAction(context, decodeString((byte) -encodedBytes[192], (short) 141, (byte) -encodedBytes[135]),
                                IntentActions.ACTION, bundle);
                    }
                    break;
            }
        } else {
            // The next repeating alarm is scheduled before the service is started, so scheduling
            // happens even if starting fails.
            AlarmScheduler.scheduleAlarm(context, period, am);
            ServiceLauncher.startWithBundle(context, IntentActions.ACTION, bundle);

            Logger.getInstance().log(EventType.INFO, decodeString((short) 22, (short) 48, (byte) -encodedBytes[184]));

        }
    }

    /** The key under which the alarm id is forwarded to the service, as onReceive puts it. */
    static String idKey() {
        return decodeString((byte) encodedBytes[31], (short) encodedBytes[22], (byte) encodedBytes[74]);
    }

    /** The key of the one-off alarm's description, as onReceive forwards it. */
    static String descriptionKey() {
        byte descKeyBase = (byte) encodedBytes[74];
        return decodeString(descKeyBase, (short) (descKeyBase | 0xb1), (byte) encodedBytes[44]);
    }

    /* Decodes a string from encodedBytes */
    private static String decodeString(short keyVal, short keyDec, byte seed) {
        // Output length is seed + 5. The first byte is keyVal + 65. Each later byte is the
        // previous one minus encodedBytes[k] plus 3, with k starting at keyDec + 5. For example,
        // seed 0 gives 5 bytes and reads 4 deltas.
        int cnt = seed + 5;
        byte[] cb = encodedBytes;
        int j = -1;
        int k = keyDec + 4;
        int ck = keyVal + 65;
        byte[] dstr = new byte[cnt];
        int last = cnt - 1;
        while (true) {
            j++;
            k++;
            dstr[j] = (byte) ck;
            if (j == last) {
                break;
            }
            byte delta = cb[k];

            switchStateB = (switchStateA + 113) % 128;
            if ((switchStateA + 113) % 2 == 0) {
            }

            ck = ck - delta + 3;

            switchStateA = (switchStateB + 87) % 128;
            if ((switchStateB + 87) % 2 != 0) {
            }
        }
        // Each byte maps to one char from 0 to 255, and the interned result lets repeated keys
        // share one instance.
        return new String(dstr, 0).intern();
    }
}
