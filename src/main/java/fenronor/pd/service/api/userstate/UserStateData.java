package fenronor.pd.service.api.userstate;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One user state as broadcast to clients (Parcelable, put as an Intent extra) and kept in the
 * persisted state (Serializable): its status, when it was made, its confidence and where the user
 * was then.
 */
public abstract class UserStateData implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private final UserStateStatus userStateStatus;
    private final long timestamp;
    private final float confidenceLevel;
    private final double latitude;
    private final double longitude;

    protected UserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude) {
        this.userStateStatus = userStateStatus;
        this.timestamp = timestamp;
        this.confidenceLevel = confidenceLevel;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    protected UserStateData(Parcel in) {
        this.userStateStatus = (UserStateStatus) in.readSerializable();
        this.timestamp = in.readLong();
        this.confidenceLevel = in.readFloat();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public UserStateStatus getUserStateStatus() {
        return userStateStatus;
    }

    public float getConfidenceLevel() {
        return confidenceLevel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(userStateStatus);
        dest.writeLong(timestamp);
        dest.writeFloat(confidenceLevel);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
