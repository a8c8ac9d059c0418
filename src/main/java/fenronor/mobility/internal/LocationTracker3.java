package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.api.poi.POI;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches POIs for each provider type, caches them on disk and reports the most recent location.
 */
public final class LocationTracker3 {
    /**
     * One tracker per ProviderType: states maps each type to its ComponentHolder, filled by
     * loadCaches(), which must run before refresh, allLoaded or cancelPending.
     */
    private static final byte[] encodedTable = {46, 120, 24, 71, 33, 13, 6, -1, -84, 84, -5, -79, 82, -13, 12, 4,
            -16, 14, 1, -84, 48, -1, -6, -41, 36, -2, -34, 53, 27, -12, -3, 19, -15, -69, 70, 9, 3, -56, -26};
    private Logger logger = Logger.getInstance();
    private Location lastLocation = null;

    final HashMap states = new HashMap<>(ProviderType.values().length);

    private final LocationFetcher.LocationResultCallback resultCallback;
    private MobilityService service;
    private String prefix;
    private PoiParser poiSource;
    private LocationCallback callback;

    public LocationTracker3(MobilityService service, String prefix, PoiParser poiSource, LocationCallback callback) {
        final LocationTracker3 self = this;
        resultCallback = new LocationFetcher.LocationResultCallback() {

            private final byte[] callbackTable = {29, -61, -63, 98, -1, -6, -41, 36, -2, -34, 53, 27, -12, -3, 19,
                    -15, -69, 83, 2, -18, 0, 2, 14, 0, -69, -1, -6, -41, 36, -2, -34, 53, 27, -12, -3, 19, -15, -69,
                    70, -5, 8, 3, -7, -1, 31, -6, 10, -83, 67, 12, 6, -7, 6, -58, -26};

            @Override
            public final void onResult(String data, Location location, ComponentHolder storeHolder) {
                // A null result means the fetch failed; attempts stays counted so refresh() keeps
                // backing off.
                if (data != null) {
                    // Success resets the back-off counter.
                    storeHolder.first.count = 0;
                    List<POI> pois = self.poiSource.parsePois(data);

                    byte seed = callbackTable[20];
                    self.logger.log(EventTypes.EventType.DEBUG, decodeString(40, seed, seed).intern(),
                            storeHolder.fourth,
                            decodeString(callbackTable[20], (byte) -callbackTable[39], callbackTable[20]).intern(),
                            pois.size());

                    final PoiStore store = storeHolder.second;
                    store.lastLocation = location;
                    if (pois != null) {
                        store.pois = pois;
                    } else {
                        store.pois = Collections.emptyList();
                    }
                    try {
                        Context context = store.context;
                        // Persists the POI list to a private file named after the store, then
                        // latitude and longitude in preferences; loadCaches() reads the same file
                        // and keys back.
                        FileOutputStream stream = context.openFileOutput(store.getPreferencesName(), 0);
                        ObjectOutputStream objectOutputStream = new ObjectOutputStream(stream);
                        objectOutputStream.writeObject(store.pois);
                        objectOutputStream.close();
                        stream.close();
                        store.preferences.edit()
                                .putFloat(PoiStore.decodeString(39, (short) 64, (byte) (PoiStore.ENCODED_STRINGS[67] - 1)),
                                        (float) store.lastLocation.getLatitude()).commit();
                        SharedPreferences.Editor editor = store.preferences.edit();
                        byte longitudeSeed = (byte) PoiStore.ENCODED_STRINGS[15];
                        editor.putFloat(PoiStore.decodeString(39, longitudeSeed, (byte) (longitudeSeed | 0x24)),
                                (float) store.lastLocation.getLongitude()).commit();
                    } catch (Exception e) {
                        byte errorSeed = (byte) (PoiStore.ENCODED_STRINGS[11] - 1);
                        Logger.getInstance().log(EventTypes.EventType.DEBUG,
                                PoiStore.decodeString(errorSeed, (byte) (errorSeed | 0x27), (byte) PoiStore.ENCODED_STRINGS[22]),
                                store.name, e.getMessage());
                    }

                    Location refLocation = location;

                    // report the newer of the fetched location and the last known one
                    if (self.lastLocation != null && self.lastLocation.getTime() > refLocation.getTime()) {
                        refLocation = self.lastLocation;
                    }

                    // Reports the newer of the fetched location and the one last passed to
                    // refresh().
                    self.callback.onLocation(refLocation, storeHolder.fourth);
                } else {
                    self.logger.log(EventTypes.EventType.DEBUG,
                            decodeString(callbackTable[14], (byte) -callbackTable[4], callbackTable[20]).intern());
                }
            }

            private String decodeString(int start, short length, short seed) {
                byte[] encodedBytes = callbackTable;
                int index = 44 - start;
                int value = seed * 4 + 80;
                int position = -1;
                // Output length is 22 - 2 * length; a length above 10 gives a negative size and
                // throws.
                int size = 22 - length * 2;
                byte[] decodedBytes = new byte[size];
                int last = size - 1;
                while (true) {
                    position++;
                    decodedBytes[position] = (byte) value;
                    if (position == last) {
                        return new String(decodedBytes, 0);
                    }
                    byte key = encodedBytes[index];
                    index++;
                    value += key;
                }
            }
        };
        this.service = service;
        this.prefix = prefix;
        this.poiSource = poiSource;
        this.callback = callback;
    }

    public final void cancelPending() {
        ProviderType[] providerTypes = ProviderType.values();

        int length = providerTypes.length;
        int index = 0;

        while(index < length) {
            ProviderType provider = providerTypes[index];
            // Throws NullPointerException if loadCaches() has not populated states for every type.
            LocationFetcher handler = ((ComponentHolder)this.states.get(provider)).handler;
            if(handler != null) {
                handler.cancel(true);
            }

            ++index;
        }

    }

    public final boolean allLoaded() {
        ProviderType[] types = ProviderType.values();

        ProviderType type;
        boolean loaded;
        // Loop bound simplifies to i < types.length.
        for(int i = 0; i <= 0 + (types.length - 0) - 1; ++i) {
            type = types[i];
            loaded = ((ComponentHolder)this.states.get(type)).second.dirty;
            if(!loaded) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns false only when the location has not moved beyond minDistance; true when a fetch
     * started, one is running or back-off is active.
     */
    public final boolean refresh(Location l, ProviderType provider) {
        this.lastLocation = l;
        final ComponentHolder holder = (ComponentHolder) states.get(provider);

        // check if holder (events-tracker) is allowed to trigger a new event: back off exponentially after attempts
        ThresholdHolder threshold = holder.first;
        boolean withinThreshold = false;
        if (threshold.count != 0) {
            int exponent = Math.min(threshold.count, 6);
            // Back-off window is 2^min(attempts, 6) * 15 ms: 30 ms after one attempt, capped at
            // 960 ms.
            withinThreshold = System.currentTimeMillis() - threshold.timestamp
                    < (long) (Math.pow(2.0, exponent) * 15.0);
        }

        if (withinThreshold) {
            return true;
        }

        ThresholdHolder distanceHolder = holder.first;
        Location reference = distanceHolder.source.lastLocation;
        // With no stored location any move counts as a change, so the first refresh always
        // fetches.
        boolean locationChanged = reference == null || reference.distanceTo(l) > distanceHolder.threshold;
        if (!locationChanged) {
            return false;
        }

        // run a new task only if none is currently running
        final LocationFetcher task = holder.handler;
        // A running fetch is never cancelled or duplicated; the call still returns true.
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            // set updated policy and run task
            ThresholdHolder thresholdHolder = holder.first;
            thresholdHolder.timestamp = System.currentTimeMillis();
            // Counted before the result arrives, so a fetch that never succeeds keeps widening the
            // back-off.
            thresholdHolder.count++;
            Logger logger = this.logger;
            EventTypes.EventType level = EventTypes.EventType.DEBUG;
            Object[] args = new Object[3];
            byte b = (byte) (encodedTable[18] - 1);
            int len = b * 3 + 36;
            byte[] chars = new byte[len];
            int key = 65 - b * 3;
            int index = b * 2 + 4;
            int position = 0;
            for (;;) {
                chars[position++] = (byte) key;
                if (position == len) {
                    break;
                }
                key += encodedTable[index++];
            }
            args[0] = new String(chars, 0).intern();
            args[1] = l;
            args[2] = holder.second.name;
            logger.log(level, args);

            //save updated refresh task and execute it
            (holder.handler = new LocationFetcher(prefix, l, holder, resultCallback)).execute(new Void[0]);
        }
        return true;
    }


    public final void loadCaches() {
        ProviderType[] types = ProviderType.values();

        for(int i = 0; i <= 0 + (types.length - 0) - 1; ++i) {
            ProviderType type = types[i];
            ComponentHolder holder = SessionFactory.create(this.service, type);
            this.states.put(type, holder);
            PoiStore store = holder.second;

            // Loads each type's cache; a missing file and a read failure both still mark the store
            // loaded, so allLoaded() only waits for this loop.
            File f = store.context.getFileStreamPath(store.getPreferencesName());
            try {
                if (f.exists()) {
                    FileInputStream inputStream = store.context.openFileInput(store.getPreferencesName());
                    ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
                    Object object = objectInputStream.readObject();
                    store.pois = (List)object;
                    // Coordinates are restored from floats, losing double precision; missing keys
                    // default to 0.0.
                    store.lastLocation = new Location("");
                    store.lastLocation.setLatitude(store.preferences.getFloat(
                            PoiStore.decodeString(39, (short) 64, (byte) (PoiStore.ENCODED_STRINGS[67] - 1)), 0.0F));
                    Location location = store.lastLocation;
                    SharedPreferences preferences = store.preferences;
                    byte longitudeSeed = (byte) PoiStore.ENCODED_STRINGS[15];
                    location.setLongitude(preferences.getFloat(
                            PoiStore.decodeString(39, longitudeSeed, (byte) (longitudeSeed | 0x24)), 0.0F));
                    objectInputStream.close();
                    inputStream.close();
                    store.dirty = true;
                    Logger.getInstance().log(EventTypes.EventType.DEBUG, store.name,
                            PoiStore.decodeString((byte) PoiStore.ENCODED_STRINGS[18], (short) 62, (byte) PoiStore.ENCODED_STRINGS[51]));
                } else {
                    PoiStore.decodeCounter = (PoiStore.decodeSeed + 59) % 128;
                    store.dirty = true;
                }
            } catch (Exception e) {
                byte errorSeed = (byte) (PoiStore.ENCODED_STRINGS[11] - 1);
                Logger.getInstance().log(EventTypes.EventType.DEBUG, store.name,
                        PoiStore.decodeString(errorSeed, (byte) (errorSeed | 0x74), (byte) (PoiStore.ENCODED_STRINGS[11] - 1)),
                        e.getMessage());
                if(f.exists()) {
                    // A corrupt cache file is deleted so the next start begins empty instead of
                    // failing again.
                    f.delete();
                }

                store.dirty = true;
            }

        }

    }

    public interface LocationCallback {
        void onLocation(Location location, ProviderType type);
    }
}
