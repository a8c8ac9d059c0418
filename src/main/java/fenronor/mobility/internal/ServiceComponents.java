/*
 * Holder that keeps the service, location manager, task executor, provider registry and sensor
 * manager together in package-private final fields set once by the constructor.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.hardware.SensorManager;
import android.location.LocationManager;

public final class ServiceComponents {
    final LocationManager locationManager;

    final MobilityService service;

    final TaskExecutor scheduler;

    final ProviderRegistry settings;

    final SensorManager sensorManager;
    
    /**
     * Arguments come in a different order from the fields: location manager second, sensor manager
     * fourth.
     */
    public ServiceComponents(MobilityService service, LocationManager locationManager, TaskExecutor scheduler, SensorManager sensorManager, ProviderRegistry settings) {
        this.service = service;
        this.locationManager = locationManager;
        this.scheduler = scheduler;
        this.sensorManager = sensorManager;
        this.settings = settings;
    }
}
