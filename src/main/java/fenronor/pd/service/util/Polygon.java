/*
 * Tests whether a latitude/longitude point lies inside a polygon assembled vertex by vertex
 * through the nested Builder. The builder records a side from each new vertex to the previous one,
 * widens a bounding box with every vertex, and adds the closing side when build runs; the polygon
 * keeps only that side list and the box. contains first rejects points outside the box, then draws
 * a segment from just beyond the box's low-latitude edge to the query point and counts the sides
 * it crosses, where an odd count means inside. Coordinates are treated as values on a flat plane.
 */
package fenronor.pd.service.util;

import android.location.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Polygon implements Serializable {

    private final static long serialVersionUID = 1L;

    /**
     * This is the builder's own list, assigned without copying, and getSides hands out the same
     * list.
     */
    private final List<Line> sides;
    /**
     * Covers every vertex; it is used both to reject points early and to place the start of the
     * test ray.
     */
    private final Bounds bounds;

    private Polygon(List<Line> sides, Bounds bounds) {
        super();
        this.sides = sides;
        this.bounds = bounds;
    }

    /**
     * Equivalent to calling new Builder() directly.
     */
    public static Builder Builder() {
        return new Builder();
    }

    public boolean contains(Point point) {
        // Box edges count as inside because the comparisons in isWithinBounds are strict, so edge
        // points still go on to the crossing count.
        if (isWithinBounds(point)) {
            Line testRay = castRayToLeft(point);
            int counter = 0;
            for (Line side : sides) {
                if (intersects(testRay, side)) {
                    counter++;
                }
            }
            // Even-odd rule: a ray crossing one side of a square gives counter 1 and returns true,
            // while crossing two sides gives 2 and returns false.
            return counter % 2 == 1;
        }
        return false;
    }

    public boolean contains(Location location) {
        if (location == null) {
            return false;
        }
        // Latitude becomes Point.Lat and longitude Point.Long, matching the order used by the
        // Builder's vertices.
        return contains(new Point(location.getLatitude(), location.getLongitude()));
    }

    public List<Line> getSides() {
        return this.sides;
    }

    // This is an approximation: assuming the earth is round, but the map from Lat/Long is on a flat surface
    private boolean intersects(Line line1, Line line2) {
        // Treats each non-vertical Line as lon = A * lat + B, computes where the two infinite
        // lines meet, and then accepts that point only if both segments report it through
        // isInside.
        Point p;
        if (!line1.isVertical() && !line2.isVertical()) {
            // Equal slopes mean parallel or overlapping lines, and both cases count as no
            // crossing.
            if ((line1.getA() - line2.getA()) == 0) {
                return false; //Parallel lines... no intersection
            }
            // Solving A1 * lat + B1 = A2 * lat + B2 gives this formula; for A1 = 1, B1 = 0, A2 =
            // -1, B2 = 2 it yields lat = 1 and lon = 1.
            double lat = (line2.getB() - line1.getB()) / (line1.getA() - line2.getA());
            double lon = line2.getA() * lat + line2.getB();
            p = new Point(lat, lon);
        } else if (line1.isVertical() && !line2.isVertical()) {
            // A vertical line has one fixed latitude, so that value is substituted into the other
            // line's equation.
            double lat = line1.getStart().Lat;
            double lon = line2.getA() * lat + line2.getB();
            p = new Point(lat, lon);
        } else {
            // Reaching this else means line2 is vertical, so the check returns false only when
            // both lines are vertical.
            if (line1.isVertical() || !line2.isVertical()) {
                return false; // both lines are vertical
            }
            // in this case line2 is vertical and line1 is not vertical
            double lat = line2.getStart().Lat;
            double lon = line1.getA() * lat + line1.getB();
            p = new Point(lat, lon);
        }

        return line2.isInside(p) && line1.isInside(p);
    }

    private Line castRayToLeft(Point p) {
        // With minLat 10 and maxLat 12, delta is 0.02 and the ray starts at (9.98, minLong),
        // outside the box; a zero latitude span gives delta 0, so the start lies on the box edge.
        double delta = (bounds.maxLat - bounds.minLat) / 100;
        Point start = new Point(bounds.minLat - delta, bounds.minLong);
        Line line = new Line(start, p);
        return line;
    }

    private boolean isWithinBounds(Point p) {
        if ((p.Lat < bounds.minLat) ||
                (p.Lat > bounds.maxLat) ||
                (p.Long < bounds.minLong) ||
                (p.Long > bounds.maxLong)) {
            return false;
        }
        return true;
    }

    /**
     * The negative-infinity defaults never reach a polygon, because the builder overwrites all
     * four fields on the first vertex.
     */
    private static class Bounds implements Serializable {
        private static final long serialVersionUID = 1L;

        public double maxLat = Double.NEGATIVE_INFINITY;
        public double minLat = Double.NEGATIVE_INFINITY;
        public double maxLong = Double.NEGATIVE_INFINITY;
        public double minLong = Double.NEGATIVE_INFINITY;
    }


    public static class Builder {


        private List<Point> vertices;
        private List<Line> sides;
        private Bounds bounds;
        /**
         * True until the first vertex seeds the bounds; close does not reset it, so bounds keep
         * growing across every ring added.
         */
        private boolean first;
        /**
         * Set by close; the next addVertex then starts a fresh vertex list, and build skips its
         * own closing side while it stays set.
         */
        private boolean closed;

        public Builder() {
            this.first = true;
            this.vertices = new ArrayList<Point>();
            this.sides = new ArrayList<Line>();
            this.bounds = null;
            this.closed = false;
        }

        public Builder addVertex(Point p) {
            if (closed) {
                vertices = new ArrayList<Point>();
                closed = false;
            }
            updateBounds(p);
            vertices.add(p);
            // Vertices A, B, C give sides AB and BC here, and build or close adds CA.
            if (vertices.size() > 1) {
                Line line = new Line(vertices.get(vertices.size() - 2), p);
                sides.add(line);
            }
            return this;
        }

        public Builder addVerticesArray(List<? extends Point> vertices) {
            for (Point p : vertices) {
                addVertex(p);
            }
            return this;
        }

        /**
         * Close the polygon..
         * This just adds a line connecting the last vertex to the first vertex.
         * You can call this method to add this line manually or omit it and call build() which will do that automatically.
         * Note that calling addVertex() after close() will cause the builder to start a new list of vertices;
         * the sides added so far are kept.
         *
         * @return the builder
         */
        public Builder close() {
            validateVertexCount();

            // Joins the last and first vertices of the current list, which after a restart holds
            // only the newest ring.
            Line last = new Line(vertices.get(vertices.size() - 1), vertices.get(0));
            sides.add(last);
            closed = true;
            return this;
        }

        public Polygon build() {
            validateVertexCount();
            // If vertices were added after close, closed is false again, so the new ring gets its
            // closing side here.
            if (!closed) {
                sides.add(new Line(vertices.get(vertices.size() - 1), vertices.get(0)));
            }

            // all is good
            return new Polygon(sides, bounds);
        }


        private void updateBounds(Point p) {
            if (first) {
                bounds = new Bounds();
                bounds.maxLat = p.Lat;
                bounds.minLat = p.Lat;
                bounds.maxLong = p.Long;
                bounds.minLong = p.Long;
                first = false;
                return;
            }
            // The else-if loses nothing: after the first vertex min never exceeds max, so a value
            // cannot both exceed max and fall below min.
            if (p.Lat > bounds.maxLat) {
                bounds.maxLat = p.Lat;
            } else if (p.Lat < bounds.minLat) {
                bounds.minLat = p.Lat;
            }
            if (p.Long > bounds.maxLong) {
                bounds.maxLong = p.Long;
            } else if (p.Long < bounds.minLong) {
                bounds.minLong = p.Long;
            }
        }

        /**
         * Source bytes for the text of the exception thrown by validateVertexCount.
         */
        static private final byte[] encodedMessage = {115, -104, 99, 117, 33, -1, 15, -16, 10, 1, -76, 79, 10, 0, 3, -82, 74, -5, 23, -15, -67, 67, 21, -82, 78, -5, -2, 20, 3, -82, 21, -17, 82, 1, -4, 7, 8, 1};
        static private int decodeStep = 1;
        static private int decodeKey = 40;
        static private int decodePosition = 0;

        /**
         * Builds a string of 35 - 3 * arrayLength bytes; the first is 80 - 2 * xORKey, and each
         * later byte adds the next table entry minus 2 to the previous one, reading from index
         * keyOffset + 5. new String(bytes, 0) gives each char a zero high byte.
         */
        static private String decodeString(final int arrayLength, final short keyOffset, final int xORKey) {
            final byte[] encodedBuffer = encodedMessage;
            int byteToDecode = 80 - xORKey * 2;
            int decodeBufferIndex = -1;
            int length = 35 - arrayLength * 3;
            int encodedBufferIndex = keyOffset + 4;
            byte[] decodeBuffer = new byte[length];
            int lastByte = length - 1;
            if (encodedBuffer == null)
                byteToDecode = encodedBufferIndex + byteToDecode - 2;
            while (true) {
                decodeBufferIndex++;
                decodeBuffer[decodeBufferIndex] = (byte) byteToDecode;
                encodedBufferIndex++;
                if (decodeBufferIndex == lastByte)
                    return new String(decodeBuffer, 0);
                switch (decodeStep + 81) {
                    default:
                }
                decodePosition = (decodeStep + 81) % 128;
                byteToDecode = encodedBuffer[encodedBufferIndex] + byteToDecode - 2;
            }
        }

        private void validateVertexCount() {
            // Fewer than three vertices cannot enclose an area, so both close and build stop here
            // with a RuntimeException.
            if (vertices.size() < 3)
                throw new RuntimeException(decodeString((byte) encodedMessage[13], (byte) encodedMessage[5], (byte) encodedMessage[13]).intern());
        }

    }
}
