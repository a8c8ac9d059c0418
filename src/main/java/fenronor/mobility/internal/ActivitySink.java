/*
 * Declares a single callback that receives a timestamp and an array of int types.
 */
package fenronor.mobility.internal;

public interface ActivitySink {

    public void onResult(long timestamp, int[] types);
}
