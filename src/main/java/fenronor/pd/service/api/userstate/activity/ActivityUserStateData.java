package fenronor.pd.service.api.userstate.activity;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;

/**
 * A user state of one activity type.
 */
public abstract class ActivityUserStateData extends UserStateData {

    private static final long serialVersionUID = 1L;

    private final UserStateActivityType type;

    protected ActivityUserStateData(UserStateActivityType type, UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        super(userStateStatus, timestamp, confidenceLevel, latitude, longitude);
        this.type = type;
    }

    protected ActivityUserStateData(UserStateActivityType type, Parcel in) {
        super(in);
        this.type = type;
    }

    public UserStateActivityType getType() {
        return type;
    }
}
