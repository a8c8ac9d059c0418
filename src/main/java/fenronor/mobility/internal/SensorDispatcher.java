package fenronor.mobility.internal;

import static fenronor.mobility.internal.BucketKey.SENSOR_RECORD;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Iterator;

/**
 * Dispatches sensor updates to all registered listeners through one shared listener and records the latest
 * values.
 */
public final class SensorDispatcher extends StoragePolicy {
    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public final void onSensorChanged(SensorEvent arg0) {
            // Assumes at least three values per event; shorter arrays throw
            // ArrayIndexOutOfBoundsException.
            float x = arg0.values[0];
            float y = arg0.values[1];
            float z = arg0.values[2];
            long sensorTimestamp = arg0.timestamp;
            // The SENSOR_RECORD entry must already hold a ConfigValue, or the cast fails.
            ConfigValue configValue = (ConfigValue) owner.providers.get(SENSOR_RECORD);
            // currentTimeMillis is read twice, so timestamp and receivedTime may differ by a few
            // milliseconds.
            long currentTimeMillis = System.currentTimeMillis();
            configValue.timestamp = System.currentTimeMillis();
            configValue.x = x;
            configValue.y = y;
            configValue.z = z;
            configValue.sensorTimestamp = sensorTimestamp;
            configValue.receivedTime = currentTimeMillis;
            // The shared record is updated before listeners run, so they can read the new values
            // from it.
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                SensorEventListener listener = (SensorEventListener) iterator.next();
                listener.onSensorChanged(arg0);
            }
        }

        @Override
        public final void onAccuracyChanged(Sensor arg0, int arg1) {
            for (Iterator iterator = items.iterator(); iterator.hasNext();) {
                SensorEventListener listener = (SensorEventListener) iterator.next();
                listener.onAccuracyChanged(arg0, arg1);
            }
        }
    };

    @Override
    public final Object nextItem() {
        // Always the same instance, so registering and removing use one object.
        return sensorListener;
    }

    public SensorDispatcher(ProviderRegistry owner) {
        super(owner);
    }

}
