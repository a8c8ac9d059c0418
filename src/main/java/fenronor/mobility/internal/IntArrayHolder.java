/*
 * Timestamped holder for an int array; values stays null until assigned.
 */
package fenronor.mobility.internal;

public final class IntArrayHolder extends TimestampedBase {
    public int[] values;
}
