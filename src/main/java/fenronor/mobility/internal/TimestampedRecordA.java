/*
 * An empty final subtype of TimestampedBase that adds no members of its own.
 */
package fenronor.mobility.internal;

public final class TimestampedRecordA extends TimestampedBase {
}
