package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;

/**
 * A user state of one place type.
 */
public abstract class LocationUserStateData extends UserStateData {

    private static final long serialVersionUID = 1L;

    private final UserStateLocationType type;

    protected LocationUserStateData(UserStateLocationType type, UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        super(userStateStatus, timestamp, confidenceLevel, latitude, longitude);
        this.type = type;
    }

    protected LocationUserStateData(UserStateLocationType type, Parcel in) {
        super(in);
        this.type = type;
    }

    public UserStateLocationType getType() {
        return type;
    }
}
