package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.concurrent.FutureTask;

/**
 * Listens for pressure readings and turns each accepted one into an altitude. The altitude,
 * pressure and change are static, so every instance shares them.
 */
public final class AltitudeSensor implements SensorEventListener {
    private TaskExecutor taskExecutor;
    private MobilityService mobilityService;
    /**
     * Holds 1030 hPa until the first accepted reading replaces it.
     */
    public static float pressure;
    private static double altitude;
    /**
     * A value of 0 means no reading has been accepted yet. The first accepted reading seeds it, so
     * the first change reported is 0.
     */
    public double previousAltitude;
    public static double altitudeChange;
    private int state = Mode.INITIAL;
    private Sensor pressureSensor = null;
    private int sampleCount = 0;
    private File logFile;
    private File backupLogFile;
    private DecimalFormat decimalFormat;
    private static byte[] encodedStrings;
    private static int decodeCursor;
    private static int decodeStep;
    private static int keySeed;

    public static final class Mode {
        public static final int INITIAL;

        static {
            INITIAL = 5;
            int[] arr = new int[7];
            arr[0] = 1;
            arr[1] = 2;
            arr[2] = 3;
            arr[3] = 4;
            arr[4] = 5;
            arr[5] = 6;
            arr[6] = 7;
        }

        protected Mode() {
        }
    }

    static {
        initEncodedStrings();
        decodeCursor = 0;
        decodeStep = 1;
        pressure = 1030.0f;
        altitude = 0;
        altitudeChange = 0;
    }

    /**
     * Each log path is joined to the external storage root by plain string concatenation, with no
     * separator added.
     */
    public AltitudeSensor(MobilityService service, TaskExecutor executor) {
        byte key = encodedStrings[108];
        decimalFormat = new DecimalFormat(decode((short) 87, key, (byte) (key | 0x1b)));
        previousAltitude = 0;

        String logPath = decode((byte) encodedStrings[20], (byte) (-encodedStrings[32]), (byte) encodedStrings[114]);
        logFile = new File(Environment.getExternalStorageDirectory() + logPath);
        String backupLogPath = decode((byte) encodedStrings[76], (byte) (-encodedStrings[32]), (byte) encodedStrings[108]);
        backupLogFile = new File(Environment.getExternalStorageDirectory() + backupLogPath);
        mobilityService = service;
        taskExecutor = executor;
    }

    /**
     * One recognised string submits a sampling task and the other resets the mode to INITIAL and
     * altitude to 0. Any other string does nothing, and a null one throws.
     */
    public final void onRequest(String str) {
        if (str.equals(decode((byte) keySeed, (byte) 40, (short) 39))) {
            int step = decodeCursor + 101;
            decodeStep = step % 128;
            scheduleTask();
            if (step % 2 != 0) {
                decodeCursor = (decodeStep + 49) % 128;
            }
        }
        byte arg1 = (byte) encodedStrings[116];
        byte arg2 = (byte) (keySeed & 0xbf);
        if (str.equals(decode(arg1, arg2, arg2))) {
            state = Mode.INITIAL;
            altitude = 0;
        }
    }

    private void scheduleTask() {
        // The counter restarts before each sampling task. A failure to submit is logged, not
        // thrown.
        sampleCount = 0;
        try {
            TaskExecutor executor = taskExecutor;
            AltitudeSampler sampler = new AltitudeSampler(executor, this);
            executor.submit(new FutureTask<>(sampler));
        } catch (Exception e) {
            Logger instance = Logger.getInstance();
            EventTypes.EventType type = EventTypes.EventType.ERROR;
            instance.log(type, decode((byte) (keySeed + 4), (byte) (encodedStrings[81] - 1), (byte) -encodedStrings[117]));
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Readings from any other sensor type are ignored.
        if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
            sampleCount += 1;
            if (sampleCount > 0) {
                sampleCount = 0;
                TaskExecutor executor = taskExecutor;
                AltitudeReporter reporter = new AltitudeReporter(executor, this);
                executor.submit(new FutureTask<>(reporter));
            }
            // Readings outside 400..1400 hPa are dropped and leave pressure, altitude and change
            // as they were. Both bounds themselves are accepted.
            if (!(event.values[0] > 1400) && !(event.values[0] < 400)) {
                pressure = event.values[0];
                // This uses standard sea-level pressure, so the result is relative to it, not
                // calibrated. For example, 1013.25 hPa gives 0 m and 1001 hPa gives roughly 102 m.
                altitude = SensorManager.getAltitude(1013.25f, pressure);
                // A real altitude of exactly 0 also counts as unset, so the next reading again
                // reports a change of 0.
                if (previousAltitude == 0) {
                    previousAltitude = altitude;
                }
                // For example, 102.5 m followed by 104.0 m gives an altitudeChange of 1.5.
                altitudeChange = altitude - previousAltitude;
                previousAltitude = altitude;
            }
        }
    }

    public final double getPreviousAltitude() {
        return previousAltitude;
    }

    public static double getAltitude() {
        return altitude;
    }

    public static double getPressure() {
        return pressure;
    }

    // Each output byte is the previous one plus the next table entry plus one.
    private static String decode(short offset, byte initial, short lengthBase) {
        // The output length is 44 - lengthBase, so 39 gives 5 bytes. The first byte is initial +
        // 43, and table reads begin at offset + 5.
        int length = 44 - lengthBase;
        byte[] data = encodedStrings;
        byte[] result = new byte[length];
        int last = length - 1;
        int index = offset + 4;
        int current = initial + 43;
        int position = 0;
        while (true) {
            index++;
            result[position] = (byte) current;
            if (position == last) {
                // Each byte becomes one char with a high byte of 0, and the result is interned.
                return new String(result, 0).intern();
            }
            position++;
            byte delta = data[index];
            // Writes to decodeCursor do not affect the decoded output.
            decodeCursor = (decodeStep + 63) % 128;
            current = current + delta + 1;
            decodeCursor = (decodeStep + 33) % 128;
        }
    }

    private static void initEncodedStrings() {
        encodedStrings = new byte[]{29, -61, -63, 98, 49, 12, -14, 5, 7, -9, -57, 67, -15, 12, 3, -14, -7, 1, -55, 17, 42, 7, -12, 3, -9, 14, -16, 12, -68, 18, 30, 16, -4, -3, -9, 14, -16, 12, -32, 32, -20, 18, -16, -56, 69, 3, -5, 49, 12, -14, 5, 7, -9, -57, 67, -15, 12, 3, -14, -7, 1, -55, 17, 42, 7, -12, 3, -9, 14, -16, 12, -68, 32, 33, -14, 13, -1, 1, -4, -14, -34, 28, 18, -20, -52, 69, 3, -5, -14, 13, -15, 14, -9, -1, -1, 12, -3, 1, -1, 10, -15, -11, -1, -1, 12, -3, 1, -1, 0, -20, 16, 1, 26, 7, 2, -77, 83, -6, -80, 81, -14, 1, 1, 9, 0, -16, 12, -83, 83, -6, -80, 33, 30, 16, -4, -3, -9, 14, -16, 12, -83, 75, -4, 9, 0, -16, 8, -10, 12};
        keySeed = 103;
    }
}
