package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a dog park (found through a POI).
 */
public class DogParkUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<DogParkUserStateData> CREATOR = new Parcelable.Creator<DogParkUserStateData>() {
        @Override
        public DogParkUserStateData createFromParcel(Parcel in) {
            return new DogParkUserStateData(in);
        }

        @Override
        public DogParkUserStateData[] newArray(int size) {
            return new DogParkUserStateData[size];
        }
    };

    public DogParkUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.DOG_PARK, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected DogParkUserStateData(Parcel in) {
        super(UserStateLocationType.DOG_PARK, in);
    }
}
