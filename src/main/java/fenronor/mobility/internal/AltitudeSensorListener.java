package fenronor.mobility.internal;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Fans a single registered sensor listener out to every item in the set, after first recording the
 * latest altitude reading in the owner's provider state.
 */
public final class AltitudeSensorListener extends StoragePolicy<SensorEventListener>
{
    private final SensorEventListener listener = new SensorEventListener()
    {
        @Override
        public void onSensorChanged(final SensorEvent event)
        {
            final float value = event.values[0];
            // only plausible pressure readings (hPa) update the altitude state
            if (!(value > 1400) && !(value < 400))
            {
                // Altitude is derived against standard sea-level pressure, so it is relative to
                // that reference and not to local weather.
                final float altitude = SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, value);

                // The offset object is mutated in place, so readers of SCROLL_OFFSET see the new
                // values without a new lookup.
                final ScrollOffset offset = (ScrollOffset) owner.providers.get(BucketKey.SCROLL_OFFSET);
                offset.timestamp = System.currentTimeMillis();
                offset.offsetY = altitude;
                // offsetX holds the raw pressure and offsetY the derived altitude.
                offset.offsetX = value;
            }
            for (SensorEventListener curr : items)
            {
                curr.onSensorChanged(event);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
            for (SensorEventListener curr : items)
            {
                curr.onAccuracyChanged(sensor, accuracy);
            }
        }
    };

    @Override
    public final SensorEventListener nextItem()
    {
        return listener;
    }

    public AltitudeSensorListener(ProviderRegistry parent)
    {
        super(parent);
    }

}
