/*
 * Adds an ActivitySink to the executor's activity cache when call runs, wrapping the stored
 * timestamp in a TimestampSample, and returns the result of the cache's put.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class ActivityAddTask implements Callable {
    private TaskExecutor executor;
    private ActivitySink listener;
    /**
     * Passed unchanged to TimestampSample, the same constructor TaskExecutor.StartTask feeds with
     * an interval in milliseconds.
     */
    private long timestamp;

    public ActivityAddTask(TaskExecutor taskExecutor, ActivitySink listenerA, long timestampA) {
        this.executor = taskExecutor;
        this.listener = listenerA;
        this.timestamp = timestampA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.activityCache.put(this.listener, new TimestampSample(this.timestamp));
    }
}
