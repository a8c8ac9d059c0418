/*
 * Adds a LocationListener to the executor's forwarder cache when call runs, pairing it with a
 * TimestampedScore built from the stored time and score, and returns the cache's put result.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class ForwarderAddTask implements Callable {
    private TaskExecutor executor;
    private LocationListener listener;
    /**
     * TaskExecutor.requestNetworkLocationsUpdates fills this with its minTime and score with its
     * minDistance.
     */
    private long timestamp;
    private float score;

    public ForwarderAddTask(TaskExecutor taskExecutor, LocationListener listenerA, long timestampA, float scoreA) {
        this.executor = taskExecutor;
        this.listener = listenerA;
        this.timestamp = timestampA;
        this.score = scoreA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.forwarderCache.put(this.listener, new TimestampedScore(this.timestamp, this.score));
    }
}
