package fenronor.pd.service.api.userstate.activity;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The running activity state.
 */
public class RunningUserStateData extends ActivityUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<RunningUserStateData> CREATOR = new Parcelable.Creator<RunningUserStateData>() {
        @Override
        public RunningUserStateData createFromParcel(Parcel in) {
            return new RunningUserStateData(in);
        }

        @Override
        public RunningUserStateData[] newArray(int size) {
            return new RunningUserStateData[size];
        }
    };

    public RunningUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        super(UserStateActivityType.RUNNING, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
    }

    protected RunningUserStateData(Parcel in) {
        super(UserStateActivityType.RUNNING, in);
    }
}
