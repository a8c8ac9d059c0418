package fenronor.mobility.internal;

/**
 * Record carrying only an on/off flag.
 */
public final class ToggleState extends TimestampedBase {

    public boolean enabled;

}
