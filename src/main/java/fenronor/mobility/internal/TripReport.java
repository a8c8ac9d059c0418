/*
 * Returns the trip's JSONArray, or an empty array when no provider is set.
 */
package fenronor.mobility.internal;

import org.json.JSONArray;

public final class TripReport {

  public JsonArrayProvider trip;
  boolean dirty;
  
  public final JSONArray toJson() {
    return trip != null ? trip.toJsonArray() : new JSONArray();
  }
}
