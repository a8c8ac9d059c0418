/*
 * Abstract model contract: expose a state vector, reset it, and score an input array.
 */
package fenronor.mobility.internal;

public abstract class LocationModel {
    protected int index = -1;

    public abstract double[] getState();

    public abstract void reset();

    public abstract ScoreVector evaluate(double[] dArr);
}
