/*
 * Removes a MobilityService$9 request from the given TaskExecutor's accelerometer cache when call
 * runs and returns the cache's remove result, undoing AccelerometerAddTask for that request.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$9;

import java.util.concurrent.Callable;

public final class AccelerometerRemoveTask implements Callable {
    private TaskExecutor executor;
    private MobilityService$9 request;

    public AccelerometerRemoveTask(TaskExecutor taskExecutor, MobilityService$9 requestA) {
        this.executor = taskExecutor;
        this.request = requestA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.accelerometerCache.remove(this.request);
    }
}
