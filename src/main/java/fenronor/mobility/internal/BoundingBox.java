/*
 * Holds a latitude/longitude rectangle given by two corner points, with an inclusive containment
 * test and a compact text form.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.common.Point;

public final class BoundingBox
{
    public Point minCorner = null;
    public Point maxCorner = null;
    
    @Override
    public final String toString()
    {
        return minCorner.getLat() + ","+ minCorner.getLon() + ";" + maxCorner.getLat() + "," + maxCorner.getLon();
    }
    
    /**
     * Edges are inclusive, so a point on any boundary counts as inside; both corners must be
     * assigned first, with minCorner holding the smaller values.
     */
    public final boolean contains(final Point point)
    {
        if (point.getLat() < minCorner.getLat()) return false;
        if (point.getLat() > maxCorner.getLat()) return false;
        if (point.getLon() < minCorner.getLon()) return false;
        if (point.getLon() > maxCorner.getLon()) return false;
        return true;
    }
}
