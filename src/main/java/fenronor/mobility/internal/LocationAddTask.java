/*
 * Adds a LocationListener to the executor's location cache when call runs and returns the cache's
 * put result; TaskExecutor.requestGpsLocationsUpdates wraps it in a FutureTask.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class LocationAddTask implements Callable {
    private TaskExecutor executor;
    private LocationListener listener;

    public LocationAddTask(TaskExecutor taskExecutor, LocationListener listenerA) {
        this.executor = taskExecutor;
        this.listener = listenerA;
    }

    @Override
    public final Object call() throws Exception {
        // Unlike ForwarderAddTask, the stored sample always has zero time and zero score.
        return this.executor.locationCache.put(this.listener, new TimestampedScore(0L, 0.0f));
    }
}
