package fenronor.mobility.internal;

/**
 * The events that {@link EventDispatcher} fans out to the user-state subscribers
 * ({@link EventReporter#report}). Activity events carry the recognised activity, POI events
 * (PROGRESS, FOUND) carry {confidence, POI}, place events carry {confidence}.
 */
public enum ActivityType {
    IN_VEHICLE,
    CYCLING,
    ON_FOOT,
    STILL,
    WALKING,
    RUNNING,
    WALKING_LOITER,
    ACTIVITY_STATE,
    SLEEPING,
    AWAKE,
    PROGRESS,
    FOUND,
    HOME,
    HOME_COMMUTE,
    OFFICE,
    WORKPLACE
}
