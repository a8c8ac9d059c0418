/*
 * Installs a process-wide handler that saves the stack trace of an uncaught exception into
 * SharedPreferences, then passes the crash on to the handler that was set before it. On the first
 * create, any saved trace is removed and uploaded in the background with the device id, version,
 * timestamp, package name, device model and OS release. create keeps a single instance, so the
 * handler is installed and the stored trace checked once per process. getDeviceId and getVersion
 * read that instance and need create to have run. Preference names, keys, the upload path and
 * field names come from three byte-table decoders.
 */
package fenronor.pd.service.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class FenronorUtil {

    private static FenronorUtil instance;
    private Context context;
    private String version;
    private String deviceId;
    private static DeviceUUID deviceUuid;
    /**
     * Captured before the replacement below, so crashes still reach the earlier handler.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    private FenronorUtil(Context context, String version) {
        this.context = context;
        deviceUuid = new DeviceUUID(context);
        deviceId = deviceUuid.getDeviceId();
        this.version = version;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    /**
     * Not synchronized. The first call's context and version are kept, and later arguments are
     * ignored.
     */
    public static FenronorUtil create(Context context, String version) {
        if(instance == null) {
            instance = new FenronorUtil(context, version);
            instance.sendStoredTrace();
        }
        return instance;
    }

    /**
     * The key is removed and committed before the upload starts, so a trace is sent at most once
     * even if the upload fails. A missing key yields "" and no upload.
     */
    private void sendStoredTrace() {
        SharedPreferences sp = context.getSharedPreferences(decodeSecret((byte) 1,(byte) 5,(byte) 0).intern(), 0);
        String trace = sp.getString(decodeSecret((byte) 0,(byte) 34,(byte) 0).intern(), "");
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(decodeSecret((byte) 0,(byte) 34,(byte) 0).intern());
        editor.commit();
        if (trace.length() > 0) {
            new ReportUploadTask().execute(trace);
        }
    }

    /**
     * commit writes synchronously, so the trace is on disk before the previous handler runs.
     */
    private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
        public void uncaughtException(Thread t, Throwable e) {
            SharedPreferences sp = context.getSharedPreferences(decodePrefName((short) 0,(byte) 0,(byte) 0).intern(), 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(decodePrefName((short) 0,(byte) 1,(byte) 1).intern(), getStackTrace(e));
            editor.commit();
            previousHandler.uncaughtException(t, e);
        }
    };

    /**
     * Runs the upload on an AsyncTask worker thread; params[0] is the saved trace.
     */
    private class ReportUploadTask extends AsyncTask<String, Void, Void> {
		protected Void doInBackground(String... params) {
			String trace = params[0];
			String url = ServerClient.TEST_SERVER_ADDR + decodeText((byte) 58,(byte) 25,(byte) 6);
			Map<String, String> reports = new HashMap<String, String>();
			reports.put(
					decodeText((byte) 4,(byte) 1,(byte) 19),
					trace);

			reports.put(
                    decodeText((byte) 69,(byte) 2,(byte) 1),
                    deviceId);

			reports.put(
					decodeText((byte) 64,(byte) 3,(byte) 0),
					version);

            Timestamp ts = new Timestamp(System.currentTimeMillis());
			reports.put(
					decodeText((byte) 0,(byte) 0,(byte) 18),
					ts.toString());
			
			reports.put(
					decodeText((byte) 20,(byte) 3,(byte) 6),
					context.getPackageName());
			
			reports.put(
					decodeText((byte) 24,(byte) 1,(byte) 6),
					Build.MODEL);

			
			reports.put(
					decodeText((byte) 30,(byte) 3,(byte) 21),
					Build.VERSION.RELEASE);
			

			ServerClient.sendDataToServer(url, reports,decodeText((byte) 14,(byte) 7,(byte) 51),
					30000);
			return null;
		}
	}

    /**
     * Joins the package name, a decoded separator and versionName. The version stays empty if
     * PackageManager is null or the package is not found.
     */
    private String buildAppTag() {

        String version = "";
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        if(pm != null) {
            seedPartB = (seedPartA + 85) % 128;
            PackageInfo info = null;
            try {
                info = pm.getPackageInfo(packageName, 0);
            } catch(PackageManager.NameNotFoundException e) {

            }
            if(info != null) {
                version = info.versionName;
            }
        }
        return packageName + decodeSecret((byte) 0,(byte) 30,(byte) 13).intern() + version;
    }

    public static String getDeviceId() {
        // Throws NullPointerException if create has not been called.
        return instance.deviceId;
    }

    public static String getVersion() {
        return instance.version;
    }

    /**
     * Prints the throwable's trace, then each cause's trace in turn, into one buffer.
     */
    public static String getStackTrace(Throwable throwable) {
        StringWriter result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        Throwable cause = throwable;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }















    // Decoding of message contents
    private static final byte encode[] = {34, 60, 71, 19, 7, -25, 10, -19, -43, 43, -29, -6, 3, -4, -19, -2, -9, 4, -25, -2, -2, -16, 1, -2, 3, -20, -7, -27, 11, -23, 37, -21, -2, 0, -16, -26, 23, -19, -5};
    /**
     * Byte table read by decodeText.
     */
    private static final byte encodeText[] = {69, 96, 79, 31, -1, -13, 14, -40, -4, -16, 14, 2, -9, 7, 0, -7, 9, -64, 69, -13, 14, 5, -12, -5, 3, 15, -67, 53, 16, -16, 19, -10, -8, 20, -12, 12, 0, 4, 3, -69, 67, -7, 9, 14, -9, 15, -2, -5, -4, -7, 8, 0, -8, -14, 3, 9, -9, 7, -1, 48, -16, 19, -10, -21, 20, 12, 0, 4, 3, 16, -16, 19, -10, -2, 20, -14};
    private static final byte encodePrefName[] = {103, 117, -42, 29, 7, -25, 10, -19, -43, 43, -29, -6, 3, -4, -19, -2, -9, 4, -25, -2, -2, -16, 1, -2, 3, -20, -7, -27, 11, -23};
    private static final String encryptSwap = null;
    private static int seed = 216;
    private static int seed2 = 33;
    private static int seed3 = 79;
    // Rolling counters updated while decoding
    private static int seedPartA = 0;
    private static int seedPartB = 1;
    private static int prefSeedPartA = 0;
    private static int prefSeedPartB = 1;
    private static int textSeedPartA = 0;
    private static int textSeedPartB = 1;

    /**
     * Builds offset + 4 characters. The first value is 118 - tick, and each next value adds a
     * table entry minus 1, starting at index 73 - length. For example, decodeText(58, 25, 6) gives
     * 29 characters from entries 15 to 42.
     */
    private static String decodeText(short length, short offset, short tick) {
        int value = 118 - tick;
        byte[] encodeT = encodeText;
        int size = offset + 4;
        int index = 73 - length;
        byte[] encOut = new byte[size];
        int pos = 0;
        if (encodeT == null) {
            textSeedPartA = (textSeedPartB + 37) % 128;
            value = size + index - 1;
            index++;
            textSeedPartA = (textSeedPartB + 45) % 128;
        }

        while (true) {
            encOut[pos] = (byte) value;
            pos++;
            if (pos == size) {
                break;
            }
            int delta = encodeT[index];
            value = delta + value - 1;
            index++;
            textSeedPartA = (textSeedPartB + 45) % 128;
        }

        return new String(encOut, 0).intern();
    }

    /**
     * Builds 14 - tick characters. The first value is offset + 65, and each next value adds a
     * table entry plus 8, starting at index length * 13 + 4. So length 0 reads entries 4 to 16 and
     * length 1 reads entries 17 to 29 when tick is 0.
     */
    private static String decodeSecret(short length, byte offset, byte tick) {
        int size = 14 - tick;
        int value = offset + 65;
        int index = length * 13 + 4;
        byte[] encodeT = encode;
        byte[] encOut = new byte[size];
        int last = size - 1;
        int pos = 0;
        int delta;
        if (encodeT == null) {
            value = index;
            delta = last;
        } else {
            encOut[pos] = (byte) value;
            if (pos == last) {
                return new String(encOut, 0);
            }
            delta = encodeT[index];
            pos++;
        }

        while (true) {
            // Each table entry is offset by 8 before it is added to the running value.
            value = delta + value + 8;
            index++;
            seedPartB = (seedPartA + 13) % 128;
            encOut[pos] = (byte) value;
            if (pos == last) {
                break;
            }
            delta = encodeT[index];
            pos++;
        }

        return new String(encOut, 0);
    }

    /**
     * Builds length * 4 + 14 characters. The first value is tick * 29 + 70, and each next value
     * adds a table entry plus 8. Index starts at 16 - offset * 13 and is advanced before each
     * read, so offset 0 reads entries 17 to 29 and offset 1 reads entries 4 to 16.
     */
    private static String decodePrefName(short length, byte offset, byte tick) {
        int pos = -1;
        int value = tick * 29 + 70;
        byte[] encodeT = encodePrefName;
        int size = length * 4 + 14;
        int index = 16 - offset * 13;
        byte[] encOut = new byte[size];
        int last = size - 1;
        if (encodeT == null) {
            value = last + index + 8;
            prefSeedPartA = (prefSeedPartB + 85) % 128;
        }

        while (true) {
            pos++;
            encOut[pos] = (byte) value;
            index++;
            if (pos == last) {
                break;
            }
            int delta = encodeT[index];
            prefSeedPartA = (prefSeedPartB + 75) % 128;
            value = delta + value + 8;
            prefSeedPartA = (prefSeedPartB + 85) % 128;
        }

        return new String(encOut, 0);
    }
}
