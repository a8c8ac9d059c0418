package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a hotel (found through a POI).
 */
public class HotelUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<HotelUserStateData> CREATOR = new Parcelable.Creator<HotelUserStateData>() {
        @Override
        public HotelUserStateData createFromParcel(Parcel in) {
            return new HotelUserStateData(in);
        }

        @Override
        public HotelUserStateData[] newArray(int size) {
            return new HotelUserStateData[size];
        }
    };

    public HotelUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.HOTEL, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected HotelUserStateData(Parcel in) {
        super(UserStateLocationType.HOTEL, in);
    }
}
