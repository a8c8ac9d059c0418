/*
 * Adds a MobilityService$9 request as a key in the given TaskExecutor's accelerometer cache,
 * paired with a fresh NullSample, and returns whatever the cache's put returns.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$9;

import java.util.concurrent.Callable;

public final class AccelerometerAddTask implements Callable {
    private TaskExecutor executor;
    private MobilityService$9 request;

    public AccelerometerAddTask(TaskExecutor taskExecutor, MobilityService$9 requestA) {
        this.executor = taskExecutor;
        this.request = requestA;
    }

    @Override
    public final Object call() throws Exception {
        // The cache field is read when call runs, not at construction, so the executor's
        // constructor must have finished assigning its caches first.
        return this.executor.accelerometerCache.put(this.request, new NullSample());
    }
}
