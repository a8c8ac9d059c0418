/*
 * An abstract base that gives subclasses one public, mutable long timestamp.
 */
package fenronor.mobility.internal;

public abstract class TimestampedBase
{
    public long timestamp;
}
