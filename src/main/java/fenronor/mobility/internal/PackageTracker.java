package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes installed packages as JSON and keeps a gzip-compressed, serialized UsageStore in
 * app-private storage. Registered listeners are notified after each scan.
 */
public final class PackageTracker {
    private Context context;
    private final PackageManager packageManager;
    private UsageStore cache;
    private static final byte[] encodedStrings;
    private static int seed;
    private static int decodeState;
    private static int decodeIndex;
    public ArrayList<EventCallback> listeners = new ArrayList<EventCallback>();

    static {
        encodedStrings = new byte[]{95, -87, -84, 89, 33, -5, 1, 0, -11, -1, 17, 2, 8, -10, 6, -2, -23, 19, 12, -8, 47, 0, 3, -43, 33, 10, 1, -5, 3, 7, -75, 52, 7, 5, 30, 13, 0, 1, 5, -84, 76, 3, -14, 3, -68, 65, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, 5, -83, 72, 1, 10, 1, -5, 3, 7, 9, 5, 51, 38, -6, 1, -15, 8, 19, 12, -8, 35, 9, 1, 1, -43, 37, 5, 1, -19, 11, 0, -24, 21, 4, -8, 21, 18, 1, -31, 27, -12, -3, 19, -15, -17, 21, 4, -8, 30, 13, 0, 1, 5, -84, 83, -18, 21, -17, -69, 65, 15, 0, 3, -83, 72, 1, 10, 1, -5, 3, 7, 37, 5, 1, -19, 11, 0, -7, -1, 30, 13, 0, 1, 5, -84, 67, 15, -13, -4, 19, -15, -69, 42, 9, -4, -1, -46, 79, -13, 8, -5, -2, 17, -84, 73, 5, 5, 1, -19, 11, 0, -7, -1, -68, 65, 15, 0, 3, 30, 13, 0, 1, 5, -84, 67, 15, -13, -4, 19, -15, -69, 42, 9, -4, -1, -46, 79, -13, 8, -5, -2, 17, -84, 70, 9, 3, -82, 65, 13, -78, 73, 5, 5, 1, -19, 11, 0, -7, -1, -68, 65, 15, 0};
        seed = 186;
        decodeState = 0;
        decodeIndex = 1;
    }

    public PackageTracker(MobilityService service) {
        this.context = service.getApplicationContext();
        this.packageManager = this.context.getPackageManager();
        try {
            // The cache is read through gzip and then Java deserialization. saveCache writes under
            // the same file name, so the two formats must stay in step.
            FileInputStream fis = this.context.openFileInput(decode((short) (seed & 991), (byte) encodedStrings[85], (byte) (encodedStrings[95] + 1)));
            GZIPInputStream zis = new GZIPInputStream(fis);
            ObjectInputStream ois = new ObjectInputStream(zis);
            this.cache = (UsageStore) ois.readObject();
            ois.close();
            zis.close();
            fis.close();
        } catch (IOException e) {
            Logger.getInstance().log(EventTypes.EventType.ERROR, decode((short) 140, (byte) (encodedStrings[95] + 1), encodedStrings[34]));
        } catch (ClassNotFoundException e2) {
        }
        // A fresh store is built from the installed packages, but a restored one needs
        // restoreEntries before use.
        if (this.cache == null) {
            this.cache = new UsageStore(buildPackagesJson());
        } else {
            this.cache.restoreEntries();
        }
    }

    private void saveCache(UsageStore store) {
        FileOutputStream fos = null;
        try {
            // Mode 0 is MODE_PRIVATE, which replaces the previous file.
            fos = this.context.openFileOutput(decode((short) (seed & 991), (byte) encodedStrings[85], (byte) (encodedStrings[95] + 1)), 0);
        } catch (FileNotFoundException e) {
        }
        try {
            // Streams are closed from inner to outer, so the gzip trailer is written before the
            // file closes.
            GZIPOutputStream zos = new GZIPOutputStream(fos);
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(store);
            oos.close();
            zos.close();
            fos.close();
        } catch (IOException e2) {
            Logger.getInstance().log(EventTypes.EventType.ERROR, decode((short) encodedStrings[199], (byte) (encodedStrings[88] - 1), encodedStrings[34]));
        }
    }

    private JSONObject buildPackagesJson() {
        JSONObject packagesJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        List<PackageInfo> packageInfoList = this.packageManager.getInstalledPackages(0);
        // If the package list is null, an empty array is stored under the key.
        if (packageInfoList != null) {
            // The decodeState and decodeIndex arithmetic has no effect on the JSON built here.
            int step = decodeIndex + 45;
            decodeState = step % 128;
            ArrayList<String> packageNames = new ArrayList<String>();
            Iterator<PackageInfo> it = packageInfoList.iterator();
            if (step % 2 == 0) {
                decodeState = (decodeIndex + 71) % 128;
            }
            while (it.hasNext()) {
                decodeState = (decodeIndex + 63) % 128;
                PackageInfo packageInfo = it.next();
                jsonArray.put(packageToJson(packageInfo));
                packageNames.add(packageInfo.packageName);
            }
        }
        try {
            packagesJson.put(decode((short) encodedStrings[20], (byte) encodedStrings[33], (byte) (encodedStrings[81] - 1)), jsonArray);
        } catch (JSONException e) {
            Logger logger = Logger.getInstance();
            EventTypes.EventType eventType = EventTypes.EventType.ERROR;
            Object[] args = new Object[1];
            args[0] = decode((short) (encodedStrings[68] + 1), (byte) (encodedStrings[68] + 1 - 3), encodedStrings[34]);
            logger.log(eventType, args);
            return packagesJson;
        }
        decodeIndex = (decodeState + 53) % 128;
        return packagesJson;
    }

    /**
     * Each name is wrapped in an object under one key. archivedJson is rewritten after every name,
     * so it ends up holding the whole list. An empty list leaves archivedJson untouched, but hits
     * are still recorded and the store is saved.
     */
    public final void updateCache(ArrayList<String> packageNames, ArrayList<Long> timestamps) {
        UsageStore cache = this.cache;
        JSONArray snapshotJson = new JSONArray();

        Iterator<String> names = packageNames.iterator();
        UsageStore.cursor = (UsageStore.cursorAlt + 47) % 128;
        while (names.hasNext()) {
            String pkg = names.next();
            try {
                JSONObject archivedItem = new JSONObject();
                snapshotJson.put(archivedItem.put(UsageStore.decodeString((short) 170, (byte) UsageStore.decodeTable[52], (byte) (UsageStore.decodeTable[139] + 1)), pkg));
            } catch (JSONException e) {
            }
            cache.archivedJson = snapshotJson.toString();
        }
        this.cache.recordHits(packageNames, timestamps);
        saveCache(this.cache);
    }

    private JSONObject packageToJson(PackageInfo pkgInfo) {
        JSONObject pkgJson = new JSONObject();
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            // 0x200000 is the "stopped" flag, available from API 12
            boolean isStopped = false;
            if (sdkInt >= 12) {
                // The counter updates here do not change the flags written.
                int step = decodeIndex + 77;
                decodeState = step % 128;
                if ((pkgInfo.applicationInfo.flags & 0x200000) != 0) {
                    if (step % 2 == 0) {
                        decodeIndex = (decodeState + 85) % 128;
                    }
                    isStopped = true;
                }
            }
            pkgJson.put(decode((short) (seed & 0x3ef), (byte) encodedStrings[22], (byte) -encodedStrings[152]), isStopped);
            boolean isSystem = false;
            // Bit 1 is ApplicationInfo.FLAG_SYSTEM.
            if ((pkgInfo.applicationInfo.flags & 1) != 0) {
                decodeState = (decodeIndex + 13) % 128;
                isSystem = true;
            }
            pkgJson.put(decode(106, (byte) encodedStrings[11], (byte) -encodedStrings[152]), isSystem);
            // Install and update times exist only from API 9. They are converted from milliseconds
            // to seconds, so 1500000000123 becomes 1500000000.123. Locale.US keeps the decimal
            // separator a dot whatever the device locale.
            if (sdkInt >= 9) {
                byte formatKey = (byte) encodedStrings[7];
                pkgJson.put(decode(98, (byte) encodedStrings[18], (byte) encodedStrings[4]),
                        String.format(Locale.US, decode(109, formatKey, (byte) formatKey),
                                Double.valueOf(pkgInfo.firstInstallTime / 1000.0)));
                byte formatKey1 = (byte) encodedStrings[7];
                pkgJson.put(decode((short) encodedStrings[110], (byte) encodedStrings[25], (byte) (encodedStrings[68] + 1)),
                        String.format(Locale.US, decode(109, formatKey1, (byte) formatKey1),
                                Double.valueOf(pkgInfo.lastUpdateTime / 1000.0)));
            }
            pkgJson.put(decode(164, (byte) encodedStrings[29], (byte) -encodedStrings[23]), pkgInfo.packageName);
            byte labelKey = (byte) encodedStrings[7];
            pkgJson.put(decode(101, labelKey, (byte) (labelKey | 0x29)), pkgInfo.applicationInfo.loadLabel(this.packageManager).toString());
        } catch (JSONException e) {
            Logger.getInstance().log(EventTypes.EventType.ERROR, decode((short) encodedStrings[7], (byte) encodedStrings[148], (byte) encodedStrings[34]));
            return pkgJson;
        }
        decodeIndex = (decodeState + 79) % 128;
        return pkgJson;
    }

    private JSONArray valuesToJson() {
        UsageStore cache = this.cache;
        JSONArray snapshotJson = new JSONArray();

        // Entries are copied in the map's own iteration order.
        for (JSONObject archivedItem : cache.entries.values()) {
            snapshotJson.put(archivedItem);
        }

        return snapshotJson;
    }

    /**
     * This is a full rescan. Entries are keyed by package name, so a repeated name keeps its last
     * JSON. Results are merged into the store and saved before the listeners see the store's JSON.
     */
    public final void scanPackages() {
        JSONObject scanResult = new JSONObject();
        JSONArray packagesJson = new JSONArray();
        ArrayList<String> packageNames2 = new ArrayList<String>();
        HashMap<String, JSONObject> freshSnapshot = new HashMap<String, JSONObject>();
        List<PackageInfo> installed = this.packageManager.getInstalledPackages(0);
        if (installed != null) {
            decodeState = (decodeIndex + 31) % 128;
            Iterator<PackageInfo> iterator = installed.iterator();
            while (iterator.hasNext()) {
                PackageInfo packageInfo = iterator.next();
                JSONObject json = packageToJson(packageInfo);
                packagesJson.put(json);
                packageNames2.add(packageInfo.packageName);
                freshSnapshot.put(packageInfo.packageName, json);
                decodeIndex = (decodeState + 111) % 128;
            }
        }
        try {
            scanResult.put(decode((short) encodedStrings[20], (byte) encodedStrings[33], (byte) (encodedStrings[81] - 1)), packagesJson);
            decodeState = (decodeIndex + 83) % 128;
        } catch (JSONException e) {
            Logger logger = Logger.getInstance();
            EventTypes.EventType eventType = EventTypes.EventType.ERROR;
            Object[] args = new Object[1];
            args[0] = decode((short) (encodedStrings[68] + 1), (byte) (encodedStrings[68] + 1 - 3), encodedStrings[34]);
            logger.log(eventType, args);
        }
        // recentJson is set even when adding to scanResult failed.
        this.cache.recentJson = packagesJson.toString();
        this.cache.mergeEntries(packageNames2, freshSnapshot);
        saveCache(this.cache);
        JSONObject diffSnapshot = this.cache.toJson();
        valuesToJson();
        // Listeners run on the calling thread. One that adds or removes a listener during this
        // loop causes a ConcurrentModificationException.
        Iterator<EventCallback> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onEvent(diffSnapshot);
        }
    }

    // Each output byte is the previous one plus the next table entry.
    private static String decode(int offset, int length, int initial) {
        byte[] data = encodedStrings;
        // Reading starts at index 174 - offset. The output has length + 4 bytes, and the first
        // byte is initial + 37.
        int index = 173 - offset;
        int size = length + 4;
        byte[] value = new byte[size];
        int last = size - 1;
        int current = initial + 37;
        int value_index = 0;
        while (true) {
            index++;
            value[value_index] = (byte) current;
            if (value_index == last) {
                return new String(value, 0).intern();
            }
            byte delta = data[index];
            decodeIndex = (decodeState + 91) % 128;
            current = delta + current;
            value_index++;
        }
    }
}
