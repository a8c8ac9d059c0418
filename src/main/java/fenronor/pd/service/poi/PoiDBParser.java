/*
 * Turns a JSON string from the POI server into POI objects. parse reads one array from the
 * top-level object and, for each element, reads an id, name, type, subtype, a center point and a
 * polygon outline. It then packs the four plain fields back into a JSON attributes string stored
 * on the POI. All JSON keys are rebuilt at run time by decodeString from the byte table.
 */
package fenronor.pd.service.poi;

import fenronor.pd.service.api.poi.POI;
import fenronor.pd.service.NotificationLogManager;
import fenronor.pd.service.ServiceLoggingSettings;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.Polygon;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiDBParser {

    private static final byte[] fileSizeHeader = {99,-46,120,-5,16,-14,-4,9,6,51,-75,20,-12,4,19,74,-64,-14,26,3,-6,1,16,-1,6,18,-7,13,3,-4,-1,20,-8,24,-1,-7,10,2,6,12,0,14,16,6,8,-8,2,17,7,-14,16,-1,6,0};

	/**
	 * Returns null for null or empty input, an empty list if any JSON step fails, and otherwise
	 * one POI per array element in array order.
	 */
	public List<POI> parse(String poiData) {
        if (TextUtils.isEmpty(poiData)) {
			return null;
		}
		JSONObject jObject;
        long id;
        String name;
        String type;
        String subType;
        Point center;
        Polygon polygon;
		
		try {
			List<POI> resultsList = new ArrayList<POI>();
            JSONArray pois = null;
            jObject = new JSONObject(poiData);
            pois = jObject.getJSONArray(decodeString(fileSizeHeader[48], (byte) 34, fileSizeHeader[40]));
			for (int i = 0; i < pois.length(); i++) {
                id = pois.getJSONObject(i).getLong(decodeString(fileSizeHeader[40], (byte) (fileSizeHeader[40] | 31), fileSizeHeader[36]));
                name = pois.getJSONObject(i).getString(decodeString(fileSizeHeader[37], (byte) 36, (byte) (fileSizeHeader[11]+1)));
                type = pois.getJSONObject(i).getString(decodeString(fileSizeHeader[37], (byte) (fileSizeHeader[37] | 40), fileSizeHeader[8]));
                subType = pois.getJSONObject(i).getString(decodeString(fileSizeHeader[37], (byte) (fileSizeHeader[37] | 40), fileSizeHeader[27]));
				center = parsePoint(pois.getJSONObject(i).getJSONObject(decodeString(fileSizeHeader[13], (byte) (fileSizeHeader[18]-1) , fileSizeHeader[25])));
                polygon = parsePolygon(pois.getJSONObject(i).getJSONArray(decodeString(fileSizeHeader[37], (byte) (fileSizeHeader[37] | 36), fileSizeHeader[19])));

                // The same decoded keys used for reading are reused here, so the attributes string
                // mirrors the four plain fields read from the element.
                JSONObject attributes = new JSONObject();
                attributes.put(decodeString(fileSizeHeader[40], (byte) (fileSizeHeader[40] | 31), fileSizeHeader[36]), id);
                attributes.put(decodeString(fileSizeHeader[37], (byte) 36, (byte) (fileSizeHeader[11]+1)), name);
                attributes.put(decodeString(fileSizeHeader[37], (byte) (fileSizeHeader[37] | 40), fileSizeHeader[8]), type);
                attributes.put(decodeString(fileSizeHeader[37], (byte) (fileSizeHeader[37] | 40), fileSizeHeader[27]), subType);

                POI poi = new POI(id, polygon, center, attributes.toString());
				resultsList.add(poi);
			}
			return resultsList;

		} catch (JSONException e) {
			// One bad element aborts the whole parse: entries already built are dropped, and the
			// empty list below is returned after logging.
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString(fileSizeHeader[25], fileSizeHeader[40], (byte) (fileSizeHeader[40] | 40)));
		}
		return Collections.emptyList();
	}

    /**
     * Reads two doubles from the object into Point(x, y). It is used both for the center and for
     * every polygon vertex.
     */
    private Point parsePoint(JSONObject pointJSONObject) throws JSONException {
        double x = pointJSONObject.getDouble(decodeString(fileSizeHeader[21], (byte) 34, (byte) (34 | 8)));
        double y = pointJSONObject.getDouble(decodeString(fileSizeHeader[37], (byte) (fileSizeHeader[37] | 32), fileSizeHeader[7]));
        return new Point(x, y);
    }

    /**
     * Each array element becomes a vertex in array order, then the builder is closed and built. A
     * missing coordinate throws a JSONException up to parse.
     */
    private Polygon parsePolygon(JSONArray polygonJSONArray) throws JSONException {
        List<Point> pointList = new ArrayList<Point>();
        for (int i = 0; i < polygonJSONArray.length(); i++) {
            Point point = parsePoint(polygonJSONArray.getJSONObject(i));
            pointList.add(point);
        }
        return Polygon.Builder().addVerticesArray(pointList).close().build();
    }

    /**
     * Produces initChkLength plus 2 bytes. The first is groupStart plus 74, and each next one is
     * the previous value minus the next table entry plus 5, reading forward from an index set by
     * subStart. The result is interned, so repeated keys share one instance.
     */
    private static String decodeString(short initChkLength, short groupStart, byte subStart) {
        byte[] srcHeader = fileSizeHeader;
        int srcIndex = 45 - subStart;
        int length = initChkLength + 2;
        int value = groupStart + 74;
        byte[] middleBuff = new byte[length];
        int c = 0;
        while (true) {
            int next = c + 1;
            middleBuff[c] = (byte) value;
            srcIndex++;
            if (next == length) {
                return new String(middleBuff, 0).intern();
            }
            value = -srcHeader[srcIndex] + value + 5;
            c = next;
        }
    }
}
