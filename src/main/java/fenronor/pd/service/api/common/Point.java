package fenronor.pd.service.api.common;

/**
 * The public API's point: the same latitude/longitude pair as {@link fenronor.pd.service.util.Point},
 * so it can be tested against a {@link fenronor.pd.service.util.Polygon}.
 */
public class Point extends fenronor.pd.service.util.Point {

    private static final long serialVersionUID = 1L;

    /** A point at 0, 0, stored where no place is known. */
    public Point() {
        super(0, 0);
    }

    public Point(double lat, double lon) {
        super(lat, lon);
    }
}
