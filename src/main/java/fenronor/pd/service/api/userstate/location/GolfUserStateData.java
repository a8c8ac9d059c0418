package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a golf course (found through a POI).
 */
public class GolfUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<GolfUserStateData> CREATOR = new Parcelable.Creator<GolfUserStateData>() {
        @Override
        public GolfUserStateData createFromParcel(Parcel in) {
            return new GolfUserStateData(in);
        }

        @Override
        public GolfUserStateData[] newArray(int size) {
            return new GolfUserStateData[size];
        }
    };

    public GolfUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.GOLF, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected GolfUserStateData(Parcel in) {
        super(UserStateLocationType.GOLF, in);
    }
}
