/*
 * Declares two argument-free callbacks, onEnter and onExit.
 */
package fenronor.mobility.internal;

public interface StateCallback {
  void onEnter();

  void onExit();
}
