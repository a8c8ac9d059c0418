/*
 * Decides whether a weighted activity or location sample should go out as a user state change, and
 * with which status. report looks up the stored UserStateData for the sample and skips small
 * confidence changes that leave the status unchanged. Otherwise it sends a UserStateRecord to the
 * manager. computeUserStatus applies per-type enter and exit thresholds, so a state is entered and
 * left at different confidence levels.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;

import android.support.annotation.NonNull;

public final class UserStateHandler
  implements ReportSink
{
  private static final byte[] encodedMessage = { 2, -102, -9, -100, 22, -6, 0, -2, 5, -12, -81, 50, 27, -17, 10, -34, 30, -22, 16,
          -18, -31, 40, -18, 5, -80, 81, 2, -12, -14 };
  private UserStateProvider stateStore;
  private UserStateThresholds thresholdProvider;
  private UserStateManager eventSink;

  public UserStateHandler(@NonNull UserStateProvider userStateProvider, @NonNull UserStateThresholds userStateThresholds, @NonNull UserStateManager userStateEventHandler)
  {
    this.stateStore = userStateProvider;
    this.thresholdProvider = userStateThresholds;
    this.eventSink = userStateEventHandler;
  }

  @Override
  public final void report(WeightedSample sample, Object... args)
  {
    UserStateData stateData = (UserStateData)this.stateStore.getStore().entries.get(sample);

    // A small confidence change is only reported when it flips the computed status
    boolean shouldReport;
    // Example: a stored confidence of 0.60 and a weight of 0.62 differ by 0.02, so the sample is
    // reported only if the status changes. A weight of 0, or a change of 0.05 or more, is always
    // reported.
    if (stateData == null)
      shouldReport = true;
    else if (sample.weight != 0.0F && !(Math.abs(stateData.getConfidenceLevel() - sample.weight) >= 0.05F))
      shouldReport = computeUserStatus(stateData, sample) != stateData.getUserStateStatus();
    else
      shouldReport = true;

    if (!shouldReport)
      return;

    UserStateData currentStateData = (UserStateData)this.stateStore.getStore().entries.get(sample);
    UserStateStatus status = computeUserStatus(currentStateData, sample);
    UserStateRecord record = new UserStateRecord(sample, status);

    this.eventSink.notify(record, args);
  }

  private UserStateStatus computeUserStatus(UserStateData stateData, WeightedSample sample)
  {
    ConfidenceLevelThresholds thresholds;

    if (sample instanceof ActivityStateEvent)
      thresholds = this.thresholdProvider.getActivityThresholds(((ActivityStateEvent)sample).activityType);
    else if (sample instanceof LocationStateEvent)
      thresholds = this.thresholdProvider.getLocationThresholds(((LocationStateEvent)sample).locationType);
    else
      throw new IllegalStateException(decodeString(encodedMessage[6], encodedMessage[6], encodedMessage[6]).intern());

    // No stored data counts as being outside the state, so only the enter threshold applies.
    UserStateStatus status = UserStateStatus.Exit;
    if (stateData != null)
      status = stateData.getUserStateStatus();

    float weight = sample.weight;

    // Inside a state only a drop to the exit threshold leaves it; outside only reaching the enter threshold enters it
    if (status != UserStateStatus.Exit)
      return weight <= thresholds.getExitConfidence() ? UserStateStatus.Exit : status;
    return weight >= thresholds.getEnterConfidence() ? UserStateStatus.Enter : status;
  }

  // Rebuilds an obfuscated string from the encoded byte table
  private static String decodeString(int offset, byte lengthKey, byte startKey)
  {
    byte[] source = encodedMessage;

    // Output length is 26 - 2*lengthKey bytes and the first byte is 85 - 2*startKey. Each later
    // byte adds the next table entry, starting at index offset*3 + 4, plus 3.
    byte[] result = new byte[26 - lengthKey * 2];
    int last = result.length - 1;

    int position = offset * 3 + 4;
    int value = 85 - startKey * 2;

    int j = 0;
    while (true)
    {
      result[j] = (byte) value;
      if (j == last)
        break;
      j++;
      byte delta = source[position];
      position++;
      value = value + delta + 3;
    }
    String str = new String(result, 0);
    return str;
  }
}
