package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a football stadium (found through a POI).
 */
public class FootballStadiumUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<FootballStadiumUserStateData> CREATOR = new Parcelable.Creator<FootballStadiumUserStateData>() {
        @Override
        public FootballStadiumUserStateData createFromParcel(Parcel in) {
            return new FootballStadiumUserStateData(in);
        }

        @Override
        public FootballStadiumUserStateData[] newArray(int size) {
            return new FootballStadiumUserStateData[size];
        }
    };

    public FootballStadiumUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.FOOTBALL_STADIUM, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected FootballStadiumUserStateData(Parcel in) {
        super(UserStateLocationType.FOOTBALL_STADIUM, in);
    }
}
