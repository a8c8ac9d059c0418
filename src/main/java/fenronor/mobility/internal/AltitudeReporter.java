/*
 * Removes an AltitudeSensor from the executor's pressure cache when call runs and returns the
 * cache's remove result; AltitudeSampler is the matching add.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class AltitudeReporter implements Callable {
    private TaskExecutor executor;
    private AltitudeSensor sensor;

    public AltitudeReporter(TaskExecutor taskExecutor, AltitudeSensor altitudeSensorA) {
        this.executor = taskExecutor;
        this.sensor = altitudeSensorA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.pressureCache.remove(this.sensor);
    }
}
