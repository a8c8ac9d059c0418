/*
 * Pairs a WeightedSample source with its UserStateStatus. getCategory and toString both branch on
 * the runtime type of source: ActivityStateEvent maps to Activity and LocationStateEvent to
 * Location. Any other type throws IllegalStateException with a decoded message. toString frames
 * the event's type name and the status name with three fragments decoded from encodedData.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateStatus;

import android.support.annotation.NonNull;

import java.io.Serializable;

public final class UserStateRecord implements Serializable {
  UserStateStatus status;
  WeightedSample source;

  public UserStateRecord(@NonNull WeightedSample compoundSample, UserStateStatus userStateStatus) {
    source = compoundSample;
    status = userStateStatus;
  }

  public final UserStateCategory getCategory() {
    // ActivityStateEvent is tested first, so it decides the category before LocationStateEvent is
    // considered.
    switch (source instanceof ActivityStateEvent ? 1 : 0)
    {
      case 0:
        switch (!(source instanceof LocationStateEvent) ? 0 : 1)
        {
          case 0:
            throw new IllegalStateException(decodeString((byte) 8, (byte) encodedData[6], (byte) encodedData[6]).intern());
          default:
            return UserStateCategory.Location;
        }
      default:
        return UserStateCategory.Activity;
    }
  }

  @Override
  public final boolean equals(Object o) {
    // Requires the exact same class, equal sources via equals, and the same status reference.
    return o != null && o.getClass() == getClass() && ((UserStateRecord) o).source.equals(source) && ((UserStateRecord) o).status == status;
  }

  @Override
  public final String toString() {
    String name;
    StringBuilder append = new StringBuilder();
    switch (source instanceof ActivityStateEvent ? 35 : '\u0058')
    {
      case '\u0058':
        switch (source instanceof LocationStateEvent ? 78 : ')')
        {
          case ')':
            throw new IllegalStateException(decodeString((byte) 8, (byte) encodedData[6], (byte) encodedData[6]).intern());
          default:
            // For a location event, the name shown is the enum-style name of its locationType.
            name = ((LocationStateEvent) source).locationType.name();
        }
        break;
      default:
        name = ((ActivityStateEvent) source).activityType.name();
        break;
    }
    // Output order is fragment, type name, fragment, status name, fragment. status must be
    // non-null here, since name() is called on it.
    return append.append(decodeString((byte) encodedData[7], (byte) encodedData[18], (byte) encodedData[6]).intern()).append(name).append(decodeString((byte) (decodeKey & 63), (byte) encodedData[18], (byte) encodedData[6]).intern()).append(status.name()).append(decodeString((byte) encodedData[6], (byte) encodedData[18], (byte) encodedData[6]).intern()).toString();
  }

  /**
   * Builds 24 - lengthSeed * 23 characters, starting at code 93 - strlen. Each step adds 3 minus
   * encodedData[c], with c starting at offset * 3 + 4. For example, lengthSeed 0 gives 24
   * characters and reads 23 consecutive entries.
   */
  private static String decodeString(byte strlen, byte lengthSeed, short offset) {
    int additional = 1;
    int c = offset * 3 + 4;
    byte[] stringBytes = encodedData;
    int i = 93 - strlen;
    byte[] retBytes = new byte[24 - lengthSeed * 23];
    int i2 = -1;
    do {
      i2 += 1;
      retBytes[i2] = (byte) i;
      if (i2 == retBytes.length - 1) {
        return new String(retBytes, 0);
      }
      // additional never changes, so each step is 3 - entry.
      i += (-stringBytes[c]) + (additional + 2);
      c += 1;
    } while (true);
  }

  private static final byte[] encodedData;
  private static int decodeKey;

  static {
    // Filled once at class load, before any decodeString call can read it.
    encodedData = new byte[]{35, -117, -58, -98, -22, 6, 0, 2, -5, 12, 81, -80, 2, 22, -16, 18, 72, -74, 1, 14, 2, -4, 79, -81, -2, 12, 14};
    decodeKey = 241;
  }
}
