/*
 * Removes a LocationListener from the executor's forwarder cache when call runs and returns the
 * cache's remove result, the counterpart of ForwarderAddTask.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class ForwarderRemoveTask implements Callable {
    private TaskExecutor executor;
    private LocationListener listener;

    public ForwarderRemoveTask(TaskExecutor taskExecutor, LocationListener listenerA) {
        this.executor = taskExecutor;
        this.listener = listenerA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.forwarderCache.remove(this.listener);
    }
}
