/*
 * Builds start intents for MobilityService. Every public entry point ends in the four-argument
 * launch. That method rejects a null IntentActions or action string, logs the action, the actions
 * name and the bundle at debug level, and copies the bundle's extras into the intent. It then
 * stores the actions name under a fixed extra key and calls startService. actionOf reads that same
 * extra back, so the name round-trips through the intent. The overloads without an action string
 * pass a fixed decoded default.
 */
package fenronor.mobility.internal;

import fenronor.pd.internal.PermissionUtil;
import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class ServiceLauncher {
    private static final byte[] ENCODED = new byte[]{(byte) 15, (byte) 122, (byte) -36, (byte) -13, (byte) 4, (byte) -6, (byte) 3, (byte) 15, (byte) -2, (byte) -13, (byte) 13, (byte) -6, (byte) -8, (byte) 8, (byte) 57, (byte) -66, (byte) 12, (byte) 54, (byte) -69, (byte) 14, (byte) -13, (byte) -4, (byte) 13, (byte) 6, (byte) -2, (byte) 55, (byte) -37, (byte) -33, (byte) 19, (byte) -17, (byte) -2, (byte) 39, (byte) -34, (byte) 13, (byte) -7, (byte) -3, (byte) 3, (byte) -11, (byte) -5, (byte) 38, (byte) -18, (byte) -13, (byte) -4, (byte) 13, (byte) 6, (byte) -2, (byte) 28, (byte) -37, (byte) -6, (byte) 15, (byte) -13, (byte) 4, (byte) 13, (byte) -11, (byte) -28, (byte) -6, (byte) 3, (byte) 15, (byte) -2, (byte) 43, (byte) 26, (byte) -51, (byte) 4, (byte) 2, (byte) 17, (byte) -18, (byte) 57, (byte) 26, (byte) -2, (byte) -17, (byte) 11, (byte) -6, (byte) 1, (byte) -33, (byte) -13, (byte) -6, (byte) 1, (byte) 84, (byte) -84, (byte) 5, (byte) 79, (byte) -83, (byte) 14, (byte) -9, (byte) 10, (byte) 68, (byte) -83, (byte) -1, (byte) 19, (byte) -17, (byte) -2, (byte) 84, (byte) -83, (byte) 14, (byte) -13, (byte) -4, (byte) 13, (byte) 6, (byte) -2, (byte) 69, (byte) -73, (byte) -5, (byte) -6, (byte) 15, (byte) -9, (byte) -6, (byte) 70, (byte) 14, (byte) -41, (byte) -37, (byte) -6, (byte) 15, (byte) -9, (byte) -6, (byte) 58, (byte) 26};
    private static int branchCounter = 0;
    private static int loopCounter = 1;
    private static int baseOffset = 19;

    ServiceLauncher() {
    }

    /**
     * intentActions is checked before str, so when both are null the exception carries the
     * intentActions message.
     */
    public static void launch(Context context, String str, IntentActions intentActions, Bundle bundle) {
        if (intentActions == null) {
            int i = branchCounter + 103;
            loopCounter = i % 128;
            if (i % 2 == 0) {
            }
            byte b = ENCODED[87];
            byte b1 = (byte) (b + 1);
            throw new NullPointerException(decode(b, b1, b1));
        }
        if (str == null) {
            int i = loopCounter + 97;
            branchCounter = i % 128;
            if (i % 2 != 0) {
            }
            throw new NullPointerException(decode((byte) (baseOffset | 44), (byte) (-ENCODED[83]), (byte) (ENCODED[72] - 1)));
        }
        String name = intentActions.name();
        Intent intent = new Intent(context, MobilityService.class);
        intent.setAction(str);
        Logger instance = Logger.getInstance();
        EventTypes.EventType eventType = EventTypes.EventType.DEBUG;
        String str2 = decode(ENCODED[85], (byte) (ENCODED[60] - 1), (byte) baseOffset) + str;
        String str3 = decode(49, (byte) 16, ENCODED[72]) + name;
        String str4 = decode((byte) (ENCODED[14] - 1), (byte) (baseOffset + 4), ENCODED[72]) + PermissionUtil.bundleToString(bundle);
        instance.log(eventType, str2, str3, str4);
        // A null bundle adds no extras, but it is still passed to the log line above.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The key is built with the same decode arguments as in actionOf, so the two always agree.
        intent.putExtra(decode(ENCODED[87], (byte) (ENCODED[87] + 1), (byte) (ENCODED[87] + 1)), name);
        context.startService(intent);
    }

    public static void launch(Context context, IntentActions intentActions, Bundle bundle) {
        // Supplies the same default action string as the two-argument overload below.
        launch(context, decode(ENCODED[4], (byte) (-ENCODED[83]), (byte) (baseOffset + 1)), intentActions, bundle);
    }

    public static void launch(Context context, IntentActions intentActions) {
        launch(context, decode(ENCODED[4], (byte) (-ENCODED[83]), (byte) (baseOffset + 1)), intentActions, null);
    }

    /**
     * Alias of the two-argument launch.
     */
    public static void start(Context context, IntentActions intentActions) {
        launch(context, intentActions);
    }

    /**
     * Alias of the three-argument launch.
     */
    public static void startWithBundle(Context context, IntentActions intentActions, Bundle bundle) {
        launch(context, intentActions, bundle);
    }

    /**
     * Alias of the four-argument launch.
     */
    public static void startWithAction(Context context, String str, IntentActions intentActions, Bundle bundle) {
        launch(context, str, intentActions, bundle);
    }

    /**
     * The IntentActions name that launch put into a start intent, or null when there is none.
     */
    public static IntentActions actionOf(Intent intent) {
        // Returns null for a null intent or a missing extra. Enum.valueOf throws
        // IllegalArgumentException when the stored name matches no constant.
        String name = intent == null ? null : intent.getStringExtra(decode(ENCODED[87], (byte) (ENCODED[87] + 1), (byte) (ENCODED[87] + 1)));
        return name == null ? null : IntentActions.valueOf(name);
    }

    // Decodes a string from the encoded table.
    private static String decode(int i, int i2, byte b) {
        // Produces 2 * b + 6 bytes; for example, b = 20 gives 46. The first byte is 115 - 2 * i2,
        // and each later byte subtracts the next ENCODED entry, starting at index i + 5.
        int i3 = 0;
        int i4 = (b * 2) + 6;
        byte[] obj = new byte[i4];
        i4--;
        int i5 = i + 4;
        i2 = 115 - (i2 * 2);
        while (true) {
            byte b2 = (byte) i2;
            obj[i3] = b2;
            if (i3 == i4) {
                break;
            }
            i5++;
            i3++;
            b2 = ENCODED[i5];
            int i6 = branchCounter + 121;
            loopCounter = i6 % 128;
            if (i6 % 2 != 0) {
            }
            i2 -= b2;
            i6 = branchCounter + 109;
            loopCounter = i6 % 128;
            if (i6 % 2 == 0) {
            }
        }
        return new String(obj, 0).intern();
    }
}
