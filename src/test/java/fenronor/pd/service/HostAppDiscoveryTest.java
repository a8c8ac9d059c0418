package fenronor.pd.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The running service answers the query broadcast with a reply that carries this app's package name. */
@RunWith(RobolectricTestRunner.class)
public class HostAppDiscoveryTest {

    @Test
    public void queryBroadcastGetsTheReplyWithThePackageName() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(MobilityService.class).create().startCommand(0, 1);

        app.sendBroadcast(new Intent(MobilityService$10.action()));
        shadowOf(Looper.getMainLooper()).idle();

        int replies = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            Bundle extras = sent.getExtras();
            // any broadcast but the query itself that carries the package name as its one extra
            if (!MobilityService$10.action().equals(sent.getAction()) && extras != null && extras.size() == 1
                    && app.getPackageName().equals(extras.get(extras.keySet().iterator().next()))) {
                replies++;
            }
        }
        assertEquals(1, replies);
    }
}
