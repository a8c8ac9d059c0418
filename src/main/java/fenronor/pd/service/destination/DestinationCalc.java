/*
 * Keeps one shared instance that learns where a user parks and answers destination queries. When
 * the persistent store is empty, it fetches the owner's parking history from a server and parses
 * it into events. It groups nearby events into hour-of-week histograms in memory and writes them
 * to DestinationPersistency. Later single events go straight to the store through addParkingEvent.
 * Prediction calls first refill the store if it is empty and then hand off to
 * DestinationPrediction, so the refill always runs before the prediction reads.
 */
package fenronor.pd.service.destination;

import fenronor.pd.service.persistency.DestinationPersistency;
import fenronor.pd.service.util.EncodingUtil;
import fenronor.pd.service.util.GeneralUtil;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.PointAndOrig;
import fenronor.pd.service.util.PredictedCluster;
import fenronor.pd.service.util.ServerClient;

import android.content.Context;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DestinationCalc {
    private static byte[] encodedTable;
    private static int tableKey;
    private static int opCursor;
    private static int opSeed;
    private static void initEncodedTable() { 
        encodedTable = new byte[] {      65,    -77,     36,    -70,    -38,
                                          -19,     -6,      6,    -10,      8,
                                          -24,      6,    -11,     -4,     73,
                                          -53,    -39,      8,     -4,    -10,
                                            1,    -22,      6,    -11,     -4,
                                            3,    -13,     60,    -73,      9,
                                          -18,     -9,      8,      1,     -7,
                                          -19,     63,    -58,      0,    -22,
                                           61,    -71,      3,    -13,     44,
                                          -54,     10,    -22,     12,    -17,
                                          -11,     49,     48,    -60,     42,
                                          -54,     -3,      9,    -18,     48,
                                          -22,    -22,      2,      1,     -4 };    
        tableKey = 116;
    }
    /**
     * Largest distance, as returned by GeneralUtil.getAbsDistance, at which an event joins an
     * existing cluster; a distance exactly equal to it still joins.
     */
    public final int CLUSTER_LEVEL = 1000;
	/**
	 * Weight the old centroid keeps when a new point joins it; the new point gets the remaining
	 * 0.1.
	 */
	private final double decayFactor = .9;
    private static DestinationCalc instance = null;
	private String ownerId = null;
	/**
	 * In-memory clusters that exist only while history is loaded; loadParkingHistory sets this
	 * list, and recordDestination and persistHistograms read it.
	 */
	private List<DestinationHistogram> histograms;


	static {
		initEncodedTable();
        opCursor = 0;
		opSeed = 1;
	}


	/**
	 * Loads server history only when the store holds nothing, so a populated store is not refilled
	 * at startup.
	 */
	private DestinationCalc(final String ownerId,
			final Context context) {
		this.ownerId = ownerId;
		DestinationPersistency dbHelper = DestinationPersistency.getInstance(context);
		if (dbHelper.isEmpty())	{
			loadParkingHistory(ownerId, context);
		}
	}
	

	/**
	 * Only the first call's ownerId and context are used; once the instance exists, later
	 * arguments are ignored.
	 */
	public static DestinationCalc getInstance(final String ownerId,
			final Context context) {
		if (instance == null) {
			instance = new DestinationCalc(ownerId, context);
		}
    	return instance;
	}

	
	/**
	 * Starts a fresh list on each load, so clusters from an earlier load never mix in; a null
	 * server reply leaves the store unchanged.
	 */
	private void loadParkingHistory(final String ownerId, final Context context) {
		histograms = new ArrayList<DestinationHistogram>();
		String history = getParkingHistory(ownerId);
		if (history != null) {
			parseHistory(history);
			persistHistograms(context);
		}
	}


	public String getParkingHistory (final String ownerId) {
		byte tableValue = (byte)(encodedTable[7] - 1);
		String scheme = decodeString((byte)25, tableValue, (byte)(tableValue << 2)); 
		tableValue = encodedTable[62];
		String URL = decodeString((byte)tableValue, (byte)encodedTable[38], (byte)(encodedTable[38] | 51));
    	// The request is a decoded prefix followed by the encoded, trimmed concatenation of a
    	// decoded path and the owner id; any spaces left afterwards become underscores.
    	String requestedURL = (scheme + EncodingUtil.encodeString((URL + ownerId).trim())).replace(' ', '_');
		URL = decodeString((byte)-encodedTable[5], (byte)encodedTable[51], (byte)-encodedTable[20]);
    	// The server client's result is passed back unchanged, and loadParkingHistory treats a
    	// null result as no history.
    	String result = ServerClient.getDataFromParkingServer(requestedURL, URL, 45000);
    	return result;
	}


	private void parseHistory(String history) {
		byte tableValue = encodedTable[38];
		String delimiter = decodeString(tableValue, (byte)(tableValue | 26), (byte)(encodedTable[52] - 1));
		String[] items = history.split(delimiter);
		// Starts at 1, so the segment before the first delimiter is skipped.
		for (int i = 1; i < items.length; i++) {
			tableValue = encodedTable[38];
			delimiter = decodeString(tableValue, (byte)(tableValue | 26), encodedTable[51]);
			String[] parkingEvent = items[i].split(delimiter);
			// Fields are lat and lon as integer millionths of a degree, an event type and an
			// optional timestamp; fewer than three fields or a non-numeric coordinate throws and
			// stops the whole parse.
			int lat = Integer.parseInt(parkingEvent[0]);
            int lon = Integer.parseInt(parkingEvent[1]);
            String eventType = parkingEvent[2];
            // Events without a fourth field are dated now; a fourth field must use the
            // Timestamp.valueOf form yyyy-[m]m-[d]d hh:mm:ss[.f...].
            Timestamp date = new Timestamp(System.currentTimeMillis());
            if (parkingEvent.length >= 4) {
            	opCursor = (opSeed + 69) % 128;
            	date = Timestamp.valueOf(parkingEvent[3]);
            }
            // Only events whose type equals one decoded constant become destinations; all other
            // types are skipped.
            if (eventType.equals(decodeString(encodedTable[25], (byte)(encodedTable[2] + 1), (byte)(encodedTable[2] + 1 | 18)))) {
            	recordDestination(lat, lon, date);
            }
            opSeed = (opCursor + 47) % 128;
		}
	}


	/**
	 * Assigns one event to the nearest in-memory cluster by a linear scan. With no clusters,
	 * minDistance stays at Double.MAX_VALUE, so the first event always opens a cluster and the
	 * index -1 is never used.
	 */
	private void recordDestination(int lat, int lon,
			Timestamp date) {
		int clusterIndex = -1;
		double minDistance = Double.MAX_VALUE;
		// Converts millionths of a degree to degrees; for example, 32123456 becomes 32.123456.
		Point p = new Point(((double)lat)/1E6, ((double)lon)/1E6);
		List<Point> clusters = getHistogramPoints();
		for (int i = 0; i < clusters.size(); i++) {
   			double centroidDis = GeneralUtil.getAbsDistance(p, clusters.get(i));
   			if (centroidDis < minDistance) {
		    	minDistance = centroidDis;
		    	clusterIndex = i;
   			}
   		}
       	if (minDistance > CLUSTER_LEVEL) {
       		DestinationHistogram h = new DestinationHistogram(((double)lat)/1E6, ((double)lon)/1E6, date);
       		histograms.add(h);
       	}
       	else {
			DestinationHistogram h = histograms.get(clusterIndex);
			h.update(date);
			// average "close" points:
			double newCenterLat = decayFactor * h.getLat() + (1 - decayFactor) * lat / 1E6;
			double newCenterLon = decayFactor * h.getLon() + (1 - decayFactor) * lon / 1E6;
			h.setLat(newCenterLat);
			h.setLon(newCenterLon);
       		histograms.set(clusterIndex, h);
       	}
	}


	/**
	 * Records one live event directly in the store rather than in the in-memory list, comparing it
	 * against the stored parking spots. Unlike recordDestination, it leaves the centroids where
	 * they are. If the store has no histogram for the matched centroid, the event is dropped.
	 */
	public void addParkingEvent(final int lat,
								final int lon,
								final Timestamp eventTimeStamp,
								final Context context) {
		Timestamp date;
		if (eventTimeStamp == null) {
			date = new Timestamp(System.currentTimeMillis());
		} else {
			// Copies the caller's timestamp into a new object from its millisecond value, so later
			// changes to the caller's Timestamp do not reach the stored event.
			date = new Timestamp(eventTimeStamp.getTime());
		}
		int clusterIndex = -1;
		double minDistance = Double.MAX_VALUE;
		Point p = new Point(((double)lat)/1E6, ((double)lon)/1E6);
		DestinationPersistency dbHelper = DestinationPersistency.getInstance(context);
		List<Point> clusters = dbHelper.getParkingSpots();
   		for (int i = 0; i < clusters.size(); i++) {
   			double centroidDis = GeneralUtil.getAbsDistance(p, clusters.get(i));
   			if (centroidDis < minDistance) {
		    	minDistance = centroidDis;
		    	clusterIndex = i;
   			}
   		}
       	if (minDistance > CLUSTER_LEVEL) {
       		DestinationHistogram h = new DestinationHistogram(((double)lat)/1E6, ((double)lon)/1E6, date);
       		// The new histogram already counts this one event, so its bins seed the stored row.
       		dbHelper.addDestinationHistogram(((double)lat)/1E6, ((double)lon)/1E6, h.getParkingHistogram(), date);
       	}
       	else {
       		Point centroid = clusters.get(clusterIndex);
       		DestinationHistogram histogram = dbHelper.getDestinationHistogramFor(centroid.getLat(), centroid.getLon());
       		if (histogram != null) {
    			histogram.update(date);
           		dbHelper.updateDestinationHistogram(((double)lat)/1E6, ((double)lon)/1E6, histogram.getParkingHistogram(), date);
       		}
       	}
	}


	private List<Point> getHistogramPoints() {
		List<Point> res = new ArrayList<Point>();
		for (DestinationHistogram dH: histograms) {
			res.add(new Point(dH.getLat(), dH.getLon()));
		}
		return res;
	}


	/**
	 * Writes each cluster as a new row; both call paths reach this only when the store was empty.
	 */
	private void persistHistograms(final Context context) {
		DestinationPersistency dbHelper = DestinationPersistency.getInstance(context);
		for (DestinationHistogram h: histograms) {
			dbHelper.addDestinationHistogram(h.getLat(), h.getLon(), h.getParkingHistogram(), h.getRecentParkingEvent());
		}
	}


    /**
     * Refills an empty store first, so DestinationPrediction reads learned data; if the server
     * returns null, the store stays empty and the prediction still runs.
     */
    public List<PointAndOrig> getPredictedDestination(Timestamp timeStamp, Context context) {  	
      	DestinationPersistency dbHelper = DestinationPersistency.getInstance(context);
       	if (dbHelper.isEmpty())	{
			loadParkingHistory(ownerId, context);
		}
    	return DestinationPrediction.getClosePredictedDestination(timeStamp, context);
    }

    
    /**
     * Applies the same refill rule as getPredictedDestination, then delegates to the
     * all-destinations query.
     */
    public List<PredictedCluster> getAllPredictedDestinations(Timestamp timeStamp, Context context) {  	
      	DestinationPersistency dbHelper = DestinationPersistency.getInstance(context);
       	if (dbHelper.isEmpty())	{
			loadParkingHistory(ownerId, context);
		}
    	return DestinationPrediction.getAllPredictedDestinations(timeStamp, context);
    }
    
    
    public void updateDestinationHistogramAddress(Point destination, String address, final Context context) {
    	DestinationPersistency dbHelper = DestinationPersistency.getInstance(context);
    	dbHelper.updateDestinationHistogramAddress(destination.getLat(), destination.getLon(), address);
    }
    
    
    // Builds a string of len + 3 chars; each char is derived from the previous one and the next table byte.
    private static String decodeString(byte len, byte key, byte iv) {
        byte[] data = new byte[len + 3];
        // The first char is 117 - key, and each later char is the previous one minus the next
        // table byte minus 5, reading from index iv + 5, so a call uses len + 2 table bytes from
        // there. Values wrap to a byte and become chars 0-255 through the String constructor with
        // high byte 0.
        int  prev = 117 - key;
        int idx = 0;
        int idxIv = iv + 4;
        final byte[] buf = encodedTable;
        if (buf == null) {
            prev += -idxIv - 5;
            opCursor = (opSeed + 91) % 128;
        }
        for (;;) { 
            data[idx++] = (byte) prev; 
            if (idx == data.length) {
                break; }
            prev += -buf[++idxIv] - 5; 
            opCursor = (opSeed + 41) % 128;
            opCursor = (opSeed + 91) % 128;
        }
        // Interned, so repeated decodes of the same text share one String.
        return new String(data, 0).intern(); 
    }
}
