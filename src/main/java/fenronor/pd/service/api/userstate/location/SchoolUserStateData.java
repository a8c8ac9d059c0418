package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a school (found through a POI).
 */
public class SchoolUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<SchoolUserStateData> CREATOR = new Parcelable.Creator<SchoolUserStateData>() {
        @Override
        public SchoolUserStateData createFromParcel(Parcel in) {
            return new SchoolUserStateData(in);
        }

        @Override
        public SchoolUserStateData[] newArray(int size) {
            return new SchoolUserStateData[size];
        }
    };

    public SchoolUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.SCHOOL, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected SchoolUserStateData(Parcel in) {
        super(UserStateLocationType.SCHOOL, in);
    }
}
