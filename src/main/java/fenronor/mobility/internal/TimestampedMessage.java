package fenronor.mobility.internal;

/*
 * This class cannot be subclassed.
 */

public final class TimestampedMessage
{
    /**
     * Plain holder with no validation; both fields may be left at 0 and null.
     */
    public long timestamp;
    public String message;
}
