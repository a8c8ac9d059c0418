/*
 * Records which station strings are reported in each hour, groups stations seen together into
 * clusters, and picks the cluster scoring highest in hours 0–5 and the one scoring highest in
 * hours 11–15. reportStationsPerHour is the entry point: it rewrites each station string, counts
 * it for the hour through HomeOfficePersistency, and merges the list into the first overlapping
 * stored cluster or adds a new one. It then scores the clusters with pickBestClusters. A timestamp
 * kept in SharedPreferences limits pruning of station data to once per staleAfterMillis.
 * Preference names, keys, log text and the replaceAll pattern are all rebuilt at runtime by
 * decryptString from encodedTable.
 */
package fenronor.pd.service.util;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.persistency.HomeOfficePersistency;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clustering 2 stations which are regularly spotted during each work hour.
 */
public class HomeOfficeClustering {
    /**
     * Read by decryptString as a run of differences, and also indexed directly to build
     * decryptString arguments; filled by initEncodedTable in the static block.
     */
    private static byte [] encodedTable;
    private static int seed;
    /**
     * 604800000 ms is 7 × 24 × 3600 × 1000, so pruning runs at most once a week.
     */
    private static long staleAfterMillis;

    static {
        // Must run before any other use of the class, since every decryptString call reads
        // encodedTable and the preference key reads seed.
        initEncodedTable();
        staleAfterMillis = 604800000L;
    }

    /**
     * Updates the data used for clustering and clusters it.
     * @param hour the local_hour of the last station report
     */
    public static List<Cluster> reportStationsPerHour( Context context, List<String> wifis, int hour, Location location ) {

        byte prefsKey = (byte) (encodedTable[7] - 1);
        SharedPreferences prefs = context.getSharedPreferences( decryptString( prefsKey, prefsKey, (byte) (prefsKey << 2) ), Context.MODE_PRIVATE );
        long now = System.currentTimeMillis();
        // Defaults to the current time when the key is absent, so the difference tested below is
        // then zero and no prune runs on that call.
        long lastReportMillis = prefs.getLong( decryptString( (byte) ( HomeOfficeClustering.seed & 0xbe ), (byte) (encodedTable[22] - 1), (byte) 76 ), now );
        HomeOfficePersistency persistency = HomeOfficePersistency.getInstance( context );

        if ( ( MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT ) > 0 ) {
            Log.i( decryptString( (byte) encodedTable[5], (byte) encodedTable[48], (byte) 40 ), decryptString( (byte) encodedTable[23], (byte) encodedTable[33], (byte) encodedTable[62] ) + hour );
        }

        // Each string is rewritten with replaceAll and stored back into the caller's list before
        // it is counted. Cluster matching and station counts therefore both see the same rewritten
        // form.
        for ( int i = 0; i < wifis.size(); i++ ) {
            String wifi = wifis.get( i ).replaceAll( decryptString( (byte) 49, encodedTable[23], encodedTable[23] ),
                    decryptString( (byte) 49, encodedTable[23], (byte) ( encodedTable[23] | 0x3f ) ) );
            wifis.set( i, wifi );
            persistency.addOrUpdateStation( wifi, hour );
        }

        // Clusters are loaded before the merge, so a new cluster added by updateOrAddCluster is
        // not in allClusters. Stations merged into a loaded cluster's list are.
        List<Cluster> allClusters = persistency.getClusters();
        updateOrAddCluster( persistency, allClusters, wifis, location );
        // Maps each station to hour → value; pickBestClusters sums these values as scores.
        Map<String, Map<Integer, Integer>> relevantStations = persistency.getStationsData();

        if ( ( MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT ) > 0 ) {
            Iterator < String > dataIterator = relevantStations.keySet().iterator();
            while ( dataIterator.hasNext() ) {
                String wifi = dataIterator.next();
                Map<Integer, Integer> wifiValues = relevantStations.get( wifi );
                Iterator < Integer > hoursIterator = wifiValues.keySet().iterator();
                while ( hoursIterator.hasNext() ) {
                    int hour2 = hoursIterator.next();
                    Log.i( decryptString( (byte) encodedTable[5], (byte) encodedTable[48], (byte) 40 ),
                            decryptString( (byte) 49, (byte) encodedTable[15], (byte) -encodedTable[11] ) + wifi
                            + decryptString( (byte) 49, (byte) encodedTable[23], (byte) encodedTable[30] ) + hour2
                            + decryptString( (byte) 49, (byte) encodedTable[23], (byte) encodedTable[30] )
                            + wifiValues.get( Integer.valueOf( hour2 ) ) );
                }
            }
        }

        // Scoring runs before the prune below, so pruning changes only stored data, not this
        // result.
        List<Cluster> relevantClusters = pickBestClusters( relevantStations, allClusters );
        if ( now - lastReportMillis > HomeOfficeClustering.staleAfterMillis ) {
            // Only here is the timestamp rewritten, so the next prune waits another full
            // staleAfterMillis.
            persistency.removeIrrelevantStations( relevantStations );
            prefs.edit().putLong( decryptString( (byte) ( HomeOfficeClustering.seed & 0xbe ), (byte) (encodedTable[22] - 1), (byte) 76 ), now ).commit();
        }

        return relevantClusters;
    }

    /**
     * Stops at the first cluster that overlaps. Example: cluster [A,B] and report [B,C,D] share B,
     * so A is appended to the report list, giving [B,C,D,A]. Its size 4 exceeds 2, so the cluster
     * is saved with that list. A report [B] against cluster [A,B,C] overlaps without any change.
     * Because its size is not larger, nothing is saved. A new cluster is added only when no stored
     * cluster overlaps.
     */
    private static void updateOrAddCluster( HomeOfficePersistency persistency, List<Cluster> allClusters, List<String> stationsList, Location location ) {
        // if there is an overlap go through the stations and update the matching cluster.
        // if no overlap create a new cluster.

        boolean result = false;
        for ( int i = 0; i < allClusters.size() && !result; i++ ) {
            Cluster curCluster = allClusters.get( i );
            boolean merged = mergeIfOverlapping( curCluster.getStations(), stationsList );

            if ( merged ) {
                result = true;
                if ( stationsList.size() > curCluster.getStations().size() ) {
                    persistency.updateCluster(curCluster.getClusterID(), stationsList);
                }

                // A latitude or longitude of exactly 0 is treated as no fix, so the stored
                // location is left unchanged.
                if ( location != null && location.getLatitude() != 0 && ( location.getLongitude() != 0 ) ) {
                    persistency.updateClusterLocation(curCluster.getClusterID(), location);
                }
            }
        }

        if ( !result ) {
            persistency.addCluster(stationsList, location);
        }
    }

    /**
     * The swap leaves l1 as the shorter list, or the first one on equal sizes. Only the longer
     * list can grow. Overlap is true when every shorter element is in the longer list, including
     * when the shorter list is empty. It is also true when at least one element is shared, and
     * then the unshared ones are appended to the longer list. Example: shorter [A,X] and longer
     * [A,B] give [A,B,X].
     */
    private static boolean mergeIfOverlapping( List<String> l1, List<String> l2 ) {
        // make l1 be the shorter list
        List<String> shorter, longer;

        if ( l1.size() > l2.size() ) {
            List<String> temp = l1;
            l1 = l2;
            l2 = temp;
        }

        shorter = l1;
        longer = l2;

        // check overlap
        List<String> disjoint = new ArrayList<>();
        int intersections = 0;

        int count = 0;
        int shortLength = shorter.size();

        for ( int i = 0; i < shortLength; i++ ) {
            if ( !longer.contains( shorter.get( i ) ) ) {
                disjoint.add( shorter.get( i ) );
                count++;
            } else {
                intersections++;
            }
        }

        // Returns false only when the shorter list is non-empty and shares no element with the
        // longer one.
        boolean overrlap = false;
        if ( count == 0 ) {
            overrlap = true;
        }
        else if ( intersections >= 1 ) {
            longer.addAll( disjoint);
            overrlap = true;
        }

        return overrlap;
    }

    /**
     * Returns exactly two entries: the early winner, then the late winner. Both may be the same
     * cluster, and either is null when no cluster scores above 0. Example: stations A {2:3, 12:1}
     * and B {4:2} give early 5 and late 1. Ties keep whichever cluster the HashMap iterates first.
     */
    private static List < Cluster > pickBestClusters ( Map < String, Map < Integer, Integer > > relevantStations, List < Cluster > allClusters) {
// associate each cluster with his number of early hours and number of late hours
        Map < Cluster, Integer > earlyClusterMap = new HashMap < Cluster, Integer > ();
        Map < Cluster, Integer > lateClusterMap = new HashMap < Cluster, Integer > ();
        List < Cluster > bestClusters = new ArrayList < Cluster > ();

        for (int i = 0; i < allClusters.size(); i++) {
            Cluster cluster = allClusters.get(i);
            List <String> stationsInCluster = cluster.getStations();

            int earlyHours = 0;
            int lateHours = 0;

            for (int j = 0; j < stationsInCluster.size(); j++) {
                Map<Integer, Integer> stationMap = relevantStations.get(stationsInCluster.get(j));
                // Stations absent from the data add nothing. A cluster with none present never
                // enters either map.
                if (stationMap == null) {
                    continue;
                }

                for (int k = 0; k < 6; k++) {
                    Integer hour = stationMap.get(k);
                    if (hour != null) {
                        earlyHours += hour;
                    }
                }

                // Stored after each station with the running total, so the final entry holds the
                // sum over all of the cluster's stations.
                earlyClusterMap.put(cluster, earlyHours);
                for (int k = 11; k < 16; k++) {
                    Integer hour = stationMap.get(k);
                    if (hour != null) {
                        lateHours += hour;
                    }
                }
                lateClusterMap.put(cluster, lateHours);
            }
        }

        int max = 0;
        Cluster earlyCluster = null;
        for (Map.Entry < Cluster, Integer > entry: earlyClusterMap.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
                earlyCluster = entry.getKey();
            }
        }

        bestClusters.add (earlyCluster);

        max = 0;
        Cluster lateCluster = null;
        for (Map.Entry < Cluster, Integer > entry: lateClusterMap.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
                lateCluster = entry.getKey();
            }
        }

        bestClusters.add (lateCluster);

        return bestClusters;
    }

    // each next character is the previous one minus the next table entry
    private static String decryptString( short _byteCount, short _seed, byte _step ) {
        // Builds _seed + 1 bytes, starting at _step + 32 and reading table entries from index 53 −
        // _byteCount. The result is interned.
        int value = _step + 32;
        int cachedOffset = 53 - _byteCount;
        byte[] stringBytes = new byte[ _seed + 1 ];

        int numDecoded = 0;
        while ( true ) {
            stringBytes[ numDecoded ] = (byte) value;
            if ( numDecoded == stringBytes.length - 1 ) {
                // The hibyte-0 constructor turns each byte into a char from 0 to 255, treating the
                // byte as unsigned.
                return new String( stringBytes, 0 ).intern();
            }
            value -= encodedTable[ cachedOffset++ ];
            numDecoded++;
        }
    }

    private static void initEncodedTable(){
        encodedTable=new byte[]{(byte)0x36,(byte)0xd0,(byte)0xda,(byte)0x4a,(byte)0xff,(byte)0x13,(byte)0xed,(byte)0x0b,(byte)0xfa,(byte)0x01,(byte)0x4e,(byte)0xad,(byte)0x10,(byte)0xf4,(byte)0xfd,(byte)0x0d,(byte)0x45,(byte)0x0b,(byte)0xee,(byte)0xff,(byte)0x15,(byte)0xe8,(byte)0x12,(byte)0x00,(byte)0xfa,(byte)0xff,(byte)0xf3,(byte)0x1a,(byte)0xea,(byte)0x05,(byte)0x0c,(byte)0x03,(byte)0xed,(byte)0x0f,(byte)0xd9,(byte)0x02,(byte)0x08,(byte)0x16,(byte)0xe9,(byte)0x00,(byte)0xfd,(byte)0x06,(byte)0xfe,(byte)0xf9,(byte)0x02,(byte)0x08,(byte)0xe6,(byte)0x10,(byte)0x09,(byte)0x00,(byte)0xfd,(byte)0x06,(byte)0xfe,(byte)0x0d,(byte)0xf5,(byte)0x01,(byte)0xfd,(byte)0xfe,(byte)0x54,(byte)0xba,(byte)0xf7,(byte)0xfd,(byte)0x52,(byte)0xb8,(byte)0xf9,(byte)0xfa,(byte)0x03,(byte)0x52};
        seed=101;
    }
}
