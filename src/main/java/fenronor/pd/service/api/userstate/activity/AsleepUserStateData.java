package fenronor.pd.service.api.userstate.activity;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The asleep activity state.
 */
public class AsleepUserStateData extends ActivityUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<AsleepUserStateData> CREATOR = new Parcelable.Creator<AsleepUserStateData>() {
        @Override
        public AsleepUserStateData createFromParcel(Parcel in) {
            return new AsleepUserStateData(in);
        }

        @Override
        public AsleepUserStateData[] newArray(int size) {
            return new AsleepUserStateData[size];
        }
    };

    public AsleepUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        super(UserStateActivityType.ASLEEP, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
    }

    protected AsleepUserStateData(Parcel in) {
        super(UserStateActivityType.ASLEEP, in);
    }
}
