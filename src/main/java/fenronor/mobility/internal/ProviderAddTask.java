/*
 * Adds a MobilityService$6 request to the executor's provider cache with a zeroed TimestampedScore
 * when call runs and returns the cache's put result.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService$6;

import java.util.concurrent.Callable;

public final class ProviderAddTask implements Callable {
    private TaskExecutor executor;
    private MobilityService$6 request;

    public ProviderAddTask(TaskExecutor taskExecutor, MobilityService$6 requestA) {
        this.executor = taskExecutor;
        this.request = requestA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.providerCache.put(this.request, new TimestampedScore(0L, 0.0f));
    }
}
