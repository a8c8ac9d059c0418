package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

/**
 * Per-type confidence thresholds and enable switches for both activity and location states.
 */
public interface ThresholdProvider {
    ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType activityType);

    ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType locationType);

    boolean isActivityEnabled(UserStateActivityType activityType);

    boolean isLocationEnabled(UserStateLocationType locationType);
}
