package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a parking lot (found through a POI).
 */
public class ParkingLotUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ParkingLotUserStateData> CREATOR = new Parcelable.Creator<ParkingLotUserStateData>() {
        @Override
        public ParkingLotUserStateData createFromParcel(Parcel in) {
            return new ParkingLotUserStateData(in);
        }

        @Override
        public ParkingLotUserStateData[] newArray(int size) {
            return new ParkingLotUserStateData[size];
        }
    };

    public ParkingLotUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.PARKING_LOT, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected ParkingLotUserStateData(Parcel in) {
        super(UserStateLocationType.PARKING_LOT, in);
    }
}
