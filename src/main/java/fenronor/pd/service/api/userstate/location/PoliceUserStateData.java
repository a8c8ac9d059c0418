package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a police station (found through a POI).
 */
public class PoliceUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<PoliceUserStateData> CREATOR = new Parcelable.Creator<PoliceUserStateData>() {
        @Override
        public PoliceUserStateData createFromParcel(Parcel in) {
            return new PoliceUserStateData(in);
        }

        @Override
        public PoliceUserStateData[] newArray(int size) {
            return new PoliceUserStateData[size];
        }
    };

    public PoliceUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.POLICE_STATION, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected PoliceUserStateData(Parcel in) {
        super(UserStateLocationType.POLICE_STATION, in);
    }
}
