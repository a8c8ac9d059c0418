/*
 * A Parcelable holder for a parking spot's latitude, longitude and name, plus optional access and
 * surface text. The constructor sets the three required fields, and access and surface stay null
 * until their setters run. writeToParcel and CREATOR must read and write in the same order: lat,
 * lon, name, access, surface. Otherwise values land in the wrong fields.
 */
package fenronor.pd.service.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A POJO class which is used mainly for parking spot easy translation
 *
 */
public class ParkingLot implements Parcelable {
	
	private double lat;
	private double lon;
	private String name;
	
	/***
	 * use setAccess & setSurface to add more data
	 */
	public ParkingLot(double lat, double lon, String name) {
		this.lat = lat;
		this.lon = lon;
		this.name = name;
	}
	
	private String access;
	
	public String getAccess() {
		return access;
	}
	public void setAccess(String val) {
		this.access = val;
	}
	
	private String surface;
	
	public String getSurface() {
		return surface;
	}
	public void setSurface(String val) {
		this.surface = val;
	}
	

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(name);
		dest.writeString(access);
		dest.writeString(surface);
	}
	
	public static final Parcelable.Creator<ParkingLot> CREATOR = new Parcelable.Creator<ParkingLot>() {
        @Override
        public ParkingLot createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the two readDouble calls fill lat then
            // lon, in the order they were written.
            ParkingLot lot = new ParkingLot(in.readDouble(), in.readDouble(), in.readString());
            // Access and surface are read after the constructor call, matching their position
            // after name in writeToParcel.
            lot.setAccess(in.readString());
            lot.setSurface(in.readString());
            return lot;
        }

        @Override
        public ParkingLot[] newArray(int size) {
            return new ParkingLot[size];
        }
    };
}
