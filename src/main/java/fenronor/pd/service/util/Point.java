package fenronor.pd.service.util;

import java.io.Serializable;

/**
 * A latitude/longitude pair in degrees.
 */
public class Point implements Serializable {

    private static final long serialVersionUID = 1L;

    public double Lat;
    public double Long;

    public Point(double lat, double lon) {
        this.Lat = lat;
        this.Long = lon;
    }

    public double getLat() {
        return Lat;
    }

    public double getLon() {
        return Long;
    }
}
