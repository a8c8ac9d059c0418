package fenronor.mobility.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import fenronor.pd.service.MobilityService;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A proximity alert: a fix inside its radius and a fix outside it each give one broadcast. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceManager2Test {

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static List<Intent> broadcasts() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void fixInsideThenOutsideTheRadiusSendsOneBroadcastEach() {
        MobilityService service = Robolectric.buildService(MobilityService.class).create().get();
        GeofenceManager2 manager = new GeofenceManager2(service);
        GeofenceManager2.clearAlerts();
        // Point (32.08, 34.78), radius 200 m; the first coordinate is the one compared with the
        // fix's latitude.
        manager.addAlert(32.08, 34.78, 200, 0, 7, true, true, true);

        int before = broadcasts().size();
        manager.onLocationChanged(1, false, false, fix(32.0801, 34.7801));
        assertEquals("inside the radius", before + 1, broadcasts().size());
        Intent inside = broadcasts().get(before);

        manager.onLocationChanged(1, false, false, fix(32.0802, 34.7801));
        assertEquals("still inside: no second broadcast", before + 1, broadcasts().size());

        manager.onLocationChanged(1, false, false, fix(32.09, 34.78)); // about 1.1 km north
        assertEquals("outside the radius", before + 2, broadcasts().size());
        Intent outside = broadcasts().get(before + 1);

        assertEquals(inside.getAction(), outside.getAction());
        // The two broadcasts carry the same two flags with opposite values.
        Bundle insideExtras = inside.getExtras();
        int flags = 0;
        for (String key : insideExtras.keySet()) {
            Object value = insideExtras.get(key);
            if (value instanceof Boolean) {
                flags++;
                assertNotEquals(value, outside.getExtras().get(key));
            }
        }
        assertEquals(2, flags);
    }
}
