package fenronor.pd.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener (registered through TaskExecutor's accelerometer cache): hands each
 * sample to the service.
 */
public final class MobilityService$9 implements SensorEventListener {

	private MobilityService service;

	MobilityService$9(MobilityService service) {
		this.service = service;
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		long startTime = System.nanoTime();
		if (event.sensor == null || event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			MobilityService.onAccelerometerSample(event.values[0], event.values[1], event.values[2]);
		}
		MobilityService.recordTiming(startTime);
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
