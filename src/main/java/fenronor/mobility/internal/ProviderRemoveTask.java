/*
 * Removes a MobilityService$6 request from the executor's provider cache when call runs and
 * returns the cache's remove result, undoing ProviderAddTask.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$6;

import java.util.concurrent.Callable;

public final class ProviderRemoveTask implements Callable {
    private TaskExecutor executor;
    private MobilityService$6 request;

    public ProviderRemoveTask(TaskExecutor taskExecutor, MobilityService$6 requestA) {
        this.executor = taskExecutor;
        this.request = requestA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.providerCache.remove(this.request);
    }
}
