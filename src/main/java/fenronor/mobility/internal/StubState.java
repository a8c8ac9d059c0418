package fenronor.mobility.internal;

/**
 * Record with no fields beyond BaseRecord.
 */
public final class StubState extends BaseRecord {

}
