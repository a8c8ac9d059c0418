package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shaking samples through the service's accelerometer listener ($9) make ShakeDetector ask the idle service for the shake mode. */
@RunWith(RobolectricTestRunner.class)
public class ShakeSensingTest {

    @Test
    public void strongSwingsWakeTheIdleServiceIntoShakeMode() {
        MobilityService.state = new MobilityService.State(); // mode 1, battery not low
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        Robolectric.buildService(MobilityService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowSensors.getListeners().size() > 0);

        // Up and down by 8 m/s^2 around gravity: a strong swing every second sample.
        for (int i = 0; i < 16; i++) {
            float z = SensorManager.GRAVITY_EARTH + (i % 2 == 0 ? 8f : -8f);
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0f, 0f, z}).setTimestamp(i).build());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("still idle before ten strong swings", 1, MobilityService.getMode());

        for (int i = 16; i < 24; i++) {
            float z = SensorManager.GRAVITY_EARTH + (i % 2 == 0 ? 8f : -8f);
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {0f, 0f, z}).setTimestamp(i).build());
        }
        // The request is made; the service's main loop then runs the parking algorithm, whose state the mode follows.
        assertEquals(15, MobilityService.getMode());
        MobilityService.state = new MobilityService.State(); // the next test starts idle again
    }
}
