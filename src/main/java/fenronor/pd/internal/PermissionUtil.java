/*
 * Helper routines for other code: turning a Bundle into one line of text, converting Serializable
 * objects to and from Base64 strings, a permission check that gives false instead of throwing,
 * reading a file stream into a string, and running a task on the main thread. Separators, brackets
 * and log tags are not written as literals; each is rebuilt at run time by decodeText from the
 * static KEY table. The fields are only read, never written, so the helpers depend on no call
 * order.
 */
package fenronor.pd.internal;

import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.Logger;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Set of helper functions.
 */
@SuppressWarnings({"SameParameterValue", "SameReturnValue"})
public final class PermissionUtil {

    /**
     * Migrated bundle key to string.
     * @param bundle bundle to migrate
     * @return Same information in string.
     */
    public static String bundleToString(final Bundle bundle) {
        // Stays null when no bundle is given, so callers get null rather than empty brackets.
        String result = null;

        if (bundle != null) {
            List<String> stringList = new ArrayList<>(bundle.keySet().size());

            for (String key : bundle.keySet()) {
                // The separator's offset and length are both taken from KEY entries, so changing
                // the table changes the separator text.
                byte separatorOffset = (byte) -KEY[6];
                // Concatenation turns a null value into the text null rather than skipping the
                // entry.
                stringList.add(key + decodeText(KEY[9], separatorOffset, (byte) (separatorOffset | 6)) + bundle.get(key));
            }

            StringBuilder stringBuilder = new StringBuilder();

            // Each of these three decodeText calls passes length 35, so count is 36 - 35 = 1 and
            // the result is a single character made from first alone, without reading the table.
            // For the join call, joinSeed 236 masked with 0x1f gives 12.
            stringBuilder.append(decodeText(91, (short) 35, (byte) 35))
                    .append(TextUtils.join(decodeText((byte) (joinSeed & 0x1f), (short) 35, (byte) 38), stringList))
                    .append(decodeText(93, (short) 35, (byte) 35));

            result = stringBuilder.toString();
        }

        return result;
    }

    /**
     * Serializes object to base64 string.
     * @param obj - object to serialize.
     * @return base64 object representation.
     */
    public static String serializeToBase64(final Serializable obj) {
        // Stays null for null input or when writing fails, which is logged rather than thrown.
        String base64Object = null;

        if (obj != null) {
            ByteArrayOutputStream byteArrayOutputStream = null;
            ObjectOutputStream objectOutputStream = null;

            try {
                byteArrayOutputStream = new ByteArrayOutputStream();
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(obj);
                // Base64.DEFAULT wraps output lines, and deserializeFromBase64 decodes with the
                // same flag.
                base64Object = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            } catch (Throwable e) {
                byte tagOffset = KEY[9];
                Logger.getInstance().log(EventTypes.EventType.ERROR, decodeText(37, tagOffset, (byte) (tagOffset | 0x23)), e.getMessage());
            } finally {
                // A failure to close is only printed and does not affect the returned string.
                try {
                    if (objectOutputStream != null) {
                        objectOutputStream.close();
                    }
                    if (byteArrayOutputStream != null) {
                        byteArrayOutputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return base64Object;
    }

    /**
     * Deserializes object from base64.
     * @param base64 - string representation used to deserialize
     * @return deserialized object
     */
    public static Serializable deserializeFromBase64(final String base64) {
        // Stays null for null input or when reading fails.
        Serializable result = null;

        if (base64 != null) {
            // Malformed Base64 makes decode throw IllegalArgumentException here, before the try,
            // so it reaches the caller instead of being logged.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

            ByteArrayInputStream byteArrayInputStream = null;
            ObjectInputStream objectInputStream = null;

            try {
                byteArrayInputStream = new ByteArrayInputStream(bytes);
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                // Any Exception, such as an unknown class or a failed cast, is caught below and
                // leaves the result null.
                result = (Serializable) objectInputStream.readObject();
            } catch (Exception e) {
                byte tagOffset = KEY[9];
                Logger.getInstance().log(EventTypes.EventType.ERROR, decodeText(37, tagOffset, tagOffset), e.getMessage());
            } finally {
                try {
                    if (byteArrayInputStream != null) {
                        byteArrayInputStream.close();
                    }

                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                } catch (Exception e) {
                    byte tagOffset = KEY[9];
                    Logger.getInstance().log(EventTypes.EventType.ERROR, decodeText(37, tagOffset, tagOffset), e.getMessage());
                }
            }
        }
        return result;
    }

    /**
     * Exception-safe hasPermission request.
     * @param context - used to check the permission.
     * @param permission - permission to check.
     * @return hasPermission state.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        // Stays false if the check throws for any reason, a null context included.
        boolean hasPermission = false;

        try {
            // Counts as granted when either the calling process or this app holds the permission.
            final int permissionState = context.checkCallingOrSelfPermission(permission);
            hasPermission = (permissionState == PackageManager.PERMISSION_GRANTED);
        } catch (Throwable ignore) {
        }

        return hasPermission;
    }

    /**
     * Transforms byte byteStream to string.
     * @param byteStream - input stream to be transformed
     * @return string representation of the given byteStream.
     */
    public static String readText(final FileInputStream byteStream) {
        final StringBuilder builder = new StringBuilder();
        // Decodes with the platform default charset. The stream is not closed here, so closing it
        // stays with the caller.
        final InputStreamReader reader = new InputStreamReader(byteStream);

        final char[] buffer = new char[1024];

        try {
            int readSize;

            // read returns -1 at end of stream, which ends the loop.
            while ((readSize = reader.read(buffer)) > 0) {
                builder.append(String.copyValueOf(buffer, 0, readSize));
            }
        } catch (IOException ioException) {
            // Any text read before the error is discarded.
            return "";
        }

        return builder.toString();
    }

    /**
     * Runs the given task on the application's main thread.
     */
    public static void runOnMainThread(final Runnable task) {
        // Already on the main thread, so the task runs at once, before this method returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            task.run();
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());

            // From other threads, the task is only queued, and this method returns before it runs.
            handler.post(task);
        }
    }

    //region FIELDS
    private static final byte[] KEY = {112, -105, 47, -4, 27, -1, -32, 49, -23, 0, 9, 2, -13, 4, -3, -80, 66, 15, -5, -11, 3, -9, -73, 81, -20, 19, -19, -71, 81, -16, 11, -11, -10, 9, -5, 15, -27, -1, 8, -9, -45, -28, 49, -23, 0, 9, 2, -13, 4, -3, -80, 66, 15, -5, -11, 3, -9, -73, 74, 1, -16, 1, -70, 81, -16, 11, -11, -10, 9, -5, 15, -27, -1, 8, -9, -45, -28};
    // Its only reader keeps just the low five bits.
    private static int joinSeed = 236;
    //endregion

    /**
     * Builds a string from the key table: the first character comes from {@code first},
     * each following one adds the next key byte plus two to the previous one.
     */
    private static String decodeText(int first, short length, byte offset) {
        byte[] key = KEY;
        int current = first + 32;
        // keyIndex is raised before the first read, so the first byte used is KEY[42 - offset].
        // For example, offset 38 starts at index 4.
        int keyIndex = 41 - offset;
        // Length must stay below 36. At 36, count is 0 and storing the first character fails, and
        // above 36 the array size is negative.
        int count = 36 - length;
        int position = -1;
        byte[] chars = new byte[count];
        int last = count - 1;
        while (true) {
            position++;
            chars[position] = (byte) current;
            // The deprecated String(byte[], int) constructor with high byte 0 maps each byte to a
            // character from 0 to 255, and intern makes equal results share one instance.
            if (position == last) return new String(chars, 0).intern();
            keyIndex++;
            byte step = key[keyIndex];
            current = current + step + 2;
        }
    }
}
