package fenronor.mobility.internal;

/**
 * A listener for the different change events of mobility
 */
public interface MobilityListener {

  /**
   * Called before any event callbacks. The interface itself does not enforce this order.
   */
  void start();

  /**
   * Called upon a new location reading.
   *
   * @param fix the current location reading
   * @param timestamp the timestamp of the event
   */
  void onLocation(LocationRecord fix, long timestamp);

  /**
   * called when receiving an activity update
   *
   * @param timestamp the current timestamp
   * @param activities the activities
   */
  void onActivities(long timestamp, int[] activities);

  /**
   * Counterpart of start; isActive reports which of the two was called last.
   */
  void stop();

  /**
   * Called whenever the user's state is updated.
   *
   * @param state the updated state
   */
  void onState(TripStats state);

  boolean isActive();
}
