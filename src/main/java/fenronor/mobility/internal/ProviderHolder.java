package fenronor.mobility.internal;

import static fenronor.mobility.internal.BucketKey.INT_ARRAY;
import static fenronor.mobility.internal.BucketKey.SENSOR_RECORD;

import fenronor.mobility.internal.EventTypes.EventType;

import java.util.Iterator;

/**
 * Records int-array results, logs them and dispatches them to all registered listeners.
 */
public final class ProviderHolder extends StoragePolicy {
    private static final byte[] ENCODED_STRINGS = {57, 18, -74, 8, -59, -6, -9, 4, -18, -15, 75, -74, -11, -26, 2,
            -22, 4, -20, 2, -5, -23, 48, 17};

    private final ActivitySink satelliteListener = new ActivitySink() {

        @Override
        public final void onResult(long timestamp, final int[] values) {
            // The INT_ARRAY entry must already hold an IntArrayHolder; the array is stored by
            // reference.
            IntArrayHolder configValue = (IntArrayHolder) owner.providers.get(INT_ARRAY);
            configValue.timestamp = timestamp;
            configValue.values = values;
            String responseString = "";
            // Reads the first nine values, so a shorter array throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 9; i++) {
                responseString += ActivityRecognitionClient.getLabel(i) + decodeString(-1, (byte) 35, 1).intern() + values[i]
                        + decodeString(-1, (byte) ENCODED_STRINGS[3], (byte) (ENCODED_STRINGS[14] - 1)).intern();
            }
            // The log entry carries the latest sensor timestamp, so the SENSOR_RECORD entry must also be
            // set.
            Logger.getInstance().log(EventType.DEBUG, decodeString(-1, (byte) 0, 0).intern() + responseString,
                    ((ConfigValue) owner.providers.get(SENSOR_RECORD)).sensorTimestamp);
            // Logging and storing happen before listeners run.
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                ActivitySink callbacks = (ActivitySink) iterator.next();
                callbacks.onResult(timestamp, values);
            }
        }

    };

    @Override
    public final Object nextItem() {
        return satelliteListener;
    }

    public ProviderHolder(ProviderRegistry owner) {
        super(owner);
    }

    /**
     * Decodes an obfuscated string from {@link #ENCODED_STRINGS}.
     */
    private static String decodeString(int offset, byte seed, int lengthFactor) {
        // Size is 20 - 19 * lengthFactor: a factor of 0 gives 20 bytes, 1 gives 1 byte.
        int size = 20 - lengthFactor * 19;
        byte[] data = ENCODED_STRINGS;
        byte[] result = new byte[size];
        int last = size - 1;
        int index = offset + 4;
        int value = 67 - seed;
        int position = 0;
        while (true) {
            index++;
            result[position] = (byte) value;
            if (position == last) {
                return new String(result, 0);
            }
            position++;
            // Each next byte is the previous one minus the table entry and 9.
            value = value - data[index] - 9;
        }
    }

}
