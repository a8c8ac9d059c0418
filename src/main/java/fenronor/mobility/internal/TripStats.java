/*
 * A plain mutable record of trip counters and times, with public fields and no behaviour.
 */
package fenronor.mobility.internal;

public final class TripStats {

  public int fixCount;
  public int sampleCount;
  public int visits;
  public int dwellSeconds;
  public int speedClass;
  public int placeId;
  public long startTime;
  public int transitionCount;
  public int modeId;
  public long endTime;
  public long lastSeen;

  public TripStats() {
  }

  /**
   * Arguments are positional and placeId comes first, which differs from the field order. Callers
   * must follow this parameter order.
   */
  public TripStats(int placeId, int fixCount, int sampleCount, int visits,
      int dwellSeconds, int speedClass, long startTime, int transitionCount,
      int modeId, long endTime, long lastSeen) {
    this.fixCount = fixCount;
    this.sampleCount = sampleCount;
    this.visits = visits;
    this.dwellSeconds = dwellSeconds;
    this.speedClass = speedClass;
    this.placeId = placeId;
    this.startTime = startTime;
    this.transitionCount = transitionCount;
    this.modeId = modeId;
    this.endTime = endTime;
    this.lastSeen = lastSeen;
  }
}
