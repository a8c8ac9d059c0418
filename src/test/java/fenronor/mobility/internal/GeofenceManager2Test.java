package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import fenronor.pd.service.MobilityService;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

/** A proximity alert set on the running service; GPS fixes entering and leaving its radius each give one broadcast. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceManager2Test {

    private ShadowLocationManager locations;

    private MobilityService startService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        locations = shadowOf(lm);
        for (String p : lm.getAllProviders()) {
            locations.setProviderEnabled(p, true);
        }
        return Robolectric.buildService(MobilityService.class).create().startCommand(0, 1).get();
    }

    private void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The broadcasts of alert id: a long extra equal to the id and two boolean flags. */
    private static List<Intent> alertBroadcasts(long id) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                continue;
            }
            int flags = 0;
            boolean hasId = false;
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                flags += value instanceof Boolean ? 1 : 0;
                hasId |= Long.valueOf(id).equals(value);
            }
            if (hasId && flags == 2) {
                found.add(intent);
            }
        }
        return found;
    }

    @Test
    public void fixInsideThenOutsideTheRadiusSendsOneBroadcastEach() {
        MobilityService service = startService();
        GeofenceManager2.clearAlerts();
        // Point (32.08, 34.78), radius 200 m; the first coordinate is the one compared with the
        // fix's latitude.
        service.proximityAlerts.addAlert(32.08, 34.78, 200, 0, 7, true, true, true);

        gpsFix(32.0801, 34.7801);
        assertEquals("inside the radius", 1, alertBroadcasts(7).size());
        gpsFix(32.0802, 34.7801);
        assertEquals("still inside: no second broadcast", 1, alertBroadcasts(7).size());
        gpsFix(32.09, 34.78); // about 1.1 km north
        assertEquals("outside the radius", 2, alertBroadcasts(7).size());

        Intent inside = alertBroadcasts(7).get(0);
        Intent outside = alertBroadcasts(7).get(1);
        assertEquals(inside.getAction(), outside.getAction());
        // The two broadcasts carry the same two flags with opposite values.
        for (String key : inside.getExtras().keySet()) {
            Object value = inside.getExtras().get(key);
            if (value instanceof Boolean) {
                assertNotEquals(value, outside.getExtras().get(key));
            }
        }
    }

    @Test
    public void entryOnlyAlertBroadcastsOnArrivalNotOnLeaving() {
        MobilityService service = startService();
        GeofenceManager2.clearAlerts();
        service.proximityAlerts.addAlert(32.08, 34.78, 200, 0, 8, true, false, true);

        gpsFix(32.0801, 34.7801);
        assertEquals("arriving", 1, alertBroadcasts(8).size());
        gpsFix(32.09, 34.78);
        assertEquals("leaving: no broadcast", 1, alertBroadcasts(8).size());
    }
}
