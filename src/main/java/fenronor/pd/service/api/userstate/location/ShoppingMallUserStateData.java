package fenronor.pd.service.api.userstate.location;

import fenronor.pd.service.api.userstate.UserStateStatus;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user is at a shopping mall (found through a POI).
 */
public class ShoppingMallUserStateData extends PoiUserStateData {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<ShoppingMallUserStateData> CREATOR = new Parcelable.Creator<ShoppingMallUserStateData>() {
        @Override
        public ShoppingMallUserStateData createFromParcel(Parcel in) {
            return new ShoppingMallUserStateData(in);
        }

        @Override
        public ShoppingMallUserStateData[] newArray(int size) {
            return new ShoppingMallUserStateData[size];
        }
    };

    public ShoppingMallUserStateData(UserStateStatus userStateStatus, long timestamp, float confidenceLevel, double latitude, double longitude, String poiName, String poiTags, boolean special) {
        super(UserStateLocationType.MALL, userStateStatus, timestamp, confidenceLevel, latitude, longitude, poiName, poiTags, special);
    }

    protected ShoppingMallUserStateData(Parcel in) {
        super(UserStateLocationType.MALL, in);
    }
}
