package fenronor.mobility.internal;

/**
 * The commands that ServiceLauncher starts MobilityService with; the service reads the name back
 * from the start intent.
 */
public enum IntentActions {
    /** An alarm tick (AlarmReceiver) or the service's own timer. */
    ACTION,
    /** The device finished booting (StartOnBoot). */
    BOOT_ACTION,
    /** The user is present (StartOnUser). */
    USER_ACTION,
    /** A location burst found its fixes (LocationTracker2). */
    START
}
