package fenronor.mobility.internal;

/**
 * A timestamped two-axis float offset.
 */
public final class ScrollOffset extends TimestampedBase {
    public float x;
    public float y;
}
