/*
 * Turns a UserStateRecord into the matching UserStateData subclass. createUserState dispatches on
 * category. Activity records go to createActivityState, which pairs the detected activity with the
 * device's last known position. Location records go to createLocationState, which builds home and
 * office states from the service's stored coordinates and hands every other place type to
 * createPoiState. Each result carries the record's status and source weight, plus a timestamp
 * taken when it is built. Unsupported categories, types or arguments raise IllegalStateException
 * with a message built at run time by decodeString.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.ActivityUserStateData;
import fenronor.pd.service.api.userstate.activity.AsleepUserStateData;
import fenronor.pd.service.api.userstate.activity.BicycleUserStateData;
import fenronor.pd.service.api.userstate.activity.DrivingUserStateData;
import fenronor.pd.service.api.userstate.activity.RunningUserStateData;
import fenronor.pd.service.api.userstate.activity.WalkingUserStateData;
import fenronor.pd.service.api.userstate.location.AirportUserStateData;
import fenronor.pd.service.api.userstate.location.DogParkUserStateData;
import fenronor.pd.service.api.userstate.location.FootballStadiumUserStateData;
import fenronor.pd.service.api.userstate.location.FuelStationUserStateData;
import fenronor.pd.service.api.userstate.location.GolfUserStateData;
import fenronor.pd.service.api.userstate.location.GymUserStateData;
import fenronor.pd.service.api.userstate.location.HomeUserStateData;
import fenronor.pd.service.api.userstate.location.HotelUserStateData;
import fenronor.pd.service.api.userstate.location.LocationUserStateData;
import fenronor.pd.service.api.userstate.location.OfficeUserStateData;
import fenronor.pd.service.api.userstate.location.ParkingLotUserStateData;
import fenronor.pd.service.api.userstate.location.PlaceOfWorshipUserStateData;
import fenronor.pd.service.api.userstate.location.PoiUserStateData;
import fenronor.pd.service.api.userstate.location.PoliceUserStateData;
import fenronor.pd.service.api.userstate.location.RailwayStationUserStateData;
import fenronor.pd.service.api.userstate.location.SchoolUserStateData;
import fenronor.pd.service.api.userstate.location.ShoppingMallUserStateData;
import fenronor.pd.service.api.userstate.location.SportsUserStateData;
import fenronor.pd.service.api.userstate.location.UniversityUserStateData;

import android.location.Location;
import android.support.annotation.NonNull;

public final class UserStateFactory
{
    /**
     * Supplies the last known location and the stored home and office coordinates.
     */
    private PoiServiceCallback mobilityService;
    /**
     * Holds the deltas that decodeString reads. Each call in this class also takes its arguments
     * from here, so editing a byte can change both the starting point and the characters of a
     * message.
     */
    private static final byte[] encodedData = { 
        57, 15, 122, -92, -26, 4, 2, 8, 72, -79, 
        16, -16, 18, -11, -5, -24, 4, -2, 0, -7, 
        10, 79, -52, -29, 15, -12, 32, -32, 20, -18, 
        16, 35, -29, -18, 16, -1, -7, -2, -6, -26, 
        4, 2, 8, 72, -52, -29, 15, -12, 32, -32, 
        20, -18, 16, 29, -42, 16, -7 
        };
    public UserStateFactory(final PoiServiceCallback poiServiceCallback) {
        this.mobilityService = poiServiceCallback;
    }
    
    @NonNull
    public final UserStateData createUserState(@NonNull final UserStateRecord userStateRequest, final Object... array) {
        final UserStateCategory category = userStateRequest.getCategory();
        if (category == UserStateCategory.Activity) {
            return this.createActivityState(userStateRequest);
        }
        if (category == UserStateCategory.Location) {
            return this.createLocationState(userStateRequest, array);
        }
        // The negated byte serves both as the start argument and, ORed with 0xC, as the length
        // argument.
        final byte b = (byte)-encodedData[35];
        throw new IllegalStateException(decodeString(b, (byte)(b | 0xC), (byte)-encodedData[15]).intern());
    }
    
    /**
     * Never returns null. With no fix it returns a new Location at latitude and longitude -1000,
     * outside any valid range, so callers must treat -1000 as meaning no position.
     */
    private Location getCurrentLocation() {
        Location lastLocation = this.mobilityService.getLastLocation();
        if (lastLocation == null) {
            lastLocation = new Location("");
            lastLocation.setLatitude(-1000.0);
            lastLocation.setLongitude(-1000.0);
        }
        return lastLocation;
    }
    
    /**
     * The coordinates are where the device was last seen, and the time is when this method runs,
     * not when the activity was detected.
     */
    private ActivityUserStateData createActivityState(final UserStateRecord userStateRequest) {
        final Location currentLocation = this.getCurrentLocation();
        // Assumes that for activity requests the source is an ActivityStateEvent. Activity types
        // without a case throw.
        switch (((ActivityStateEvent)userStateRequest.source).activityType) {
            default: {
                throw new IllegalStateException(decodeString(encodedData[18], (byte)-encodedData[19], encodedData[18]).intern());
            }
            case DRIVING: {
                return new DrivingUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, currentLocation.getLatitude(), currentLocation.getLongitude());
            }
            case CYCLING: {
                return new BicycleUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, currentLocation.getLatitude(), currentLocation.getLongitude());
            }
            case WALKING: {
                return new WalkingUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, currentLocation.getLatitude(), currentLocation.getLongitude());
            }
            case RUNNING: {
                return new RunningUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, currentLocation.getLatitude(), currentLocation.getLongitude());
            }
            case ASLEEP: {
                return new AsleepUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }
    }
    
    /**
     * HOME and OFFICE read both the current position and the service's stored place, so
     * getHomeLocation or getOfficeLocation must return non-null. Every other type is delegated
     * along with the varargs.
     */
    private LocationUserStateData createLocationState(final UserStateRecord userStateRequest, final Object... array) {
        final Location currentLocation = this.getCurrentLocation();
        switch (((LocationStateEvent)userStateRequest.source).locationType) {
            default: {
                return this.createPoiState(userStateRequest, array);
            }
            case HOME: {
                return new HomeUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, currentLocation.getLatitude(), currentLocation.getLongitude(), this.mobilityService.getHomeLocation().getLat(), this.mobilityService.getHomeLocation().getLon());
            }
            case OFFICE: {
                return new OfficeUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, currentLocation.getLatitude(), currentLocation.getLongitude(), this.mobilityService.getOfficeLocation().getLat(), this.mobilityService.getOfficeLocation().getLon());
            }
        }
    }
    
    private PoiUserStateData createPoiState(final UserStateRecord userStateRequest, final Object... array) {
        String s = "";
        String tags = "";
        boolean special = false;
        Location location;
        // For UNKNOWN status the array is ignored, and the state gets coordinates 0,0, an empty
        // name and tags, and special false. Because this check runs first, an UNKNOWN record never
        // throws over its arguments.
        if (userStateRequest.status == UserStateStatus.UNKNOWN) {
            location = new Location("");
            location.setLatitude(0.0);
            location.setLongitude(0.0);
        }
        else if (array != null && array.length == 2) {
            location = this.getCurrentLocation();
            final POI poi = (POI)array[1];
            s = poi.getName();
            tags = poi.getTags();
            special = poi.isSpecial();
        }
        else {
            // Reached for a null array, or for any length other than two, when the status is not
            // UNKNOWN.
            throw new IllegalStateException(decodeString(encodedData[18], (byte)encodedData[18], encodedData[31]).intern());
        }
        // The only caller is the default branch of createLocationState, so HOME and OFFICE never
        // get here. Any type without a case below throws.
        switch (((LocationStateEvent)userStateRequest.source).locationType) {
            default: {
                throw new IllegalStateException(decodeString(encodedData[18], (byte)-encodedData[19], encodedData[18]).intern());
            }
            case SCHOOL: {
                return new SchoolUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case MALL: {
                return new ShoppingMallUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case DOG_PARK: {
                return new DogParkUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case PLACE_OF_WORSHIP: {
                return new PlaceOfWorshipUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case POLICE_STATION: {
                return new PoliceUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case PARKING_LOT: {
                return new ParkingLotUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case FOOTBALL_STADIUM: {
                return new FootballStadiumUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case GYM: {
                return new GymUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case HOTEL: {
                return new HotelUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case AIRPORT: {
                return new AirportUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case SPORTS: {
                return new SportsUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case RAILWAY_STATION: {
                return new RailwayStationUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case UNIVERSITY: {
                return new UniversityUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case HOSPITAL: {
                return new HotelUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case GOLF: {
                return new GolfUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
            case FUEL_STATION: {
                return new FuelStationUserStateData(userStateRequest.status, System.currentTimeMillis(), userStateRequest.source.weight, location.getLatitude(), location.getLongitude(), s, tags, special);
            }
        }
    }
    
    /** Builds a string of n2 + 12 characters from the deltas in encodedData. */
    private static String decodeString(final short n, final short n2, final byte b) {
        final byte[] table = encodedData;
        // The output holds n2 + 12 characters, so n2 must be at least -11; a smaller value makes
        // the first write or the allocation fail.
        final byte[] buffer = new byte[n2 + 12];
        // The first character is 87 - 2n, and reading starts at encodedData[39 - b]. Each later
        // character is the previous value minus the current delta plus 1. Example: n2 = -9 gives 3
        // characters and reads encodedData[39 - b] and encodedData[40 - b].
        int n3 = 87 - n * 2;
        int n4 = 39 - b;
        int n5 = 0;
        while (true) {
            buffer[n5] = (byte)n3;
            if (++n5 == buffer.length) {
                // A hibyte of 0 maps each byte b to the char (b & 0xFF). The callers intern the
                // result themselves.
                return new String(buffer, 0);
            }
            n3 = n3 - table[n4] + 1;
            ++n4;
        }
    }
}
