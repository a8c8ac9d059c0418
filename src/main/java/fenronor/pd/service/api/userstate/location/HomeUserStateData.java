package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at home; it also carries the stored home location.
 */
public class HomeUserStateData extends LocationUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<HomeUserStateData> CREATOR = new Parcelable.Creator<HomeUserStateData>() {
        @Override
        public HomeUserStateData createFromParcel(Parcel in) {
            return new HomeUserStateData(in);
        }

        @Override
        public HomeUserStateData[] newArray(int size) {
            return new HomeUserStateData[size];
        }
    };

    private final double homeLatitude;
    private final double homeLongitude;

    public HomeUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, double homeLatitude, double homeLongitude) {
        super(UserStateLocationType.HOME, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
        this.homeLatitude = homeLatitude;
        this.homeLongitude = homeLongitude;
    }

    protected HomeUserStateData(Parcel in) {
        super(UserStateLocationType.HOME, in);
        this.homeLatitude = in.readDouble();
        this.homeLongitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(homeLatitude);
        dest.writeDouble(homeLongitude);
    }
}
