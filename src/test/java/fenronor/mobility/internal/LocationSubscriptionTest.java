package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

/** A listener added through TaskExecutor's add task gets the platform's fixes until the remove task. */
@RunWith(RobolectricTestRunner.class)
public class LocationSubscriptionTest {

    @Test
    public void listenerAddedThroughTaskExecutorGetsFixesUntilRemoved() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager slm = shadowOf(lm);
        for (String p : lm.getAllProviders()) {
            slm.setProviderEnabled(p, true);
        }
        MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
        TaskExecutor executor = new TaskExecutor(service);

        final List<Location> received = new ArrayList<>();
        LocationListener listener = new LocationListener() {
            @Override public void onLocationChanged(Location location) { received.add(location); }
            @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
            @Override public void onProviderEnabled(String provider) { }
            @Override public void onProviderDisabled(String provider) { }
        };

        assertTrue(executor.submit(new FutureTask<Boolean>(new LocationAddTask(executor, listener))));
        sendFixes(slm, 32.08, 34.78);
        assertTrue(received.size() >= 1);
        assertEquals(32.08, received.get(received.size() - 1).getLatitude(), 1e-9);

        assertTrue(executor.submit(new FutureTask<Boolean>(new LocationRemoveTask(executor, listener))));
        int before = received.size();
        sendFixes(slm, 31.0, 35.0);
        assertEquals(before, received.size());
    }

    private static void sendFixes(ShadowLocationManager slm, double lat, double lon) {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            slm.simulateLocation(fix);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
