/*
 * Adds an AltitudeSensor to the executor's pressure cache with a fresh NullSample when call runs
 * and returns the cache's put result; AltitudeReporter removes the same key.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class AltitudeSampler implements Callable {
    private TaskExecutor executor;
    private AltitudeSensor altitudeSensor;

    public AltitudeSampler(TaskExecutor taskExecutor, AltitudeSensor altitudeSensorA) {
        this.executor = taskExecutor;
        this.altitudeSensor = altitudeSensorA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.pressureCache.put(this.altitudeSensor, new NullSample());
    }
}
