package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a fuel station (found through a POI).
 */
public class FuelStationUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<FuelStationUserStateData> CREATOR = new Parcelable.Creator<FuelStationUserStateData>() {
        @Override
        public FuelStationUserStateData createFromParcel(Parcel in) {
            return new FuelStationUserStateData(in);
        }

        @Override
        public FuelStationUserStateData[] newArray(int size) {
            return new FuelStationUserStateData[size];
        }
    };

    public FuelStationUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.FUEL_STATION, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected FuelStationUserStateData(Parcel in) {
        super(UserStateLocationType.FUEL_STATION, in);
    }
}
