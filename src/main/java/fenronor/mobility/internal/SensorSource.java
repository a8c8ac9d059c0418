/*
 * Binds a reporter to one hardware sensor type: isReady looks up and caches the default sensor,
 * isMatch registers a listener for it, and isEmpty unregisters once the base class reports empty.
 * isReady must run first, since a null cached sensor makes isMatch return false.
 */
package fenronor.mobility.internal;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class SensorSource extends AbstractEventReporter {
    private SensorManager sensorManager;

    private Sensor sensor;

    private final int sensorType;

    private StoragePolicy<SensorEventListener> listenerRef;

    public SensorSource(SensorManager manager, StoragePolicy<SensorEventListener> listenerActiveSet, int sensorType) {
        this.sensorManager = manager;
        this.listenerRef = listenerActiveSet;
        this.sensorType = sensorType;
    }

    @Override
    public final boolean isReady() {
        this.sensor = this.sensorManager.getDefaultSensor(sensorType);
        return this.sensor != null;
    }

    @Override
    public final boolean isMatch(Rankable filter) {
        // Registration happens only after the base match succeeds and a sensor was found; the
        // result is whether SensorManager accepted the listener.
        return super.isMatch(filter) && this.sensor != null && this.sensorManager.registerListener(listenerRef.nextItem(), this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public final boolean isEmpty() {
        if (super.isEmpty()) {
            this.sensorManager.unregisterListener(listenerRef.nextItem());
            return true;
        }
        return false;
    }
}
