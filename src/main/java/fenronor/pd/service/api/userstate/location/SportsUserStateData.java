package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a sports place (found through a POI).
 */
public class SportsUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<SportsUserStateData> CREATOR = new Parcelable.Creator<SportsUserStateData>() {
        @Override
        public SportsUserStateData createFromParcel(Parcel in) {
            return new SportsUserStateData(in);
        }

        @Override
        public SportsUserStateData[] newArray(int size) {
            return new SportsUserStateData[size];
        }
    };

    public SportsUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.SPORTS, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected SportsUserStateData(Parcel in) {
        super(UserStateLocationType.SPORTS, in);
    }
}
