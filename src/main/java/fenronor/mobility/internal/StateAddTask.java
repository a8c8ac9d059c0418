/*
 * Adds a StateListener to the executor's state cache when call runs, pairing it with a
 * LocationSample built from phase, step and timestamp in that order, and returns the cache's put
 * result.
 */
package fenronor.mobility.internal;

import java.util.concurrent.Callable;

public final class StateAddTask implements Callable {
    private TaskExecutor executor;
    private StateListener stateListener;
    private int phase;
    private int step;
    private long timestamp;

    public StateAddTask(TaskExecutor taskExecutor, StateListener stateListenerA, int phaseA, int stepA, long timestampA) {
        this.executor = taskExecutor;
        this.stateListener = stateListenerA;
        this.phase = phaseA;
        this.step = stepA;
        this.timestamp = timestampA;
    }

    @Override
    public final Object call() throws Exception {
        return this.executor.stateCache.put(this.stateListener, new LocationSample(this.phase, this.step, this.timestamp));
    }
}
