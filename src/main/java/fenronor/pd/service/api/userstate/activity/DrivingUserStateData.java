package fenronor.pd.service.api.userstate.activity;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The driving activity state.
 */
public class DrivingUserStateData extends ActivityUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<DrivingUserStateData> CREATOR = new Parcelable.Creator<DrivingUserStateData>() {
        @Override
        public DrivingUserStateData createFromParcel(Parcel in) {
            return new DrivingUserStateData(in);
        }

        @Override
        public DrivingUserStateData[] newArray(int size) {
            return new DrivingUserStateData[size];
        }
    };

    public DrivingUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        super(UserStateActivityType.DRIVING, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
    }

    protected DrivingUserStateData(Parcel in) {
        super(UserStateActivityType.DRIVING, in);
    }
}
