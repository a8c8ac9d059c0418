/*
 * Keeps a set of circular location alerts, saves them to an app-private file, and checks each
 * location fix against every alert to see whether the device has entered or left that alert's
 * circle. When it has, the class broadcasts an Intent and sends a log line through
 * MobilityService. The constructor stores the Context in a static field and loads saved alerts
 * into a static map held by AlertStore. newAlert, removeAlert and removeAll change that map and
 * rewrite the whole file. run is called once per fix: it updates each alert's inside/exited state,
 * saves when a state changed, and sets needNetwork when a boundary may be reached soon.
 */
package fenronor.pd.service;

import fenronor.pd.service.util.Point;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class LocationAlert {

    /**
     * Set by the constructor and read by the static save and load, so no store operation works
     * before a LocationAlert exists. A later instance replaces the Context for every caller.
     */
    private static Context context = null;

    /**
     * Read by decodeString as a table of running offsets. Several calls also take their arguments
     * from entries of this table, so editing one entry can change more than one string.
     */
    private static final byte[] encodedBytes = {25, -51, 59, -8, 5, 3, 21, 0, -14, 5, 25, 46, -4, 16, 5, -55, -23, 72, 22, -12,
            14, -81, 68, 14, -4, 16, 5, -81, 76, -2, -36, 14, -4, 16, 5, -37, 38, 2, -4, 5, 14, 4, -14, 4, -2, 12, 9,
            -12, 16, 6, 2, -4, 5, 14, 4, -14, 4, 60, 12, 9, -12, 16, -50, 14, -4, 16, 5, -31, 18, 6, 8, 15, 1, 46, -4,
            16, 5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 68, 14, 3, -73, 79, 6, -9, 1, 22, -8, 9, 2, 8, 16, -10, 9,
            11, -5, -54, 69, -9, -51, 72, -11, 16, 7, -10, -3, 5, -52, 62, 8, 9, -12, 12, 9, -67, 33, 6, -9, 1, 22, -8,
            9, 2, 20, -27, 14, -4, 16, 5, 46, -4, 16, 5, -55, -23, 81, -6, 21, -84, 79, 6, -9, 1, 22, -8, 9, 2, -49,
            -23, 79, -8, 22, -52, 22, -12, 14, 67, -8, 22, -52, 46, -4, 16, 5, -81, 76, -2, -65, 68, 14, 9, -10, -1, 6,
            24, -86, 72, 22, -12, 13, 4, -69, -9, 85, -10, 11, 5, 10, -14, -66, 76, 14, -81, 69, 6, 4, 12, 6, -10, -66,
            68, 6, 3, 8, 8, -4, -68, 81, -6, 21, -84, 82, 2, -6, 64, -2, -36, -8, 22, -8, 14, 4, -14, 4, 46, -4, 16, 5,
            -55, -23, 72, 12, 9, -12, 16, -79, 68, 14, -4, 16, 5, -81, 76, -2, -36, 73, -14, 6, 8, 15, 1, -51, 46, -4,
            16, 5, -55, -23, 85, -10, 11, 5, 10, -14, 2, -65, 79, 6, -9, 1, 22, -8, 9, 2, -49, -23, 76, -2, -36, 67, 6,
            2, -46, 46, -4, 16, 5, -81, 76, -2, -65, 71, 14, -7, 17, -80, 81, 4, 8, -81, 72, 22, -12, 13, 4, 14, -4, 16,
            5, -37, 24, 22, -8, 14, 4, -14, 4, 60, 22, -12, 14, -52, 60, 22, -5, -48, 56, 5, 3, 21, 0, -14, 5, 25, -57};
    private static int decodeKey = 0x87;

    // Counters stepped throughout the class; no result depends on them.
    private static int slot = 0;
    private static int cursor = 1;

    
    /**
     * One circular alert. It is an inner (non-static) class, so each instance needs an enclosing
     * LocationAlert; that is why load creates alerts with lr.new Alert(). Only the fields from
     * latitude to notifyOnRepeat are written to the file, so inside, exited and active are false
     * again after a reload.
     */
    class Alert implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Centre of the circle.
         */
        double latitude;
        double longitude;
        /**
         * Holds the circle radius: newAlert stores its accuracy argument here, and run subtracts
         * it from the distance to the centre.
         */
        long startTime;
        /**
         * Position of the most recent fix found inside the circle, copied there by run;
         * indistance2 is measured from it.
         */
        double targetLatitude;
        double targetLongitude;
        /**
         * Accuracy of that same inside fix, not the alert's radius.
         */
        float accuracy;
        long endTime;
        long alertId;

        boolean notifyOnExit;
        boolean notifyOnEnter;
        boolean notifyOnRepeat;

        /**
         * inside becomes true after a fix falls inside the circle, and exited becomes true after
         * one falls outside. Both start false, and run sets them to opposite values whenever it
         * updates them.
         */
        boolean inside = false;
        long enterTime = 0;
        boolean exited = false;
        long exitTime = 0;
        /**
         * True from newAlert until the alert's first pass in run. This lets the first fix fire a
         * notification without an earlier state change.
         */
        boolean active = false;
    }

    private static class AlertStore implements Serializable {

        private static int nameKey;
        private static byte[] nameBytes = null;

        private static final long serialVersionUID = 1L;

        private static int storeSlot;
        private static int storeCursor;

        /**
         * Static, so every LocationAlert shares one map keyed by alertId. load adds to it without
         * clearing: loading twice keeps the earlier entries and overwrites entries with the same
         * id.
         */
        private static HashMap<Long, Alert> alerts;

        static AlertStore instance;

        static {
            initNameBytes();
            storeSlot = 0;
            storeCursor = 1;
            alerts = new HashMap<Long, Alert>();
            instance = null;
        }

        /**
         * Created lazily; the instance itself carries no data because every field is static.
         */
        public static AlertStore getInstance() {
            if (instance == null) {
                instance = new AlertStore();
            }
            return instance;
        }

        /**
         * Rewrites the whole file as an int count followed by each alert's fields in a fixed
         * order, which load must read back in exactly the same order and types. Any exception,
         * including a null context, is swallowed, so a failed write gives no sign.
         */
        public static void save(AlertStore store) {
            try {
                // The seed, size and offset passed to decodeFileName all come from one nameBytes
                // entry plus one. Changing that entry changes the file name, and earlier saves are
                // then no longer read.
                byte b = (byte) (nameBytes[5] + 1);
                ObjectOutput output = new ObjectOutputStream(
                        context.getApplicationContext().openFileOutput(
                                decodeFileName(b, b, b).intern(),
                                Context.MODE_PRIVATE));
                // The count goes first so that load knows how many records follow.
                output.writeInt(alerts.size());
                Iterator<LocationAlert.Alert> itr = alerts.values().iterator();
                while (itr.hasNext()) {
                    storeCursor = (storeSlot + 57) % 128;
                    Alert a = itr.next();
                    output.writeDouble(a.latitude);
                    output.writeDouble(a.longitude);
                    output.writeLong(a.startTime);
                    output.writeDouble(a.targetLatitude);
                    output.writeDouble(a.targetLongitude);
                    output.writeFloat(a.accuracy);
                    output.writeLong(a.endTime);
                    output.writeLong(a.alertId);

                    output.writeBoolean(a.notifyOnExit);
                    output.writeBoolean(a.notifyOnEnter);
                    output.writeBoolean(a.notifyOnRepeat);
                    storeSlot = (storeCursor + 51) % 128;
                }
                output.close();
            } catch (Exception e) {
            }
        }

        /**
         * Reads the count, then that many records, and puts each into the shared map. A missing
         * file or a truncated record throws and is swallowed, but records read before the failure
         * stay in the map. Returns the singleton whether or not reading succeeded.
         */
        public static AlertStore load(LocationAlert lr) {
            AlertStore res = AlertStore.getInstance();
            try {
                byte b = (byte) (nameBytes[5] + 1);
                ObjectInput input = new ObjectInputStream(
                        context.getApplicationContext().openFileInput(
                                decodeFileName(b, b, b).intern()));
                int naps = input.readInt();
                storeSlot = (storeCursor + 117) % 128;
                for (int i = 0; i < naps; i++) {
                    if (i > 0 || storeSlot % 2 == 0) {
                        storeCursor = (storeSlot + 61) % 128;
                    }
                    // Needs the enclosing LocationAlert because Alert is an inner class.
                    Alert a = lr.new Alert();
                    a.latitude = input.readDouble();
                    a.longitude = input.readDouble();
                    a.startTime = input.readLong();
                    a.targetLatitude = input.readDouble();
                    a.targetLongitude = input.readDouble();
                    a.accuracy = input.readFloat();
                    a.endTime = input.readLong();
                    a.alertId = input.readLong();

                    a.notifyOnExit = input.readBoolean();
                    a.notifyOnEnter = input.readBoolean();
                    a.notifyOnRepeat = input.readBoolean();

                    // If the file holds the same id twice, the later record wins.
                    alerts.put(a.alertId, a);
                    storeSlot = (storeCursor + 103) % 128;
                }
                input.close();
                storeSlot = (storeCursor + 99) % 128;
            } catch (Exception e) {
            }
            return res;
        }

        // Rebuilds the storage file name from the offsets in nameBytes.
        private static String decodeFileName(byte seed, short size, short offset) {
            // The output is size*2 + 10 bytes long. Its first byte is 97 - 3*seed, and each later
            // byte is the previous one minus the next nameBytes entry minus 8, reading from index
            // 4 - 3*offset. Example with arbitrary inputs seed 1, size 0, offset 1: length 10,
            // first byte 94, reading starts at index 1. nameBytes must hold length - 1 entries
            // from that index onward.
            int value = 97 - seed * 3;
            int index = 4 - offset * 3;
            int length = size * 2 + 10;
            byte[] data = nameBytes;
            byte[] result = new byte[length];
            int last = length - 1;
            int n = 0;
            if (data == null) {
                storeCursor = (storeSlot + 43) % 128;
                value = -index + last - 8;
                index = index + 1;
            }
            while (true) {
                result[n] = (byte) value;
                if (n == last) {
                    // new String(bytes, 0) builds each char from one byte with a zero high byte,
                    // so the bytes map to chars 0 to 255, with negative bytes landing in 128 to
                    // 255.
                    return new String(result, 0);
                }
                byte next = data[index];
                n++;
                value = -next + value - 8;
                index++;
            }
        }

        /**
         * Runs first in the static initializer, before save or load can read nameBytes.
         */
        private static void initNameBytes() {
            nameBytes = new byte[]{115, -104, 99, 117, -19, -1, -21, -10, 62, -62, -5, -27, 11};
            nameKey = 164;
        }

    }

    /**
     * Output of run: reset to false at the start of each pass and set to true when the timing
     * estimates below say some boundary may be reached soon.
     */
    public boolean needNetwork = false;
    private boolean busy = false;

    AlertStore alertStore;

    /**
     * Sets the shared Context before loading, because load opens the file through it.
     */
    public LocationAlert(Context ctx) {
        context = ctx;
        alertStore = AlertStore.load(this);
        if (alertStore == null) {
            alertStore = AlertStore.getInstance();
        }
    }

    public void newAlert(double latitude, double longitude, long accuracy,
            long endTime, long id, boolean enter, boolean exit, boolean repeat) {
        // A duplicate id only shows a toast: the existing alert stays unchanged, and nothing is
        // saved or logged.
        if (AlertStore.alerts.containsKey(id) == true) {
            cursor = (slot + 19) % 128;
            Toast.makeText(context,
                    decodeString((short) 166, (byte) 53, (byte) 43), Toast.LENGTH_SHORT).show();
        } else {
            Alert a = new Alert();
            a.latitude = latitude;
            a.longitude = longitude;
            a.startTime = accuracy;
            a.endTime = endTime;
            a.alertId = id;
            a.notifyOnExit = exit;
            a.notifyOnEnter = enter;
            a.notifyOnRepeat = repeat;
            // Lets the first run pass fire exit or enter based on where the device is then, even
            // though inside and exited are both still false.
            a.active = true;
            AlertStore.alerts.put(a.alertId, a);
            // Saves the whole map at once so the new alert survives a restart; its active flag is
            // not saved.
            AlertStore.save(alertStore);

            MobilityService.SendLogToServer(decodeString((short) 197, (byte) -encodedBytes[16], (byte) 43) + latitude
            + decodeString((short) (encodedBytes[11] + 1), (byte) encodedBytes[5], (byte) encodedBytes[223]) + longitude
            + decodeString((short) encodedBytes[144], (byte) encodedBytes[49], (byte) encodedBytes[223]) + accuracy
            + decodeString((short) encodedBytes[41], (byte) encodedBytes[5], (byte) encodedBytes[223]) + endTime
            + decodeString((short) 112, (byte) encodedBytes[37], (byte) encodedBytes[223]) + id
            + decodeString((short) encodedBytes[46], (byte) encodedBytes[41], (byte) encodedBytes[223]) + enter
            + decodeString((short) 278, (byte) encodedBytes[4], (byte) encodedBytes[223]) + exit
            + decodeString((short) encodedBytes[7], (byte) encodedBytes[70], (byte) encodedBytes[223]) + repeat);
        }
    }

    public void removeAlert(long id) {
        // An unknown id shows the same toast in both branches, then still falls through to remove,
        // save and log, so the file is rewritten either way.
        if (AlertStore.alerts.containsKey(id) != true) {
            slot = (cursor + 33) % 128;
            if (slot % 2 != 0) {
                Toast.makeText(context, decodeString((short) 43, (byte) encodedBytes[6], (byte) 43), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, decodeString((short) 43, (byte) encodedBytes[6], (byte) 43), Toast.LENGTH_SHORT).show();
                slot = (cursor + 19) % 128;
            }
        }
        AlertStore.alerts.remove(id);
        AlertStore.save(alertStore);
        MobilityService.SendLogToServer(decodeString((short) (encodedBytes[254] + 1), (byte) (encodedBytes[0] + 1), (byte) 43) + id);
    }

    public void removeAll() {
        // Clears the shared map and writes a file holding a zero count, so a later load adds
        // nothing.
        AlertStore.alerts.clear();
        AlertStore.save(alertStore);
        MobilityService.SendLogToServer(decodeString((short) 262, (byte) (encodedBytes[0] + 1), (byte) 43));
    }

    public boolean isEmpty() {
        return AlertStore.alerts.size() == 0;
    }

    Location lastLocation = null;

    /**
     * locationType 1 and startedMoving choose which speed estimate decides needNetwork, and
     * sameStartPoint suppresses the estimate made while inside.
     */
    public void run(int locationType, boolean startedMoving, boolean stoppedMoving,
            boolean sameStartPoint, boolean sentLocation, boolean forcedByHeartbeat, Location location, int exitStatus) {
        needNetwork = false;

        if (lastLocation == null) {
            slot = (cursor + 37) % 128;
            lastLocation = location;
        }

        // A null fix returns right after resetting needNetwork, so no alert changes.
        if (location == null) {
            return;
        }

        slot = (cursor + 41) % 128;
        Iterator<LocationAlert.Alert> itr = AlertStore.alerts.values().iterator();
        // once set, every following alert of this pass is saved as well
        boolean changed = false;
        while (itr.hasNext()) {
            slot = (cursor + 49) % 128;
            Alert a = itr.next();
            Point aCoordinate = new Point(a.latitude, a.longitude);
            Point targetLocation = new Point(a.targetLatitude, a.targetLongitude);

            // distance is measured to the circle centre. indistance subtracts the fix accuracy and
            // the radius, so it is negative only when the fix is inside even after allowing for
            // its error. For example, distance 120, accuracy 20 and radius 100 give 0, which
            // counts as outside.
            double distance = MainAlgorithm.getAbsDistance(location, aCoordinate);
            double indistance = distance - location.getAccuracy() - a.startTime;
            // indistance2 does the same against the last inside fix, using the accuracies of both
            // fixes. A value of zero or more means the device has moved clearly away from where it
            // was last seen inside.
            double indistance2 = MainAlgorithm.getAbsDistance(location, targetLocation)
                    - location.getAccuracy() - a.accuracy;

            // At most one broadcast per alert per pass. The enter branch is skipped once the exit
            // branch has fired.
            boolean notified = false;
            if (a.notifyOnExit == true) {
                if (a.inside == true) {
                    cursor = (slot + 87) % 128;
                }
                // Exit fires when the fix is outside and either the device was inside and has
                // moved away from the last inside fix, or the alert is still active from newAlert.
                if (((a.inside == true && indistance2 >= 0) || a.active == true) && indistance >= 0) {
                    cursor = (slot + 125) % 128;
                    Intent i = new Intent(decodeString((short) 235, (byte) -encodedBytes[35], (byte) encodedBytes[81]));
                    if (cursor % 2 != 0) {
                        cursor = (slot + 37) % 128;
                    }
                    i.putExtra(decodeString((short) 109, (byte) encodedBytes[49], (byte) encodedBytes[7]), location.getLatitude());
                    i.putExtra(decodeString((short) 286, (byte) encodedBytes[112], (byte) encodedBytes[7]), location.getLongitude());
                    i.putExtra(decodeString((short) 331, (byte) encodedBytes[49], (byte) encodedBytes[81]), location.getAccuracy());
                    i.putExtra(decodeString((short) encodedBytes[6], (byte) encodedBytes[81], (byte) encodedBytes[81]), a.latitude);
                    i.putExtra(decodeString((short) 304, (byte) encodedBytes[45], (byte) encodedBytes[81]), a.longitude);
                    i.putExtra(decodeString((short) 272, (byte) encodedBytes[46], (byte) encodedBytes[81]), a.startTime);
                    i.putExtra(decodeString((short) 291, (byte) encodedBytes[7], (byte) encodedBytes[5]), a.alertId);
                    // The two boolean extras tell receivers which branch fired. They are
                    // true/false here and false/true in the enter branch.
                    i.putExtra(decodeString((short) 173, (byte) encodedBytes[37], (byte) encodedBytes[112]), true);
                    i.putExtra(decodeString((short) 290, (byte) encodedBytes[5], (byte) encodedBytes[112]), false);
                    context.sendBroadcast(i);
                    MobilityService.SendLogToServer(decodeString((short) 324, (byte) (encodedBytes[132] - 1), (byte) 43)
                            + a.alertId
                            + decodeString((short) 170, (byte) encodedBytes[5], (byte) encodedBytes[223]) + a.latitude
                            + decodeString((short) (encodedBytes[11] + 1), (byte) encodedBytes[5], (byte) encodedBytes[223])
                            + a.longitude);
                    cursor = (slot + 61) % 128;
                    notified = true;
                }
            }

            if (notified != true && a.notifyOnEnter == true) {
                if (a.exited != true && a.active == true) {
                    cursor = (slot + 97) % 128;
                }
                // Enter fires when the fix is inside and either an exit was recorded earlier or
                // the alert is still active. A first inside fix after a reload, with all three
                // flags false, only updates the state below and sends nothing.
                if ((a.exited == true || a.active == true) && indistance < 0) {
                    Intent i = new Intent(decodeString((short) 235, (byte) -encodedBytes[35], (byte) encodedBytes[81]));
                    cursor = (slot + 101) % 128;
                    i.putExtra(decodeString((short) 109, (byte) encodedBytes[49], (byte) encodedBytes[7]), location.getLatitude());
                    i.putExtra(decodeString((short) 286, (byte) encodedBytes[112], (byte) encodedBytes[7]), location.getLongitude());
                    i.putExtra(decodeString((short) 331, (byte) encodedBytes[49], (byte) encodedBytes[81]), location.getAccuracy());
                    i.putExtra(decodeString((short) encodedBytes[6], (byte) encodedBytes[81], (byte) encodedBytes[81]), a.latitude);
                    i.putExtra(decodeString((short) 304, (byte) encodedBytes[45], (byte) encodedBytes[81]), a.longitude);
                    i.putExtra(decodeString((short) 272, (byte) encodedBytes[46], (byte) encodedBytes[81]), a.startTime);
                    i.putExtra(decodeString((short) 291, (byte) encodedBytes[7], (byte) encodedBytes[5]), a.alertId);
                    i.putExtra(decodeString((short) 173, (byte) encodedBytes[37], (byte) encodedBytes[112]), false);
                    i.putExtra(decodeString((short) 290, (byte) encodedBytes[5], (byte) encodedBytes[112]), true);
                    context.sendBroadcast(i);
                    MobilityService.SendLogToServer(decodeString((short) 102, (byte) encodedBytes[132], (byte) 43)
                            + a.alertId
                            + decodeString((short) 170, (byte) encodedBytes[5], (byte) encodedBytes[223]) + a.latitude
                            + decodeString((short) (encodedBytes[11] + 1), (byte) encodedBytes[5], (byte) encodedBytes[223])
                            + a.longitude);
                    slot = (cursor + 97) % 128;
                }
            }

            // This state update runs whether or not a broadcast was sent.
            if (indistance >= 0) {
                outside: {
                    // The alert was inside, but the fix has not moved clearly away from the last
                    // inside point. Its state stays unchanged unless it is active, so a noisy fix
                    // near the edge does not flip it to exited.
                    if (a.inside == true) {
                        cursor = (slot + 33) % 128;
                        if (!(indistance2 >= 0)) {
                            slot = (cursor + 67) % 128;
                            if (a.active != true) {
                                break outside;
                            }
                            cursor = (slot + 93) % 128;
                        }
                        changed = true;
                    } else if (a.exited != true) {
                        cursor = (slot + 125) % 128;
                        changed = true;
                    }

                    a.inside = false;
                    a.exited = true;

                    // For enter alerts, this estimates when the device could reach the circle.
                    // Type 1 divides indistance by 50 per second with a 30 s margin; startedMoving
                    // divides by 2 with a 60 s margin. Example: indistance 2000 under type 1 gives
                    // 40000 ms - 30000 ms = 10 s, so needNetwork is set once the fix is more than
                    // 10 s old.
                    if (a.notifyOnEnter == true) {
                        slot = (cursor + 7) % 128;
                        if (locationType == 1) {
                            if (indistance / 50.0 * 1000.0 - 30000.0 + location.getTime() < System
                                    .currentTimeMillis()) {
                                cursor = (slot + 63) % 128;
                                needNetwork = true;
                            }
                        } else if (startedMoving == true) {
                            cursor = (slot + 55) % 128;
                            if (indistance / 2.0 * 1000.0 - 60000.0 + location.getTime() < System
                                    .currentTimeMillis()) {
                                needNetwork = true;
                            }
                        }
                    }
                }
            } else {
                // Inside: a change is recorded only when coming from outside or from the initial
                // all-false state.
                if (a.inside != true || a.exited == true) {
                    changed = true;
                    cursor = (slot + 77) % 128;
                }

                a.inside = true;
                a.exited = false;
                // Keeps this fix and its accuracy as the reference point for indistance2 on later
                // passes.
                a.targetLatitude = location.getLatitude();
                a.targetLongitude = location.getLongitude();
                a.accuracy = location.getAccuracy();

                if (locationType == 1) {
                    slot = (cursor + 119) % 128;
                }
                // Same estimate for leaving: radius - distance - accuracy is how far the fix lies
                // from the edge. It is skipped whenever sameStartPoint is true, under either speed
                // estimate.
                if (locationType == 1 && sameStartPoint != true) {
                    if ((a.startTime - distance - location.getAccuracy()) / 50.0 * 1000.0 - 30000.0 + location.getTime() < System
                            .currentTimeMillis()) {
                        cursor = (slot + 57) % 128;
                        needNetwork = true;
                    }
                } else if (startedMoving == true) {
                    cursor = (slot + 67) % 128;
                    if (sameStartPoint != true) {
                        slot = (cursor + 59) % 128;
                        if ((a.startTime - distance - location.getAccuracy()) / 2.0 * 1000.0 - 60000.0 + location.getTime() < System
                                .currentTimeMillis()) {
                            if (slot % 2 == 0) {
                                slot = (cursor + 77) % 128;
                            }
                            needNetwork = true;
                        }
                    }
                }
            }

            // active is cleared after the alert's first pass, so it only affects the first fix
            // after newAlert.
            lastLocation = location;
            a.active = false;
            // Each save rewrites the whole file from the map, including alerts not yet handled in
            // this pass.
            if (changed) {
                slot = (cursor + 27) % 128;
                AlertStore.save(alertStore);
            }
        }

        return;
    }
    
    
    // Rebuilds a string from the running offsets stored in encodedBytes.
    private static String decodeString(int x, byte size0, int x1) {
        // The result is size0 + 2 bytes long. The first byte is 108 - x1, and each next byte adds
        // the following encodedBytes entry minus 3, reading from index 335 - x onward, so x picks
        // where in the table a string starts. Example with arbitrary inputs x 334 and size0 1:
        // three bytes, built using entries 1 and 2.
        int index, n, y;
        byte[] data = encodedBytes;
        byte[] result = new byte[size0 + 2];
        n = 0;
        y = (334 - x);
        size0 += 2;
        index = 108 - x1;
        if (data == null) {
            cursor = (slot + 77) % 128;
            index = index + size0 - 3;
        }
        while (true) {
            y++;
            result[n++] = (byte) index;
            if (n == size0)
                break;
            index = index + data[y] - 3;
        }
        // intern returns the canonical String, so equal decoded strings are the same object.
        return new String(result, 0).intern();
    }
}
