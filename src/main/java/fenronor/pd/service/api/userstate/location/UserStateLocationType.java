package fenronor.pd.service.api.userstate.location;

/**
 * Location user states (places); ALL stands for every type. Serializable as an enum, since it is
 * put into Intents.
 */
public enum UserStateLocationType {
    ALL,
    AIRPORT,
    DOG_PARK,
    FOOTBALL_STADIUM,
    FUEL_STATION,
    GOLF,
    GYM,
    HOME,
    HOSPITAL,
    HOTEL,
    MALL,
    OFFICE,
    PARKING_LOT,
    PLACE_OF_WORSHIP,
    POLICE_STATION,
    RAILWAY_STATION,
    SCHOOL,
    SPORTS,
    UNIVERSITY
}
