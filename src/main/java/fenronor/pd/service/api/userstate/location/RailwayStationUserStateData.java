package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a railway station (found through a POI).
 */
public class RailwayStationUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<RailwayStationUserStateData> CREATOR = new Parcelable.Creator<RailwayStationUserStateData>() {
        @Override
        public RailwayStationUserStateData createFromParcel(Parcel in) {
            return new RailwayStationUserStateData(in);
        }

        @Override
        public RailwayStationUserStateData[] newArray(int size) {
            return new RailwayStationUserStateData[size];
        }
    };

    public RailwayStationUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.RAILWAY_STATION, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected RailwayStationUserStateData(Parcel in) {
        super(UserStateLocationType.RAILWAY_STATION, in);
    }
}
