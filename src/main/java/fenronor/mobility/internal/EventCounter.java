package fenronor.mobility.internal;

import android.support.annotation.NonNull;

/**
 * Counts consecutive readings at or above a threshold and reports once the required count is reached.
 */
public final class EventCounter implements ActivitySink {

    public ProviderRegistry registry;

    public StateCallback callback;

    public long lastTime;

    public int matchCount;

    public int threshold = 75;

    public int requiredCount = 3;

    public long windowMillis = 10000L;

    public boolean notified = false;

    /**
     * Counting starts from zero and nothing has been reported yet.
     */
    public EventCounter(ProviderRegistry registry, @NonNull StateCallback callback) {
        this.registry = registry;
        this.callback = callback;
        lastTime = 0L;
        matchCount = 0;
        notified = false;
    }

    @Override
    public final void onResult(long timestamp, int[] readings) {
        if (!notified) {
            boolean anyMatch = false;
            // One reading at or above the threshold is enough for the sample to count; an empty
            // array never counts and resets the run.
            for (int val : readings) {
                if (val >= threshold) {
                    anyMatch = true;
                    break;
                }
            }
            // A sample extends the run only if it arrives within windowMillis of the previous one;
            // the first sample compares against lastTime 0, so it counts only when its timestamp
            // is at most 10000.
            if (anyMatch && timestamp - lastTime <= windowMillis) {
                matchCount++;
            } else {
                matchCount = 0;
            }
            // Equality rather than a greater-or-equal test works because the count rises by one
            // per sample and stops changing once notified.
            if (matchCount == requiredCount) {
                // Assumes the registry still holds a record under SENSOR_SAMPLE; anything
                // else throws a ClassCastException here.
                Logger.getInstance().log(EventTypes.EventType.SENSOR, decodeString((short) 110, (byte) DATA[183], (byte) DATA[16]), Long.valueOf(registry.providers.get(BucketKey.SENSOR_SAMPLE).timestamp));
                notified = true;
                callback.onExit();
            }
            // Updated on every sample, matching or not, so the window is always measured from the
            // sample just before.
            lastTime = timestamp;
        }
    }
    // Rebuilds a string by adding successive table entries to a start value
    public static String decodeString(short start, int length, short base) {
        // Output is length plus 20 bytes; the table index starts at 183 minus start and must stay
        // inside DATA for every byte.
        byte[] data = new byte[length + 20];
        int lastIndex = length + 19;
        int index = 183 - start;
        int offset = 0;
        int current = base + 68;
        while(true) {
            data[offset] = ((byte)current);
            if(offset == lastIndex) {
                return new String(data, 0).intern();
            }

            ++index;
            ++offset;
            current += EventCounter.DATA[index];
        }
    }
    public static final byte[] DATA = new byte[]{
            2,
            -22,
            119,
            42,
            33,
            -4,
            2,
            17,
            -11,
            13,
            -21,
            19,
            -15,
            -69,
            38,
            41,
            3,
            -15,
            2,
            -24,
            34,
            -11,
            1,
            -9,
            0,
            -1,
            1,
            -1,
            -33,
            44,
            -1,
            -8,
            3,
            -5,
            1,
            9,
            -11,
            2,
            -25,
            25,
            17,
            -17,
            7,
            41,
            3,
            -15,
            2,
            -69,
            45,
            34,
            -11,
            1,
            -69,
            33,
            34,
            17,
            -11,
            13,
            -21,
            19,
            -11,
            6,
            -1,
            -78,
            50,
            19,
            12,
            4,
            -16,
            14,
            1,
            -15,
            -1,
            -54,
            40,
            0,
            -8,
            5,
            -7,
            -69,
            33,
            47,
            -7,
            -73,
            70,
            9,
            3,
            -15,
            2,
            -69,
            77,
            2,
            -11,
            1,
            -69,
            83,
            2,
            -18,
            0,
            2,
            14,
            0,
            -69,
            40,
            0,
            -8,
            5,
            -7,
            -69,
            33,
            47,
            -7,
            -73,
            51,
            33,
            -5,
            1,
            -80,
            70,
            9,
            3,
            -15,
            2,
            -69,
            83,
            -16,
            -2,
            13,
            0,
            -5,
            5,
            -7,
            -9,
            0,
            -1,
            1,
            -1,
            -22,
            39,
            -8,
            -11,
            3,
            13,
            -35,
            23,
            -35,
            30,
            11,
            0,
            -42,
            31,
            2,
            8,
            8,
            -9,
            0,
            -1,
            1,
            -1,
            -33,
            30,
            11,
            0,
            -42,
            31,
            2,
            8,
            8,
            -42,
            37,
            6,
            -15,
            13,
            4,
            -21,
            11,
            -35,
            37,
            -33,
            28,
            3,
            0,
            -3,
            10,
            40,
            0,
            -8,
            5,
            -7,
            -69,
            33,
            47,
            -7,
            -73,
            51,
            33,
            -19,
            17,
            2,
            -84,
            70,
            9,
            3,
            -15,
            2,
            -69,
            83,
            -16,
            -2,
            13,
            0,
            -5,
            5,
            -7,
            -57
    };
}
