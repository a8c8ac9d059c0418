package fenronor.mobility.internal;

/**
 * Event carrying only the base timestamp state, with no extra fields.
 */
public final class DefaultStateEvent extends TimestampedBase {


    public DefaultStateEvent()
    {
        super();
    }
}
