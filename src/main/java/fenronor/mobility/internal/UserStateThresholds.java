package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.ConfidenceLevelThresholds;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.util.Map;

/**
 * The enter and exit confidences in use, per activity and location type, starting from the
 * config saved in {@link UserStateStore}; {@link UserStateManager#applyConfig} replaces them.
 * A type is enabled when the config holds thresholds for it or for ALL; a type without its own
 * thresholds uses those of ALL, else the default level (0.75, as the pd user state's
 * DEFAULT_CONFIDANCE_LEVEL) for both entering and leaving.
 */
public final class UserStateThresholds implements ThresholdProvider {

    static final ConfidenceLevelThresholds DEFAULT_THRESHOLDS = new ConfidenceLevelThresholds(0.75f, 0.75f);

    Map<UserStateActivityType, ConfidenceLevelThresholds> activityThresholds;

    Map<UserStateLocationType, ConfidenceLevelThresholds> locationThresholds;

    public UserStateThresholds(UserStateStore store) {
        UserStateConfig config = store.loadActivityConfig();
        activityThresholds = config.getActivityConfig();
        locationThresholds = config.getLocationConfig();
    }

    @Override
    public ConfidenceLevelThresholds getActivityThresholds(UserStateActivityType activityType) {
        ConfidenceLevelThresholds thresholds = activityThresholds.get(activityType);
        if (thresholds == null) {
            thresholds = activityThresholds.get(UserStateActivityType.ALL);
        }
        return thresholds != null ? thresholds : DEFAULT_THRESHOLDS;
    }

    @Override
    public ConfidenceLevelThresholds getLocationThresholds(UserStateLocationType locationType) {
        ConfidenceLevelThresholds thresholds = locationThresholds.get(locationType);
        if (thresholds == null) {
            thresholds = locationThresholds.get(UserStateLocationType.ALL);
        }
        return thresholds != null ? thresholds : DEFAULT_THRESHOLDS;
    }

    @Override
    public boolean isActivityEnabled(UserStateActivityType activityType) {
        return activityThresholds.containsKey(activityType) || activityThresholds.containsKey(UserStateActivityType.ALL);
    }

    @Override
    public boolean isLocationEnabled(UserStateLocationType locationType) {
        return locationThresholds.containsKey(locationType) || locationThresholds.containsKey(UserStateLocationType.ALL);
    }
}
