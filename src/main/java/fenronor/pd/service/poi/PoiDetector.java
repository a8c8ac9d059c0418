/*
 * Estimates which stored POIs a location falls in, and how strongly. It samples eight points on a
 * circle around the location, sized by the location's accuracy, and tests each against every POI
 * polygon.
 */
package fenronor.pd.service.poi;

import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.util.Point;

import android.location.Location;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiDetector {
    private static final double METERS_TO_DEGREES = 0.0090437173295711;
    private static final int SAMPLE_DIRECTIONS = 8;

    private PoiDB poiDb;

    public PoiDetector(PoiDB poiDB) {
		super();
        this.poiDb = poiDB;
	}

	public Map<POI, Float> isInPoi(Location location) {
		Map<POI, Float> poiInList = new HashMap<POI, Float>();
        List<POI> poiList = poiDb.getData();
        // Circle radius in degrees: accuracy divided by 1000, times the constant. An accuracy of
        // 50 gives about 0.00045 degrees. Zero accuracy puts all eight samples on the location
        // itself.
        double spreadConstant = location.getAccuracy() / 1000.0F * METERS_TO_DEGREES;
        double latAlt = location.getLatitude();
        double lonAlt = location.getLongitude();
        for (POI poi : poiList) {
            int pointsAddedToPolygon = 0;
            for (int i = 0; i < SAMPLE_DIRECTIONS; i++) {
                // Steps of 45 degrees cover the full circle, with latitude using the cosine and
                // longitude the sine.
                double directionAngle = Math.PI / 4 * i;
                double latAddition = Math.cos(directionAngle) * spreadConstant;
                double lonAddition = Math.sin(directionAngle) * spreadConstant;
                Point point = new Point(latAlt + latAddition, lonAlt + lonAddition);
                if (poi.getPolygon().contains(point)) {
                    pointsAddedToPolygon++;
                }
            }
            // Confidence is the fraction of samples inside, so 6 of 8 gives 0.75. POIs with no
            // samples inside are left out, so the map can be empty.
            if (pointsAddedToPolygon != 0) {
                poiInList.put(poi, (float) pointsAddedToPolygon / SAMPLE_DIRECTIONS);
            }
        }
        return poiInList;
	}

}
