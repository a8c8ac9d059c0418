/*
 * Warns the driver when CamerasDataBase reports the current speed as exceeding a camera's limit.
 * checkAlert gets the alert, and for a camera not warned about in the last minute it shows an
 * image toast, plays a sound and sends the position and speed through MobilityService. Names of
 * image, animation and sound resources and of the vibrator service are built at run time by
 * decodeString from a static byte table, which the static initializer fills before any instance
 * exists. The MediaPlayer and its playing flag are static, so all instances share one player.
 */
package fenronor.pd.service.camera;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SpeedControl {

	/**
	 * Bit values, so kinds can be combined with | into the one int that setAlerts stores; audio
	 * plus vibration is 1 | 4 = 5.
	 */
	public static final int NO_ALERTS = 0;
	public static final int AUDIO_ALERT_FLAG = 1;
	public static final int TTS_ALERT_FLAG = 2;
	public static final int VIBRATION_ALERT_FLAG = 4;
	public static final int VISUAL_ALERT_FLAG = 8;

	private int alertFlags = NO_ALERTS; // by default, no notification is displayed

	/**
	 * Static, so a sound started by one instance blocks sounds from every other instance until it
	 * completes or is stopped.
	 */
	private static  MediaPlayer mp = null;
	private static  boolean isPlaying = false;

	private Context context;
	private CamerasDataBase cameraDB;

	// defines the name of the camera warning sound
	private String cameraName = decodeString((byte) -encodedBytes[47], (byte) (decodeKey & 0x75), (short) 123);

	/**
	 * Last toast time in elapsedRealtime milliseconds; starting at 0 lets the first toast through
	 * once the device has been up for 4 seconds.
	 */
	private long lastToastTime = 0;
	/**
	 * Index of the camera last warned about, where -1 means none, so any camera index counts as
	 * new.
	 */
	private int lastWarningId = -1;
	private long lastWarningTime = 0;

	/**
	 * Each instance builds its own CamerasDataBase from the given link, so update and the checks
	 * below all act on that one database.
	 */
	public SpeedControl(Context appContext, String link) {
		this.context = appContext;
		cameraDB = new CamerasDataBase(context, link);
	}

	public void setCameraName(String name) {
		cameraName = name;
	}

	public void update() {
		cameraDB.update();
	}

	public int getAlerts() {
		return alertFlags;
	}

	public void setAlerts(int flags) {
		alertFlags = flags;
	}

	/**
	 * Passes the radius straight to the database; unlike checkAlert it shows nothing and changes
	 * no warning state.
	 */
	public boolean checkIfCameraNear(double lat, double lon, double ra) {
		return cameraDB.checkCamerasDistance(lat, lon, ra);
	}

	/**
	 * Returns whether the speed exceeds the limit even when no warning is raised, so callers see
	 * every excess while the user is warned once per camera.
	 */
	public boolean checkAlert(Context appContext, double lat, double lon, int speed, int alwYellow, boolean userMocked) {

		CamerasDataBase.Alert alert = cameraDB.checkCamerasForAlert(lat, lon, speed, alwYellow, userMocked);

		// Forgets the last camera once a minute has passed since the last warning. With a warning
		// at 100000 ms, the same camera can warn again from 160001 ms onward.
		if (lastWarningTime + 60 * 1000 < SystemClock.elapsedRealtime()) {
			lastWarningId = -1;
		}

		if (alert.exceeding) {
			sequenceIndex = (sequenceCounter + 49) % 128;
			// Repeated alerts from the same camera within the minute are silent; an alert from a
			// different camera warns at once.
			if (alert.cameraIndex != lastWarningId) {
				sequenceCounter = (sequenceIndex + 3) % 128;

				showCameraToast(appContext, 200, alert.speedLimit);
				audioAlert(appContext);

				lastWarningId = alert.cameraIndex;
				lastWarningTime = SystemClock.elapsedRealtime();
				// The log text is longitude, latitude and speed in that order, joined by
				// separators that decodeString builds.
				MobilityService
						.SendLogToServer(decodeString(encodedBytes[19], encodedBytes[11], (short) 212) + lon
								+ decodeString((byte) 59, (byte) (decodeKey & 0x76), (short) 111) + lat
								+ decodeString((byte) 59, (byte) -encodedBytes[5], (short) 218) + speed);
				sequenceCounter = (sequenceIndex + 7) % 128;
			}
		}
		return alert.exceeding;
	}

	private void showCameraToast(Context appContext, int duration, final double speedLimit) { 
		// Also limits toasts to one every 4 seconds. A camera that warns within 4 seconds of the
		// previous toast still plays its sound but shows no image.
		if (lastToastTime + 4000 <= SystemClock.elapsedRealtime()) { // once in
																		// 4
																		// seconds
																		// at
																		// maximum
			lastToastTime = SystemClock.elapsedRealtime();

			Toast toast = new Toast(appContext);
			LinearLayout toastLayout = new LinearLayout(appContext);
			toastLayout.setOrientation(LinearLayout.VERTICAL);
			ImageView view = new ImageView(appContext);

			// Compares the double exactly, so only the limits 50, 60, and so on up to 110 get
			// their own image. A limit of 65 or 50.5 falls through to the default image in the
			// last branch.
			if (speedLimit == 50) {
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[43], encodedBytes[113], (short) 148)));
				sequenceCounter = (sequenceIndex + 11) % 128;
			} else if (speedLimit == 60) {
				sequenceCounter = (sequenceIndex + 29) % 128;
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[43], encodedBytes[113], (short) (encodedBytes[113] | 0xac))));
			} else if (speedLimit == 70) {
				sequenceCounter = (sequenceIndex + 109) % 128;
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[43], encodedBytes[113], (short) encodedBytes[40])));
				sequenceIndex = (sequenceCounter + 41) % 128;
			} else if (speedLimit == 80) {
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[43], encodedBytes[113], (short) (encodedBytes[113] | 0x18))));
				sequenceCounter = (sequenceIndex + 113) % 128;
			} else if (speedLimit == 90) {
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[43], encodedBytes[113], (short) (encodedBytes[119] - 1))));
				sequenceIndex = (sequenceCounter + 47) % 128;
			} else if (speedLimit == 100) {
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[43], encodedBytes[40], (short) (encodedBytes[40] | 0x6b))));
			} else if (speedLimit == 110) {
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[43], encodedBytes[40], (short) (encodedBytes[40] | 0x4c))));
			} else {
				view.setImageResource(MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
						decodeString(encodedBytes[52], encodedBytes[4], (short) 118),
						decodeString(encodedBytes[13], encodedBytes[46], (short) 199)));
				sequenceCounter = (sequenceIndex + 61) % 128;
			}

		byte animTypeBase = (byte) (decodeKey & 0x75);
		byte animNameBase = (byte) -encodedBytes[108];
		// The animation resource is looked up by name each time and attached to the image before
		// the toast is shown.
		Animation animation = AnimationUtils.loadAnimation(appContext, MobilityService.getResourseIdByName(
				appContext.getApplicationContext().getPackageName(), decodeString(animTypeBase, (byte) (animTypeBase + 2), (short) 221),
				decodeString(animNameBase, (byte) (animNameBase + 5), (short) encodedBytes[0])));
		view.setAnimation(animation);

		toastLayout.addView(view);
		toast.setView(toastLayout);
		toast.setDuration(Toast.LENGTH_LONG);

			toast.show();
		}
	}

	/**
	 * A new sound never interrupts a playing one; the call simply returns while isPlaying is set.
	 */
	public void audioAlert(Context appContext) {
		/**
		 * plays audio alert with the defined sound
		 */

		if (mp != null) {
			sequenceIndex = (sequenceCounter + 7) % 128;
			if (isPlaying) {
				return;
			}
		}
		try {
			// The resource id comes from a decoded prefix joined to cameraName. MediaPlayer.create
			// returns null when it cannot prepare the resource, and the null check below then
			// leaves isPlaying false.
			mp = MediaPlayer.create(appContext, MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
					decodeString(encodedBytes[34], encodedBytes[112], (short) (encodedBytes[112] | 0xc7)),
					decodeString(encodedBytes[13], encodedBytes[112], (short) 175) + cameraName));
			if (mp != null) {
				mp.setScreenOnWhilePlaying(true);
				isPlaying = true;
				// On completion the flag is cleared and the shared player released, so the next
				// alert creates a fresh player.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						isPlaying = false;
						mp.release();
					}
				});
				mp.start();
			}
		} catch (Exception arr) {
			// can not load sound file
		}
	}

	/**
	 * Same flow as the other overload, but the caller picks the sound name instead of cameraName.
	 */
	public void audioAlert(Context appContext, String resName) {

		if (mp != null) {
			sequenceCounter = (sequenceIndex + 25) % 128;
			if (isPlaying) {
				return;
			}
		}
		try {
			mp = MediaPlayer.create(appContext, MobilityService.getResourseIdByName(appContext.getApplicationContext().getPackageName(),
					decodeString(encodedBytes[34], encodedBytes[112], (short) (encodedBytes[112] | 0xc7)),
					decodeString(encodedBytes[13], encodedBytes[112], (short) 175) + resName));
			if (mp != null) {
				mp.setScreenOnWhilePlaying(true);
				isPlaying = true;
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						isPlaying = false;
						mp.release();
					}
				});
				mp.start();
			}
		} catch (Exception e) {
			// can not play sound file
		}
	}

	public void audioAlertStop(Context appContext) {
		if (mp != null && isPlaying) {
			// The flag is cleared before release, so the next audioAlert call builds a new player
			// rather than returning early.
			isPlaying = false;
			mp.release();
		}
	}

	/**
	 * Casts the system service to Vibrator and vibrates for msec milliseconds; the service name
	 * comes from decodeString.
	 */
	private void vibrate2(Context a, long msec) {
		Vibrator v = (Vibrator) a.getSystemService(decodeString(encodedBytes[40], encodedBytes[4], (short) 182));
		v.vibrate(msec);
	}

	private void clearState() {
	}

    // counters stepped alongside the alert logic; they have no other effect
    private static int sequenceCounter;
    private static int sequenceIndex;


    // builds a string from the table: each char follows from the previous one and the next table entry
    private static String decodeString(byte charBase, int lengthBase, short offsetBase) {
        // The three arguments set the start: the table position is 227 - offsetBase, the length is
        // 27 - lengthBase and the first byte is 118 - charBase. The length must be at least 1, and
        // the start plus the length must stay inside the table.
        int index = 227 - offsetBase;
        final int resultLength = 27 - lengthBase;
        int key1 = 118 - charBase;
        final byte[] tl = encodedBytes;
        final byte[] res = new byte[resultLength];
        final int len = resultLength - 1;
        int num = 0;
        if (tl == null) {
            sequenceIndex = (sequenceCounter + 63) % 128;
            key1 = -key1 + len + 2;
            index++;
        }
        // Each later byte is the previous byte minus the next table entry plus 2. A previous byte
        // of 100 and an entry of 3 give 99.
        while (true) {
            res[num] = (byte) key1;
            if (num == len) {
                // Each byte becomes a char with a zero high byte, and intern returns one shared
                // instance for equal strings.
                return new String(res, 0).intern();
            }
            num++;
            key1 = -tl[index] + key1 + 2;
            index++;
        }
    }
    private static byte[] encodedBytes;
    private static int decodeKey;
    static {
        initTables();
        sequenceCounter = 0;
        sequenceIndex = 1;
        mp = null;
        isPlaying = false;
    }
    /**
     * decodeKey is masked in calls such as decodeKey & 0x75 to form decodeString arguments; it is
     * set once here and never changed.
     */
    private static void initTables() {
        encodedBytes = new byte[] { 81, -99, -10, -43, 19, -20, -11, 7, -2, -54, 5, 13, 2, 3, 41, -27, 13, 2, 3, 35, -28, -10, 53, 28, -42, -19, -17, 57, 5, 13, 2, 3, 7, -2, 4, -10, 10, -11, 19, 4, 0, -5, 5, 6, -1, 15, 9, -14, 19, -17, 7, -1, 18, 6, 3, 8, 12, -18, 5, 13, 2, 3, 3, 4, -10, 10, -11, 19, 4, 45, 6, 2, -70, 70, 6, 2, -45, 43, 8, 3, 8, 12, -18, 5, 13, 2, 3, 3, 4, -10, 10, -11, 19, 4, 45, 6, 2, -70, 70, 6, 2, -45, 44, 7, 5, 5, -14, 15, -16, -12, 19, -20, 24, 1, -8, 9, -15, -33, 3, 51, 3, 8, 12, -18, 5, 13, 2, 3, 3, 4, -10, 10, -11, 19, 4, 45, 6, 2, -70, 70, 6, 2, -45, 48, 3, 2, 7, -1, 1, -2, -3, 3, 8, 12, -18, 5, 13, 2, 3, 3, 4, -10, 10, -11, 19, 4, 45, 6, 2, -70, 70, 6, 2, -45, 48, 2, 3, 3, 8, 12, -18, 5, 13, 2, 3, 3, 4, -10, 10, -11, 19, 4, 45, 6, 2, -70, 70, 6, 2, -45, 40, 11, 3, 8, 12, -18, 5, 13, 2, 3, 3, 4, -10, 10, -11, 19, 4, 45, 6, 2, -70, 70, 6, 2, -45, 41, 10, 3, 8, 12, -18, 5, 13, 2, 3, 3, 4, -10, 10, -11, 19, 4, 45, 6, 2, -70, 70, 6, 2, -45, 42, 9 };
        decodeKey = 31;
    }
}
