package fenronor.pd.service.api.userstate.activity;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The walking activity state.
 */
public class WalkingUserStateData extends ActivityUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<WalkingUserStateData> CREATOR = new Parcelable.Creator<WalkingUserStateData>() {
        @Override
        public WalkingUserStateData createFromParcel(Parcel in) {
            return new WalkingUserStateData(in);
        }

        @Override
        public WalkingUserStateData[] newArray(int size) {
            return new WalkingUserStateData[size];
        }
    };

    public WalkingUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        super(UserStateActivityType.WALKING, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
    }

    protected WalkingUserStateData(Parcel in) {
        super(UserStateActivityType.WALKING, in);
    }
}
