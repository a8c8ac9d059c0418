package fenronor.mobility.internal;

/**
 * Record with no fields beyond TimestampedBase.
 */
public final class StubState extends TimestampedBase {

}
