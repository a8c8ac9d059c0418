/*
 * A callback exposing an active check, a reset, and an event handler with a timestamp.
 */
package fenronor.mobility.internal;

/**
 * Stateful callback
 */
public interface StateCallback2 {


  boolean isActive();

  void reset();


  /**
   * Handle events
   */
  void onEvent(int one, int activity, long timestampSinceEpochMillis);


}
