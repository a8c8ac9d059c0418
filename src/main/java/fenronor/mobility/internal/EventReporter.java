package fenronor.mobility.internal;

public interface EventReporter {
    /**
     * The shape and count of data depend on activityType.
     */
    void report(ActivityType activityType, Object... data);
}
