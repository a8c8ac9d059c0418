package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a gym (found through a POI).
 */
public class GymUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<GymUserStateData> CREATOR = new Parcelable.Creator<GymUserStateData>() {
        @Override
        public GymUserStateData createFromParcel(Parcel in) {
            return new GymUserStateData(in);
        }

        @Override
        public GymUserStateData[] newArray(int size) {
            return new GymUserStateData[size];
        }
    };

    public GymUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.GYM, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected GymUserStateData(Parcel in) {
        super(UserStateLocationType.GYM, in);
    }
}
