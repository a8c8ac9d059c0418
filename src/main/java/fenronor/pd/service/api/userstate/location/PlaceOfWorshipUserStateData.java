package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a place of worship (found through a POI).
 */
public class PlaceOfWorshipUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<PlaceOfWorshipUserStateData> CREATOR = new Parcelable.Creator<PlaceOfWorshipUserStateData>() {
        @Override
        public PlaceOfWorshipUserStateData createFromParcel(Parcel in) {
            return new PlaceOfWorshipUserStateData(in);
        }

        @Override
        public PlaceOfWorshipUserStateData[] newArray(int size) {
            return new PlaceOfWorshipUserStateData[size];
        }
    };

    public PlaceOfWorshipUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.PLACE_OF_WORSHIP, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected PlaceOfWorshipUserStateData(Parcel in) {
        super(UserStateLocationType.PLACE_OF_WORSHIP, in);
    }
}
