package fenronor.mobility.internal;

/**
 * The log categories that {@link Logger#log(EventTypes.EventType, Object...)} takes. An instance
 * in {@code Logger.handlers} lets FILTERED and FILTERED_NESTED lines of its {@link #type} through.
 */
public class EventTypes {

    public enum EventType {
        FORCED, STATUS, FILTERED, FILTERED_NESTED,
        LOCATION, SPEED, ACCURACY, BEARING, ALTITUDE, WIFI, CELL, GPS, SENSOR,
        INFO, DEBUG, ERROR, GENERAL, RECORDS, SETTINGS, SCANS,
        CLASSIFICATION, DETECTOR_STATE, SENSING
    }

    public EventType type;

    public EventTypes(EventType type) {
        this.type = type;
    }
}
