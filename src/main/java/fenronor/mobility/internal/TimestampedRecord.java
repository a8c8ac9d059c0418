/*
 * A final concrete subclass that adds nothing beyond the inherited timestamp.
 */
package fenronor.mobility.internal;

public final class TimestampedRecord extends TimestampedBase
{
}
