package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at office; it also carries the stored office location.
 */
public class OfficeUserStateData extends LocationUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<OfficeUserStateData> CREATOR = new Parcelable.Creator<OfficeUserStateData>() {
        @Override
        public OfficeUserStateData createFromParcel(Parcel in) {
            return new OfficeUserStateData(in);
        }

        @Override
        public OfficeUserStateData[] newArray(int size) {
            return new OfficeUserStateData[size];
        }
    };

    private final double officeLatitude;
    private final double officeLongitude;

    public OfficeUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, double officeLatitude, double officeLongitude) {
        super(UserStateLocationType.OFFICE, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
        this.officeLatitude = officeLatitude;
        this.officeLongitude = officeLongitude;
    }

    protected OfficeUserStateData(Parcel in) {
        super(UserStateLocationType.OFFICE, in);
        this.officeLatitude = in.readDouble();
        this.officeLongitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeDouble(officeLatitude);
        dest.writeDouble(officeLongitude);
    }
}
