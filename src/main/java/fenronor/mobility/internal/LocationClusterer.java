package fenronor.mobility.internal;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LocationClusterer {
    static byte[] stringData = null;
    static int flagA = 0;
    static int flagB = 1;
    static long CLUSTER_TTL_MS = 604800000L;
    ScanCache database;
    MobilityPrefs store;
    private EmptyHolder settings;

    static {
        initStringData();
    }

    public LocationClusterer(ScanCache scanCache, MobilityPrefs mobilityPrefs, EmptyHolder emptyDataProvider) {
        this.database = scanCache;
        this.store = mobilityPrefs;
        this.settings = emptyDataProvider;
    }

    static void updateClusters(ScanCache scanCache, ArrayList clusters, ArrayList scan, Location location) {
        boolean matched = false;
        for (int clusterIndex = 0; clusterIndex < clusters.size() && !matched; clusterIndex++) {
            LocationCluster locationCluster = (LocationCluster) clusters.get(clusterIndex);
            List larger = locationCluster.members;
            List smaller;
            if (larger.size() > scan.size()) {
                smaller = scan;
            } else {
                smaller = larger;
                larger = scan;
            }
            int missing = 0;
            int shared = 0;
            List missingItems = new ArrayList<>();
            for (int i = 0; i < smaller.size(); i++) {
                if (!larger.contains(smaller.get(i))) {
                    missing++;
                    missingItems.add(smaller.get(i));
                } else {
                    shared++;
                }
            }
            // A scan matches a cluster when it is contained in it or shares at least one entry with it.
            boolean overlaps;
            if (missing == 0) {
                overlaps = true;
            } else if (shared > 0) {
                larger.addAll(missingItems);
                overlaps = true;
            } else {
                overlaps = false;
            }
            if (overlaps) {
                matched = true;
                if (scan.size() > locationCluster.members.size()) {
                    scanCache.updateScan(locationCluster.id, scan);
                }
                if (location != null && location.getLatitude() != 0.0 && location.getLongitude() != 0.0) {
                    int clusterId = locationCluster.id;
                    scanCache.helper.getWritableDatabase();
                    LocationCluster record = scanCache.getRecord(clusterId);
                    double count = record.label;
                    if (count != 0.0) {
                        // Running average of the position, weight capped at 50 samples.
                        double latitude = 1.0 / (1.0 + count) * location.getLatitude() + count / (1.0 + count) * record.meanX;
                        double longitude = 1.0 / (1.0 + count) * location.getLongitude() + count / (1.0 + count) * record.meanY;
                        record.meanX = latitude;
                        record.meanY = longitude;
                        record.label = Math.min((int) (count + 1.0), 50);
                    } else {
                        record.meanX = location.getLatitude();
                        record.meanY = location.getLongitude();
                        record.label = 1;
                    }
                    SQLiteDatabase writableDatabase = scanCache.helper.getWritableDatabase();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(ScanCache.decode((short) 566, (short) ScanCache.stringTable[96], (byte) (ScanCache.stringTable[21] - 1)),
                            Double.valueOf(record.meanX));
                    contentValues.put(ScanCache.decode((short) (ScanCache.decodeSeed | 0x155), (short) ScanCache.stringTable[96], (byte) (ScanCache.stringTable[21] - 1)),
                            Double.valueOf(record.meanY));
                    contentValues.put(ScanCache.decode((short) 473, (short) ScanCache.stringTable[96], (byte) ((short) ScanCache.stringTable[96] | 0x25)),
                            Integer.valueOf(record.label));
                    writableDatabase.update(ScanCache.decode((short) 499, (short) ScanCache.stringTable[27], (byte) ScanCache.stringTable[59]), contentValues,
                            ScanCache.decode((short) 545, (short) ScanCache.stringTable[96], (byte) ScanCache.stringTable[4]) + record.id, null);
                }
            }
        }
        if (!matched) {
            scanCache.insertScan(scan, location);
        }
    }

    static ArrayList pickTopClusters(HashMap usage, ArrayList clusters) {
        // Per cluster, sums the counts stored under keys 0-5 and under keys 11-15.
        Map earlyTotals = new HashMap<>();
        Map middayTotals = new HashMap<>();
        ArrayList result = new ArrayList<>();
        for (int i = 0; i < clusters.size(); i++) {
            LocationCluster locationCluster = (LocationCluster) clusters.get(i);
            List members = locationCluster.members;
            int middaySum = 0;
            int earlySum = 0;
            for (int j = 0; j < members.size(); j++) {
                Map counts = (Map) usage.get(members.get(j));
                if (counts != null) {
                    for (int k = 0; k < 6; k++) {
                        Integer num = (Integer) counts.get(k);
                        earlySum = num != null ? num.intValue() + earlySum : earlySum;
                    }
                    earlyTotals.put(locationCluster, earlySum);
                    for (int k = 11; k < 16; k++) {
                        Integer num = (Integer) counts.get(k);
                        middaySum = num != null ? num.intValue() + middaySum : middaySum;
                    }
                    middayTotals.put(locationCluster, middaySum);
                }
            }
        }
        int bestEarly = 0;
        LocationCluster earlyCluster = null;
        for (Map.Entry entry : (Set<Map.Entry>) earlyTotals.entrySet()) {
            if (((Integer) entry.getValue()).intValue() > bestEarly) {
                bestEarly = (Integer) entry.getValue();
                earlyCluster = (LocationCluster) entry.getKey();
            }
        }
        result.add(earlyCluster);
        int bestMidday = 0;
        LocationCluster middayCluster = null;
        for (Map.Entry entry : (Set<Map.Entry>) middayTotals.entrySet()) {
            if (((Integer) entry.getValue()).intValue() > bestMidday) {
                bestMidday = (Integer) entry.getValue();
                middayCluster = (LocationCluster) entry.getKey();
            }
        }
        result.add(middayCluster);
        return result;
    }

    private static void initStringData() {
        stringData = new byte[]{80, 26, 111, -15, -1, 19, -19, 11, -6, 1, 78, -83, 16, -12, -3, 13, 69, -39, 2, 8, 22, -23, 0,
                -3, 6, -2, 13, -11, 1, -3, -2, 84, -70, -9, -3, 82, -72, -7, -6, 3, 82};
    }

    static String decryptString(short tableOffset, byte firstChar, short lastIndex) {
        byte[] table = stringData;
        int length = lastIndex + 1;
        byte[] chars = new byte[length];
        int value = firstChar + 32;
        int position = tableOffset + 4;
        int count = 0;
        while (true) {
            int next = count + 1;
            chars[count] = (byte) value;
            if (next == length) {
                return new String(chars, 0).intern();
            }
            value -= table[position];
            position++;
            count = next;
        }
    }
}
