/*
 * Removes a StateListener from the executor's state cache when call runs and returns the cache's
 * remove result, the counterpart of StateAddTask.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class StateRemoveTask implements Callable {
    private TaskExecutor executor;
    private StateListener stateListener;

    public StateRemoveTask(TaskExecutor taskExecutor, StateListener stateListenerA) {
        this.executor = taskExecutor;
        this.stateListener = stateListenerA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.stateCache.remove(this.stateListener);
    }
}
