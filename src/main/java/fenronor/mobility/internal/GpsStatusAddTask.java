/*
 * Adds a MobilityService$15 request to the executor's GPS status cache with a fresh NullSample
 * when call runs and returns the cache's put result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$15;

import java.util.concurrent.Callable;

public final class GpsStatusAddTask implements Callable {
    private TaskExecutor executor;
    private MobilityService$15 request;

    public GpsStatusAddTask(TaskExecutor taskExecutor, MobilityService$15 requestA) {
        this.executor = taskExecutor;
        this.request = requestA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.gpsStatusCache.put(this.request, new NullSample());
    }
}
