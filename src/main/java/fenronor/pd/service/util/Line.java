/*
 * An immutable segment between two Points, with the line through them stored as Long = slope × Lat
 * + intercept, so Lat is the independent axis. When both points share a Lat, the line is flagged
 * vertical and slope and intercept stay NaN. isInside checks only the segment's bounding box, and
 * toString formats both endpoints with a pattern rebuilt by decryptString.
 */
package fenronor.pd.service.util;

import java.io.Serializable;

/**
 * Helpful line class for simplifying line handling
 */
public class Line
implements Serializable {
    private final Point start;
    private final Point end;
    private double slope = Double.NaN;
    private double intercept = Double.NaN;
    private boolean vertical = false;
    private static final long serialVersionUID = 1;
    private static final byte[] encodedTable = new byte[]{25, -51, 59, -8, 74, -74, -12, 74};

    /**
     * Example: (Lat 1, Long 2) and (Lat 3, Long 6) give slope (6−2)/(3−1) = 2 and intercept 2 −
     * 2×1 = 0.
     */
    public Line(Point p1, Point p2) {
        this.start = p1;
        this.end = p2;
        if (p2.Lat - p1.Lat != 0.0) {
            this.slope = (p2.Long - p1.Long) / (p2.Lat - p1.Lat);
            this.intercept = p1.Long - this.slope * p1.Lat;
        } else {
            this.vertical = true;
        }
    }

    /**
     * An inclusive bounding-box test. It does not check that p lies on the line, only that it
     * falls within the segment's Lat and Long ranges.
     */
    public boolean isInside(Point p) {
        double maxLat = this.start.Lat > this.end.Lat ? this.start.Lat : this.end.Lat;
        double minLat = this.start.Lat < this.end.Lat ? this.start.Lat : this.end.Lat;
        double maxLong = this.start.Long > this.end.Long ? this.start.Long : this.end.Long;
        double minLong = this.start.Long < this.end.Long ? this.start.Long : this.end.Long;

        return p.Lat >= minLat && p.Lat <= maxLat && p.Long >= minLong && p.Long <= maxLong;
    }

    public boolean isVertical() {
        return this.vertical;
    }

    /**
     * Returns the slope, which is NaN for a vertical line.
     */
    public double getA() {
        return this.slope;
    }

    public double getB() {
        return this.intercept;
    }

    public Point getStart() {
        return this.start;
    }

    public Point getEnd() {
        return this.end;
    }

    @Override
    public String toString() {
        byte b = (byte) 0;
        byte bb = (byte) b;
        // With all three arguments 0, decryptString builds a 5-byte pattern from table entries
        // 4–7. The pattern receives the start and end strings.
        return String.format(decryptString(b, bb, (byte) bb).intern(), this.start.toString(), this.end.toString());
    }

    // each next character is the previous one plus the next table entry plus 4
    private static String decryptString(short _byteCount, int _seed, short _step) {
        // Length is 4·_seed + 5 and the read position is 3·_step + 4. The first byte is
        // 4·_byteCount + 37, and each next byte adds that table entry plus 4.
        int decodedStringLengthInBytes = 4 + _seed * 4 + 1;
        int cachedOffset = 3 + _step * 3 + 1;
        int decodedStringIndex = _byteCount * 4 + 37;
        byte[] decodedString = new byte[decodedStringLengthInBytes];
        int decodedStringMaxIndex = decodedStringLengthInBytes - 1;
        int encodedStringIndex = 0;

        while (true) {
            decodedString[encodedStringIndex] = (byte) decodedStringIndex;
            if (encodedStringIndex == decodedStringMaxIndex) {
                return new String(decodedString, 0);
            }
            decodedStringIndex += encodedTable[cachedOffset++] + 4;
            encodedStringIndex++;
        }
    }
}
