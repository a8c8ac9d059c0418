package fenronor.pd.service.api.userstate;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Enter and exit thresholds per activity type and per location type; a type that was never set
 * is absent.
 */
public class UserStateConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<UserStateActivityType, ConfidenceLevelThresholds> activityConfig = new HashMap<UserStateActivityType, ConfidenceLevelThresholds>();
    private final HashMap<UserStateLocationType, ConfidenceLevelThresholds> locationConfig = new HashMap<UserStateLocationType, ConfidenceLevelThresholds>();

    public void set(UserStateActivityType type, float enterConfidence, float exitConfidence) {
        activityConfig.put(type, new ConfidenceLevelThresholds(enterConfidence, exitConfidence));
    }

    public void set(UserStateLocationType type, float enterConfidence, float exitConfidence) {
        locationConfig.put(type, new ConfidenceLevelThresholds(enterConfidence, exitConfidence));
    }

    public Map<UserStateActivityType, ConfidenceLevelThresholds> getActivityConfig() {
        return activityConfig;
    }

    public Map<UserStateLocationType, ConfidenceLevelThresholds> getLocationConfig() {
        return locationConfig;
    }
}
