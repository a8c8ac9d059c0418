/*
 * Timestamped value carrying two float offsets, offsetX and offsetY.
 */
package fenronor.mobility.internal;

public final class ScrollOffset extends TimestampedBase {
    public float offsetX;
    public float offsetY;
}
