package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a airport (found through a POI).
 */
public class AirportUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<AirportUserStateData> CREATOR = new Parcelable.Creator<AirportUserStateData>() {
        @Override
        public AirportUserStateData createFromParcel(Parcel in) {
            return new AirportUserStateData(in);
        }

        @Override
        public AirportUserStateData[] newArray(int size) {
            return new AirportUserStateData[size];
        }
    };

    public AirportUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.AIRPORT, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected AirportUserStateData(Parcel in) {
        super(UserStateLocationType.AIRPORT, in);
    }
}
