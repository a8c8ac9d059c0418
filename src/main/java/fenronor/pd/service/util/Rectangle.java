/*
 * Tests whether a point or Location falls inside an axis-aligned latitude/longitude box given by
 * its south-west and north-east corners, with edges counted as inside.
 */
package fenronor.pd.service.util;

import android.location.Location;

import java.io.Serializable;

public class Rectangle implements Serializable {

    private static final long serialVersionUID = 1L;

    public Rectangle(double southWestLat, double southWestLon, double northEastLat, double northEastLon) {
        this(new Point(southWestLat, southWestLon), new Point(northEastLat, northEastLon));
    }

    public Rectangle(Point southWest, Point northEast) {
        super();
        this.southWest = southWest;
        this.northEast = northEast;
    }

    /**
     * If southWest is greater than northEast on either axis, no point can pass.
     */
    public boolean contains(Point p) {
        if ((southWest.Lat > p.Lat) ||
                (southWest.Long > p.Long) ||
                (northEast.Lat < p.Lat) ||
                (northEast.Long < p.Long)) {
            return false;
        }
        return true;
    }

    public boolean contains(Location location) {
        // Same inclusive test as for a Point; a null location throws NullPointerException here.
        if ((southWest.Lat > location.getLatitude()) ||
                (southWest.Long > location.getLongitude()) ||
                (northEast.Lat < location.getLatitude()) ||
                (northEast.Long < location.getLongitude())) {
            return false;
        }
        return true;
    }

    private Point southWest;

    private Point northEast;

}
