/*
 * Removes a LocationListener from the executor's location cache when call runs and returns the
 * cache's remove result; TaskExecutor.removeLocationsUpdates submits it.
 */
package fenronor.mobility.internal;

import android.location.LocationListener;

import java.util.concurrent.Callable;

public final class LocationRemoveTask implements Callable {
    private TaskExecutor executor;
    private LocationListener listener;

    public LocationRemoveTask(TaskExecutor taskExecutor, LocationListener listenerA) {
        this.executor = taskExecutor;
        this.listener = listenerA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.locationCache.remove(this.listener);
    }
}
