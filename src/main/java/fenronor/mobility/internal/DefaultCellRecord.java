/*
 * Declares no members, so it behaves exactly as TimestampedBase but cannot be subclassed.
 */
package fenronor.mobility.internal;

public final class DefaultCellRecord extends TimestampedBase
{
}
