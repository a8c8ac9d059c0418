package fenronor.pd.service;

import android.app.Application;
import android.content.Context;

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
        getSharedPreferences("MobilityService", Context.MODE_PRIVATE).edit()
                .putString("server_base_url", NOWHERE)
                .putString("server_url", NOWHERE)
                .putString("poi_server_url", NOWHERE + "poi")
                .commit();
    }
}
