/*
 * Keeps the stack trace of an uncaught crash and sends it to a server on a later start. The first
 * getInstance call builds the single instance. Its constructor saves the current default
 * uncaught-exception handler and installs its own, which writes the trace into shared preferences
 * and then passes the crash on. That first call also reads any stored trace and deletes it, and if
 * the trace is non-empty it starts a background task that posts it with device and build details.
 * Later calls return the existing instance and ignore their arguments.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.HashMap;

public final class CrashReporter
{
	private static DeviceIdProvider session;
	private static CrashReporter instance;
	private MobilityService service;
	private Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler()
	{
		private static int handlerSeed = 1;
		private static final byte[] handlerKeys =
		{
			63, -118, -60, -58, 7, -25, 10, -19, -43, 43, -29, -6, 3, -4, -19, -2, -9, 4, -25, -2, -2, -16, 1, -2, 3, -20, -7, -27, 11, -23
		};

		@Override
		public final void uncaughtException(Thread thread, Throwable ex)
		{
			// Mode 0 opens the app-private preferences file; both the file name and the key are
			// rebuilt from the key table at call time.
			SharedPreferences.Editor editor = CrashReporter.this.service.getSharedPreferences(decodeHandlerString((byte) handlerKeys[22], (byte) ((byte) handlerKeys[22] - 1), (byte) ((byte) handlerKeys[22] - 1)).intern(), 0).edit();
			editor.putString(decodeHandlerString((byte) ((byte) handlerKeys[22] - 1), (byte) ((byte) handlerKeys[22]), (byte) ((byte) handlerKeys[22] - 1)).intern(), CrashReporter.stackTraceToString(ex));
			// commit writes synchronously, which matters here because the process may end as soon
			// as the crash is passed on.
			editor.commit();
			// Passing the crash to the saved handler keeps the platform's normal crash handling.
			CrashReporter.this.previousHandler.uncaughtException(thread, ex);
		}

		// Rebuilds an obfuscated string from the handler's key table.
		private static String decodeHandlerString(int startKey, short offsetKey, byte lengthKey)
		{
			// The output length comes from one argument and the starting value and table position
			// from the other two. Each next character adds the following table byte plus 8.
			int length = lengthKey * 3 + 14;
			byte[] buffer = handlerKeys;
			byte[] result = new byte[length];
			int last = length - 1;
			int value = 99 - startKey * 29;
			int position = 16 - offsetKey * 13;
			int index = 0;
			while (true)
			{
				result[index] = (byte) value;
				position++;
				if (index == last)
				{
					return new String(result, 0);
				}
				index++;
				byte step = buffer[position];
				if ((handlerSeed + 7) % 2 != 0) {}
				value = value + step + 8;
				if ((handlerSeed + 37) % 2 != 0) {}
			}
		}
	};
	private String deviceId;
	private String endpoint;
	private Thread.UncaughtExceptionHandler previousHandler;

	private CrashReporter(MobilityService service, String endpoint)
  {
    this.service = service;
    session = new DeviceIdProvider(service);
    this.deviceId = session.deviceId;
    this.endpoint = endpoint;
    // Saved before it is replaced, so the new handler can delegate to it.
    this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this.exceptionHandler);
  }
	
	private static final byte[] encodedKeys =
	{
		36, -90, 109, -59, -7, 25, -10, 19, 43, -43, 29, 6, -3, 4, 19, 2, 9, -4, 25, 2, 2, 16, -1, 2, -3, 20, 7, 27, -11, 23
	};

  public static CrashReporter getInstance(MobilityService service, String endpoint) {
	if (instance == null) {
	  instance = new CrashReporter(service, endpoint);
	  SharedPreferences prefs = instance.service.getSharedPreferences(decodeString((byte) -encodedKeys[22], (byte) ((byte) -encodedKeys[22] - 1), (byte) ((byte) -encodedKeys[22] - 1)).intern(), 0);
      // The empty default means an absent entry leads to no upload.
      String report = prefs.getString(decodeString((byte) ((byte) encodedKeys[22] + 1), (byte) ((byte) encodedKeys[22] + 1), (byte) (-(byte) encodedKeys[22])).intern(), "");
      SharedPreferences.Editor editor = prefs.edit();
      // The entry is removed before the upload starts, so it is not read again on a later start,
      // whatever the upload's outcome.
      editor.remove(decodeString((byte) ((byte) encodedKeys[22] + 1), (byte) ((byte) encodedKeys[22] + 1), (byte) (-(byte) encodedKeys[22])).intern());
      editor.commit();
      if (report.length() > 0) {
        // AsyncTask runs the post in doInBackground off the main thread, with the report as its
        // only parameter.
        instance.new ReportUploadTask().execute(new String[]
		{
          report
        });
      }
	}
    return instance;
  }

	public static String stackTraceToString(Throwable ex)
	{
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);

		// Each throwable in the cause chain is printed in turn, outermost first; a null argument
		// yields an empty string.
		while (ex != null)
		{
			ex.printStackTrace(printWriter);
			ex = ex.getCause();
		}

		String str = result.toString();
		printWriter.close();
		return str;
	}

	final class ReportUploadTask
		extends AsyncTask<String, Void, Void>
	{
		private static int predicateSeed = 1;
		private CrashReporter reporter;

		private ReportUploadTask()
		{
			super();
			reporter = CrashReporter.this;
		}

		private static final byte[] encodedBytes =
		{
			102, -99, -90, 125, 1, 13, -14, 40, 4, 16, -14, -2, 9, -7, 0, 7, -9, 64, -69, 13, -14, -5, 12, 5, -3, -15,
			67, -53, -16, 16, -19, 10, 8, -20, 12, -12, 0, -4, -3, 69, -67, 7, -9, -14, 9, -15, 2, 5, 4, 7, -8, 0, 8,
			14, -3, -9, 9, -7, 1, -48, 16, -19, 10, 21, -20, -12, 0, -4, -3, -16, 16, -19, 10, 2, -20, 14
		};

		@Override
		protected final Void doInBackground(String[] params)
		{
			String report = params[0];
			// The target is the shared server URL with a rebuilt path appended.
			String url = HttpClientHelper.serverUrl + decodeFormString((byte) encodedBytes[14], (byte) (encodedBytes[14] | 0x3A), (byte) (45));
			Logger.getInstance().log(EventTypes.EventType.INFO,
									 report.trim());
			// Form fields are the report, device ID, endpoint, timestamp, package name, device
			// model and OS release, each under a key rebuilt from the table.
			HashMap<String, String> fd = new HashMap<String, String>();
			fd.put(decodeFormString((byte) (((byte) 0x3A) & (byte) 0x5C), (byte) encodedBytes[8], (byte) (32)), report);
			fd.put(decodeFormString((byte) (((byte) 0x5C) >>> 2), (byte) encodedBytes[39], (byte) (50)), this.reporter.deviceId);
			fd.put(decodeFormString((byte) (encodedBytes[(byte) (64 + (byte) -1)] + (byte) 1), (byte) encodedBytes[17], (byte) (51)), this.reporter.endpoint);

			// Timestamp.toString gives the JDBC escape format yyyy-mm-dd hh:mm:ss.fffffffff in the
			// default time zone.
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			fd.put(decodeFormString((byte) (byte) 25, (byte) encodedBytes[14], (byte) (encodedBytes[14] | 0x21)), timestamp.toString());
			fd.put(decodeFormString((byte) (encodedBytes[(byte) (64 + (byte) -1)] + (byte) 1), (byte) -encodedBytes[33], (byte) (45)), this.reporter.service.getPackageName());
			fd.put(decodeFormString((byte) (((byte) 0x3A) & (byte) 0x5C), (byte) (((byte) 0x3A) & (byte) 0x5C), (byte) (45)), Build.MODEL);
			fd.put(decodeFormString((byte) (encodedBytes[(byte) (64 + (byte) -1)] + (byte) 1), (byte) (encodedBytes[(byte) (64 + (byte) -1)] + (byte) 1 | 0x8), (byte) (encodedBytes[(byte) (64 + (byte) -1)] + (byte) 1 | 0x8)), Build.VERSION.RELEASE);

			HttpClientHelper.postFormData(url, fd);
			return null;
		}

		// Rebuilds an obfuscated string from the upload task's key table.
		private static String decodeFormString(byte lengthKey, byte offsetKey, byte startKey)
		{
			byte[] buffer = encodedBytes;
			// Length is 29 minus the first argument. Reading starts one past 72 minus the second,
			// and each next character subtracts the table byte and 1 from the running value.
			int length = 29 - lengthKey;
			byte[] result = new byte[length];
			int last = length - 1;
			int position = 72 - offsetKey;
			int value = startKey + 67;
			int index = 0;
			while (true)
			{
				position++;
				result[index] = (byte) value;
				if (index == last)
				{
					return new String(result, 0).intern();
				}
				index++;
				byte step = buffer[position];
				if ((predicateSeed + 101) % 2 != 0)
				{
					value = value - step - 1;
				}
				else
				{
					value = value - step - 1;
				}
			}
		}
	}

	// Rebuilds an obfuscated string from the key table.
	private static String decodeString(short keyI, byte keyJ, byte keyK)
	{
		byte[] buffer = encodedKeys;
		int value = 99 - keyI * 29;
		int position = 17 - keyK * 13;
		// Index starts at -1 because it is incremented before each write; here the table is read
		// at the current position before the position advances.
		int index = -1;
		int length = keyJ * 2 + 14;
		byte[] result = new byte[length];
		int last = length - 1;
		while (true)
		{
			index++;
			result[index] = (byte) value;
			if (index == last)
			{
				return new String(result, 0);
			}
			int step = -buffer[position];
			position++;
			value = value + step + 8;
		}
	}
}
