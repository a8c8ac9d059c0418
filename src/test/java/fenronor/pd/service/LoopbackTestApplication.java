package fenronor.pd.service;

import static org.robolectric.Shadows.shadowOf;

import fenronor.stubs.server.StandInServer;

import android.Manifest;
import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.nio.file.Path;

import org.robolectric.RuntimeEnvironment;

/**
 * The tests' application (robolectric.properties): points the service's server addresses at this
 * machine before any test starts it, so no test reaches an address that the code names. Tests that
 * need a server start the stand-in and set their own address.
 */
public class LoopbackTestApplication extends Application {

    static final String NOWHERE = "http://127.0.0.1:9/";

    @Override
    public void onCreate() {
        super.onCreate();
        // A device grants the manifest's install-time permissions at install.
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH);
        getSharedPreferences("MobilityService", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", NOWHERE)
                .putString("server_url", NOWHERE)
                .putString("poi_server_url", NOWHERE + "poi")
                .putString("hp_fence_server_addr", NOWHERE)
                .commit();
    }

    /**
     * Starts the stand-in server on a free loopback port, keeping what it receives in out, and puts
     * its address for prefix in the service's setting key.
     */
    public static StandInServer startStandIn(Path out, String key, String prefix) throws IOException {
        StandInServer server = StandInServer.start(0, out);
        RuntimeEnvironment.getApplication().getSharedPreferences("MobilityService", Context.MODE_PRIVATE).edit()
                .putString(key, server.url(prefix)).commit();
        return server;
    }
}
