/*
 * Removes an ActivitySink from the executor's activity cache when call runs and returns the
 * cache's remove result, undoing ActivityAddTask for that sink.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class ActivityRemoveTask implements Callable {
    private TaskExecutor executor;
    private ActivitySink listener;

    public ActivityRemoveTask(TaskExecutor taskExecutor, ActivitySink listenerA) {
        this.executor = taskExecutor;
        this.listener = listenerA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.activityCache.remove(this.listener);
    }
}
