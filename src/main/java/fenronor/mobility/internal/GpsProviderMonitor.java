/*
 * Gates GPS-based reporting on three checks and ties the platform GPS status listener to the
 * reporter's lifecycle. isReady needs a granted permission and a provider that is both listed and
 * enabled. isMatch attaches the shared dispatcher's listener only when the superclass accepts, and
 * isEmpty detaches that same listener only when the superclass reports empty, so the two are meant
 * to pair up.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.List;

/**
 * Checks that the GPS provider is usable and registers the GPS status listener while active.
 */
public final class GpsProviderMonitor extends AbstractEventReporter {
    // Encoded string table read by decodeString
    private static final byte[] encodedBytes = {86, -93, -6, -32, 8, 2, 8, 2, -1, 32, -20, 18, 0, -3, 12, -11, 13,
            -4, -7, -6, -55, 65, -12, 12, -6, -5, 9, -1, -11, 5, -2, -65, 18, 1, -1, 1, 13, -1, 11, -26, 2, 4, -10,
            25, -20, 2, -13, -3, 18, -12, 5, -2};
    private static int keySeed = 148;

    private MobilityService mobilityService;
    private LocationManager locationManager;
    /**
     * Supplies the one listener object that is both added and removed, so add and remove act on
     * the same instance while this reference stays unchanged.
     */
    private GpsStatusDispatcher listenerHolder;

    public GpsProviderMonitor(MobilityService mobilityService,
                              LocationManager locationManager,
                              GpsStatusDispatcher listenerHolder) {
        this.mobilityService = mobilityService;
        this.locationManager = locationManager;
        this.listenerHolder = listenerHolder;
    }

    private boolean hasPermission(String permission) {
        try {
            // Anything thrown by the check is caught and reported as not granted.
            return mobilityService.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * The name must appear in getAllProviders and also resolve via getProvider to a provider of
     * that same name; a null list, no entry or a null provider all give false.
     */
    private boolean hasProvider(String provider) {
        List<String> providers = locationManager.getAllProviders();
        if (providers == null) {
            return false;
        }

        for (String pro : providers) {
            if (!pro.equals(provider)) {
                continue;
            }

            LocationProvider locationProvider = locationManager.getProvider(pro);
            if (locationProvider == null) {
                continue;
            }

            if (locationProvider.getName().equals(provider)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final boolean isReady() {
        // The && chain short-circuits, so the provider lookup runs only once permission is
        // granted, and isProviderEnabled is asked only about a provider known to exist.
        return (hasPermission(decodeString((byte) encodedBytes[29], (byte) encodedBytes[12],
                        (byte) -encodedBytes[13]).intern())
                && (hasProvider(decodeString((byte) encodedBytes[12], (byte) -encodedBytes[2],
                        (byte) encodedBytes[12]).intern()))
                && locationManager.isProviderEnabled(decodeString((byte) encodedBytes[12], (byte) -encodedBytes[2],
                        (byte) encodedBytes[12]).intern()));
    }

    @Override
    public final boolean isMatch(Rankable rankable) {
        if (super.isMatch(rankable)) {
            // Registered only after the superclass accepts; a rejected match leaves the listener
            // state untouched.
            locationManager.addGpsStatusListener(listenerHolder.gpsStatusListener);
            return true;
        }

        return false;
    }

    @Override
    public final boolean isEmpty() {
        if (super.isEmpty()) {
            // Undoes the registration made in isMatch, and only once the superclass reports empty.
            locationManager.removeGpsStatusListener(listenerHolder.gpsStatusListener);
            return true;
        }

        return false;
    }

    @Override
    public final String describe() {
        // The third argument keeps only the bits of the static keySeed inside 0x78.
        return decodeString((byte) encodedBytes[33], (byte) encodedBytes[29], (byte) (keySeed & 0x78)).intern();
    }

    /**
     * Builds a running sum: the first byte is 103 - 2*charFactor and each later byte is the
     * previous plus the next table entry plus 1, reading from index 2*startIndex + 4. Length is 39
     * - 6*lengthFactor, so lengthFactor 6 yields 3 bytes.
     */
    private static String decodeString(short startIndex, int lengthFactor, int charFactor) {
        byte[] bytesOut = new byte[39 - lengthFactor * 6];
        int value = 103 - charFactor * 2;
        int index = startIndex * 2 + 4;
        int k = 0;
        while (true) {
            bytesOut[k] = (byte) value;
            if (++k == bytesOut.length) {
                // With hibyte 0 each byte maps to the char with the same low eight bits, so
                // negative bytes become chars 128 to 255.
                return new String(bytesOut, 0);
            }
            value = encodedBytes[index++] + value + 1;
        }
    }
}
