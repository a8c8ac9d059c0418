package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;

/**
 * A place user state found through a POI: it also carries the POI's name, tags and special flag.
 */
public abstract class PoiUserStateData extends LocationUserStateData {

    private static final long serialVersionUID = 1L;

    private final String poiName;
    private final String poiTags;
    private final boolean special;

    protected PoiUserStateData(UserStateLocationType type, UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(type, userStateStatus, timestamp, confidenceLevel, latitude, longitude);
        this.poiName = poiName;
        this.poiTags = poiTags;
        this.special = special;
    }

    protected PoiUserStateData(UserStateLocationType type, Parcel in) {
        super(type, in);
        this.poiName = in.readString();
        this.poiTags = in.readString();
        this.special = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(poiName);
        dest.writeString(poiTags);
        dest.writeInt(special ? 1 : 0);
    }
}
