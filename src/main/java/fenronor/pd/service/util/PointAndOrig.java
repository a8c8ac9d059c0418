package fenronor.pd.service.util;

/**
 * A predicted destination point, as returned by DestinationCalc.getPredictedDestination.
 */
public class PointAndOrig extends Point {

    private static final long serialVersionUID = 1L;

    public PointAndOrig(double lat, double lon) {
        super(lat, lon);
    }
}
