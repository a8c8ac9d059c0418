package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a university (found through a POI).
 */
public class UniversityUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<UniversityUserStateData> CREATOR = new Parcelable.Creator<UniversityUserStateData>() {
        @Override
        public UniversityUserStateData createFromParcel(Parcel in) {
            return new UniversityUserStateData(in);
        }

        @Override
        public UniversityUserStateData[] newArray(int size) {
            return new UniversityUserStateData[size];
        }
    };

    public UniversityUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.UNIVERSITY, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected UniversityUserStateData(Parcel in) {
        super(UserStateLocationType.UNIVERSITY, in);
    }
}
