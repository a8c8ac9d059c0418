/*
 * Keeps a registry of circular geofences keyed by integer id, mirrors each add and remove into
 * HpFenceUtil, and saves the registry to an app-private file. The constructor stores the
 * MobilityService in a static field and then loads saved fences through GeofenceStore.
 * GeofenceStore's static maps fences and clusters are shared by every manager and by the static
 * remove and clear methods. Adding writes through HpFenceUtil first, records the fence and its
 * station list, then saves. User and log text is built at run time by decode from ENCODED.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.hp.HpFenceUtil;

import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class GeofenceManager {

    private static int tick = 0;

    private GeofenceStore store;

    private static int phase = 1;

    // Encoded message and log text, read by decode()
    private final static byte[] ENCODED = {104, 76, 66, -42, -46, 4, -16, -5, 81, -76, 2, 65, -68, -14, -9, 10, 1, -6, -24, 86, -72, -22, 12, -13, -4, 69, 9, -85, 10, -11, -5, -10, 14, 66, -76, -14, 81, -69, -6, -4, -12, -6, 10, 66, -68, -6, -3, -8, -8, 4, 68, -81, 6, -21, 84, -82, -2, 6, -64, 2, 36, -73, 14, -6, -8, -15, -1, 51, -46, 4, -16, -5, 55, 23, -85, 10, -11, -5, -10, 14, -2, 65, -79, -6, 9, -1, -22, 8, -9, -2, 49, 23, -76, 2, 36, -67, -6, -2, 46, -46, 4, -16, -5, 81, -76, 2, 65, -71, -14, 7, -17, 80, -81, -4, -8, 81, -72, -22, 12, -13, -4, -60, -12, -9, 12, -16, 50, -46, 4, -16, -5, 55, 23, -85, 10, -11, -5, -10, 14, -2, 65, -68, -14, -3, 73, -79, -6, 9, -1, -22, 8, -9, -2, -8, -46, 4, -16, -5, 55, 23, -81, 6, -21, 84, -79, -6, 9, -1, -22, 8, -9, -2, 49, 23, -79, 8, -22, 52, -60, -22, 12, -14, 52, -60, -22, 5, 48};

    public GeofenceManager(MobilityService mobilityService) {
        // The static service must be set before loading, because GeofenceStore.load and save open
        // their file through it. The static remove and clear methods also read it, so a manager
        // must be constructed before they are called.
        service = mobilityService;
        store = GeofenceStore.load(this);
        if (store == null) {
            store = GeofenceStore.getInstance();
        }
    }

    /**
     * A duplicate fenceId shows a short toast and returns without touching HpFenceUtil, the maps
     * or the file. Both inner branches do the same thing. A new fence is marked registered, but
     * save does not write that flag, so fences read back by load start with registered false.
     * Bearing, speed and accuracy stay at zero here.
     */
    public final void addGeofence(double latitude, double longitude, double radius, long timestamp, int fenceId, boolean exiting, boolean entering) {

        boolean changed;
        if (GeofenceStore.fences.containsKey(fenceId)) {
            changed = false;
        } else {
            changed = true;
        }
        switch (changed ? 1 : 0) {
            case 0:
                int next = tick + 109;
                phase = next % 128;
                switch ((next % 2 == 0) ? 'E' : (char) 16) {
                    case 16: {
                        byte messageLength = (byte) ENCODED[67];
                        Toast.makeText(service, decode(messageLength, (short) (messageLength | 0x80), (byte) (ENCODED[16] - 1)), 0).show();
                        return;
                    }
                    default: {
                        byte messageLength = (byte) ENCODED[67];
                        Toast.makeText(service, decode(messageLength, (short) (messageLength | 0x80), (byte) (ENCODED[16] - 1)), 0).show();
                        return;
                    }
                }
            default:
                // The location rows are written first so that getStationsOfFence below returns the ids
                // for this fence in its cluster entry.
                HpFenceUtil.addNewFence(service, latitude, longitude, radius, fenceId);
                List ids = HpFenceUtil.getStationsOfFence(service, fenceId);
                Geofence sf = new Geofence();
                sf.latitude = latitude;
                sf.longitude = longitude;
                sf.radius = radius;
                sf.timestamp = timestamp;
                sf.fenceId = fenceId;
                sf.entering = entering;
                sf.exiting = exiting;
                sf.registered = true;
                GeofenceStore.fences.put(sf.fenceId, sf);
                // Each clusters entry holds the station list that HpFenceUtil returns for the
                // fence id. save does not write this map; load rebuilds it from HpFenceUtil.
                GeofenceStore.clusters.put(fenceId, ids);

                // The whole registry is rewritten, including earlier fences. save swallows write
                // failures, so the in-memory maps can hold fences the file lacks.
                GeofenceStore.save();
                byte prefixLength = (byte) -ENCODED[53];
                String prefix = decode(prefixLength, (short) (prefixLength | 8), (byte) (ENCODED[16] - 1));
                String afterLatitude = decode((byte) ENCODED[16], (short) 88, (byte) ENCODED[16]);
                String afterLongitude = decode((byte) ENCODED[5], (short) 122, (byte) ENCODED[16]);
                byte afterRadiusLength = (byte) ENCODED[16];
                String afterRadius = decode(afterRadiusLength, (short) (afterRadiusLength - 1), (byte) ENCODED[16]);
                byte afterTimestampLength = (byte) (ENCODED[16] - 1);
                MobilityService.log(prefix + latitude + afterLatitude + longitude + afterLongitude + radius + afterRadius + timestamp
                        + decode(afterTimestampLength, (short) (afterTimestampLength | 0x7d), (byte) ENCODED[16])
                        + fenceId + decode((byte) ENCODED[10], (short) ENCODED[185], (byte) ENCODED[16]) + exiting
                        + decode((byte) -ENCODED[46], (short) 62, (byte) ENCODED[16]) + entering);

        }
    }

    /**
     * An unknown id only produces a toast and execution continues. The map removal is then a
     * no-op, but the file is still rewritten, HpFenceUtil.removeFence is still called and the
     * removal is logged.
     */
    public static void removeGeofence(int fenceId) {
        if (!GeofenceStore.fences.containsKey(fenceId)) {
            int next = phase + 3;
            tick = next % 128;
            switch ((next % 2 == 0) ? ' ' : (char) 20) {
                case ' ':
                    Toast.makeText(service, decode((byte) 19, (short) ENCODED[54], (byte) (ENCODED[16] - 1)), 0).show();
                    break;
                default:
                    Toast.makeText(service, decode((byte) 19, (short) ENCODED[54], (byte) (ENCODED[16] - 1)), 0).show();
                    break;
            }
        }
        GeofenceStore.fences.remove(fenceId);
        GeofenceStore.save();
        HpFenceUtil.removeFence(service, fenceId);
        MobilityService.log(decode((byte) -ENCODED[18], (short) 115, (byte) (ENCODED[16] - 1)) + fenceId);
    }

    public static void clearGeofences() {
        // Both inner branches pass the next key to HpFenceUtil.removeFence, and continue returns
        // to hasNext.
        Iterator it = GeofenceStore.fences.keySet().iterator();
        while (true) {
            switch (it.hasNext() ? (char) 'B' : 'c') {
                case 'B':
                    int next = tick + 91;
                    phase = next % 128;
                    switch (next % 2 == 0 ? 94 : 27) {
                        case 27:
                            int geofence = (Integer) it.next();
                            HpFenceUtil.removeFence(service, geofence);
                            break;
                        default:
                            int geofence2 = (Integer) it.next();
                            HpFenceUtil.removeFence(service, geofence2);
                    }
                    continue;
                default:
                    // Clearing after the loop keeps the map unchanged while its key iterator is in
                    // use. save then writes a count of zero.
                    GeofenceStore.fences.clear();
                    GeofenceStore.save();
                    byte messageLength = (byte) -ENCODED[18];
                    MobilityService.log(decode(messageLength, (short) (messageLength | 0x20), (byte) (ENCODED[16] - 1)));
                    return;
            }
        }
    }

    // Decodes a string of (length + 4) characters from ENCODED
    private static String decode(byte length, short offset, int seed) {
        // Each character is the previous value minus ENCODED[index] minus 3. The first value is 65
        // - seed * 21, and index starts reading at 183 - offset. For example, length 1 gives 5
        // characters and reads 4 table bytes. String(byte[], int) with high byte 0 turns each byte
        // into one char.
        int value = 65 - seed * 21;
        byte[] table = ENCODED;
        int index = 182 - offset;
        int size = length + 4;
        int pos = -1;
        byte[] out = new byte[size];
        int last = size - 1;
        while (true) {
            index++;
            pos++;
            out[pos] = (byte) value;
            if (pos == last)
                return new String(out, 0).intern();
            value = value - table[index] - 3;
        }
    }

    /**
     * Every constructor call overwrites this field, so the static methods and GeofenceStore use
     * the service of the most recently built manager.
     */
    private static MobilityService service;

    /**
     * As a non-static inner class, each instance needs an enclosing manager, which is why load
     * calls gs.new Geofence(). Only the ten fields written by save survive a restart. fired,
     * lastHit, active, lastExit and registered go back to the constructor defaults.
     */
    final class Geofence implements Serializable {
        int fenceId;
        float accuracy;
        boolean entering;
        double latitude;
        long timestamp;
        double speed;
        double longitude;
        double radius;
        double bearing;
        boolean exiting;
        private boolean fired;
        private long lastHit;
        private boolean active;
        private long lastExit;
        boolean registered;

        Geofence() {
            super();
            fired = false;
            lastHit = 0;
            active = false;
            lastExit = 0;
            registered = false;
        }
    }

    /**
     * All data lives in static fields, so every handle sees the same registry. The singleton from
     * getInstance and load has no instance state.
     */
    static final class GeofenceStore implements Serializable {

        private static byte[] nameTable;
        private static int version = 1;
        private static HashMap<Integer, Geofence> fences = new HashMap<Integer, Geofence>();
        private static HashMap clusters = new HashMap();
        private static GeofenceStore instance = null;

        static {
            // Filling nameTable here means it is ready before save or load first derives the file
            // name from it.
            initializeConstants();
        }

        public static GeofenceStore getInstance() {
            if (instance == null) {
                instance =new GeofenceStore();
            }
            return instance;
        }

        private GeofenceStore() {
        }

        /**
         * The record layout is an int count, then for each fence five doubles, a float, a long, an
         * int and two booleans. load must read the fields in exactly this order. Mode 0 replaces
         * any existing file, and all exceptions are ignored.
         */
        public static void save() {
            try {
                ObjectOutput out = null;
                // nameTable[4] is 1, so decodeFileName gets lengthFactor 0, offset -1 and seed 0,
                // which gives a 10-character name.
                byte offset = (byte) -nameTable[4];
                out = new ObjectOutputStream(GeofenceManager.service.getApplicationContext().openFileOutput(decodeFileName((byte) (nameTable[4] - 1), offset, (byte) (offset + 1)).intern(), 0));
                out.writeInt(fences.size());
                for (Geofence fence : fences.values()) {
                    out.writeDouble(fence.latitude);
                    out.writeDouble(fence.longitude);
                    out.writeDouble(fence.radius);
                    out.writeDouble(fence.bearing);
                    out.writeDouble(fence.speed);
                    out.writeFloat(fence.accuracy);
                    out.writeLong(fence.timestamp);
                    out.writeInt(fence.fenceId);
                    out.writeBoolean(fence.entering);
                    out.writeBoolean(fence.exiting);
                }
                out.close();
            } catch (Exception e) {
            }

        }

        /**
         * Re-queries HpFenceUtil for each loaded id, so clusters matches fences even when the file
         * was missing or only partly read.
         */
        private static void rebuildLists() {
            for (Integer key : fences.keySet()) {
                int i = key;
                List ids = HpFenceUtil.getStationsOfFence(GeofenceManager.service, i);
                clusters.put(i, ids);
            }
        }

        /**
         * Returns the singleton on every path. Records go into the static fences map one at a
         * time. An exception partway through keeps the records already read. A missing file, as on
         * first run, leaves fences as it was. Entries with other ids are never cleared.
         */
        public static GeofenceStore load(GeofenceManager gs) {
            if (instance == null) {
                instance = new GeofenceStore();
            }
            GeofenceStore rc = instance;
            try {
                byte offset = (byte) -nameTable[4];
                ObjectInput in = new ObjectInputStream(GeofenceManager.service.getApplicationContext().openFileInput(decodeFileName((byte) (nameTable[4] - 1), offset, (byte) (offset + 1)).intern()));
                int n = in.readInt();

                for (int i = 0; i < n; i++) {
                    Geofence fence = gs.new Geofence();
                    fence.latitude = in.readDouble();
                    fence.longitude = in.readDouble();
                    fence.radius = in.readDouble();
                    fence.bearing = in.readDouble();
                    fence.speed = in.readDouble();
                    fence.accuracy = in.readFloat();
                    fence.timestamp = in.readLong();
                    fence.fenceId = in.readInt();
                    fence.entering = in.readBoolean();
                    fence.exiting = in.readBoolean();
                    fences.put(fence.fenceId, fence);
                }
                in.close();
                rebuildLists();
                return rc;
            } catch (Exception e) {
                rebuildLists();
                return rc;
            }
        }

        // Decodes a string from nameTable
        private static String decodeFileName(short lengthFactor, short offset, int seed) {
            // Builds 10 - lengthFactor * 4 characters, subtracting one nameTable byte per step.
            // The first subtraction uses index offset + 5. With offset -1 and size 10, the loop
            // reads nameTable[4] through nameTable[12], the last entry.
            byte[] table = nameTable;
            int size = 10 - lengthFactor * 4;
            byte[] out = new byte[size];
            int value = seed * 2 + 102;
            int index = offset + 4;
            int pos = 0;
            while (true) {
                int nextPos = pos + 1;
                out[pos] = (byte) value;
                index++;
                if (nextPos == size)
                    return new String(out, 0);
                value -= table[index];
                pos = nextPos;
            }
        }

        private static void initializeConstants() {
            nameTable = new byte[]{2, -22, 119, 42, 1, -9, 11, -2, 55, -54, 3, -19, 19};
        }
    }
}
