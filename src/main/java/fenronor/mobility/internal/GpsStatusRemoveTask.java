/*
 * Removes a MobilityService$15 request from the executor's GPS status cache when call runs and
 * returns the cache's remove result, undoing GpsStatusAddTask for that request.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$15;

import java.util.concurrent.Callable;

public final class GpsStatusRemoveTask implements Callable {
    private TaskExecutor executor;
    private MobilityService$15 request;

    public GpsStatusRemoveTask(TaskExecutor taskExecutor, MobilityService$15 requestA) {
        this.executor = taskExecutor;
        this.request = requestA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.gpsStatusCache.remove(this.request);
    }
}
