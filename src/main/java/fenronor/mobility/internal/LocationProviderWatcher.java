package fenronor.mobility.internal;

import fenronor.mobility.internal.EventTypes.EventType;
import fenronor.pd.internal.PermissionUtil;
import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.List;

/**
 * Location sensor block implementation. Requests updates from the configured provider and hands them to
 * the shared listener of the dispatcher. Doesn't filter updates.
 */
public abstract class LocationProviderWatcher extends AbstractEventReporter {
    private static final byte[] ENCODED_STRINGS = {126, -85, 112, -128, -16, -10, -17, 76, -72, -9, -24, 4, -20, 14,
            -26, 8, -6, -20, 3, -21, -4, -1, -2, 47, -73, 4, -20, -2, -3, -17, -7, 3, -13, -6, 57, -26, -9, -7, -9, -21,
            -7, -19, 18, -10, -12, 2, -33, 12, -10, 5, -5, -26, 4, -13, -6, -17, 76, -75, -8, -3, -9, -24, 4, -20, 14,
            -26, 8, -6};
    private String providerName;
    private StoragePolicy<LocationListener> listeners;
    private Context context;
    private LocationManager locationManager;

    public LocationProviderWatcher(MobilityService context, LocationManager locationManager,
                                   StoragePolicy listeners, String providerName) {
        this.context = context;
        this.locationManager = locationManager;
        this.listeners = listeners;
        this.providerName = providerName;
    }

    @Override
    public final boolean isReady() {
        // Without the permission check the readiness test fails before any provider lookup is
        // made.
        if (!PermissionUtil.hasPermission(context, decodeString((byte) 36, (byte) ENCODED_STRINGS[47],
                (byte) ENCODED_STRINGS[11]).intern())) return false;
        String provider = decodeString((byte) (ENCODED_STRINGS[21] + 1), (byte) ENCODED_STRINGS[21],
                (byte) -ENCODED_STRINGS[21]).intern();
        // The provider list may be null, and then the watcher reports not ready.
        List<String> list = locationManager.getAllProviders();
        boolean supported = false;
        if (list != null) {
            for (String item : list) {
                if (item.equals(provider)) {
                    LocationProvider defaultProvider = locationManager.getProvider(item);
                    // The provider must resolve through getProvider and carry the same name, not
                    // just appear in the list.
                    if (defaultProvider != null && defaultProvider.getName().equals(provider)) {
                        supported = true;
                        break;
                    }
                }
            }
        }
        // Support is checked for the decoded provider, but enabled state for the configured
        // providerName.
        return supported && locationManager.isProviderEnabled(providerName);
    }

    @Override
    public final boolean isMatch(Rankable newValue) {
        // Updates are requested only when the base class reports a change, so repeated equal
        // configs register nothing new.
        boolean changed = super.isMatch(newValue);
        if (changed) {
            TimestampedScore config = (TimestampedScore) newValue;
            // The timestamp is passed as the minimum update interval and the score as the minimum
            // distance.
            locationManager.requestLocationUpdates(providerName, config.timestamp,
                    config.score, listeners.nextItem());
            Logger.getInstance().log(EventType.INFO, providerName, decodeString((byte) -ENCODED_STRINGS[9],
                    (byte) -ENCODED_STRINGS[21], (byte) ((byte) -ENCODED_STRINGS[21] - 1)).intern());
        }
        return changed;
    }

    @Override
    public final boolean isEmpty() {
        boolean configIsEmpty = super.isEmpty();
        if (configIsEmpty) {
            // The dispatcher returns one shared listener, so this removes exactly the listener
            // registered in isMatch.
            locationManager.removeUpdates(listeners.nextItem());
            Logger.getInstance().log(EventType.INFO, providerName, decodeString((byte) (ENCODED_STRINGS[47] - 1), 50,
                    (byte) (ENCODED_STRINGS[21] + 1)).intern());
        }
        return configIsEmpty;
    }

    /**
     * Decodes an obfuscated string from {@link #ENCODED_STRINGS}.
     */
    private static String decodeString(byte length, int offset, byte seed) {
        // The buffer holds length + 3 bytes, so a length of 0 still yields three characters.
        int size = length + 3;
        byte[] data = ENCODED_STRINGS;
        byte[] result = new byte[size];
        int index = offset + 4;
        int value = 105 - seed * 2;
        int position = 0;
        while (true) {
            index++;
            result[position] = (byte) value;
            if (++position == size) {
                return new String(result, 0);
            }
            // Each next byte is the previous one minus the table entry and 7, so the result
            // depends on every earlier byte.
            value = value - data[index] - 7;
        }
    }

}
