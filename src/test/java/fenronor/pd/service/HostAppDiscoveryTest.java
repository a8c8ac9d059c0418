package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: the running service answers the query broadcast with a reply that carries this app's package name. */
@RunWith(RobolectricTestRunner.class)
public class HostAppDiscoveryTest {

    @Test
    public void queryBroadcastGetsTheReplyWithThePackageName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MobilityService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(MobilityService$10.action()));
        shadowOf(Looper.getMainLooper()).idle();

        // The reply's action, by the same decoder call the receiver makes.
        Field table = MobilityService$10.class.getDeclaredField("encodedStrings");
        table.setAccessible(true);
        Method decode = MobilityService$10.class.getDeclaredMethod("decode", int.class, int.class, short.class);
        decode.setAccessible(true);
        String reply = ((String) decode.invoke(null, 0, (int) (byte) -((byte[]) table.get(null))[24], (short) 0)).intern();

        int replies = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            Bundle extras = sent.getExtras();
            if (reply.equals(sent.getAction()) && extras != null && extras.size() == 1
                    && app.getPackageName().equals(extras.get(extras.keySet().iterator().next()))) {
                replies++;
            }
        }
        assertEquals(1, replies);
    }
}
