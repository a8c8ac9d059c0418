package fenronor.pd.service.api.userstate.activity;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cycling activity state.
 */
public class BicycleUserStateData extends ActivityUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<BicycleUserStateData> CREATOR = new Parcelable.Creator<BicycleUserStateData>() {
        @Override
        public BicycleUserStateData createFromParcel(Parcel in) {
            return new BicycleUserStateData(in);
        }

        @Override
        public BicycleUserStateData[] newArray(int size) {
            return new BicycleUserStateData[size];
        }
    };

    public BicycleUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        super(UserStateActivityType.CYCLING, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
    }

    protected BicycleUserStateData(Parcel in) {
        super(UserStateActivityType.CYCLING, in);
    }
}
