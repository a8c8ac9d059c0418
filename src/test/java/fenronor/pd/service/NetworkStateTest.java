package fenronor.pd.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The running service's NetworkStateReceiver mirrors Wi-Fi connects and disconnects into its state. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    private static void send(Application app, NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(NetworkStateReceiver.action()).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiConnectAndDisconnectReachTheServiceState() {
        Application app = RuntimeEnvironment.getApplication();
        MobilityService.state = new MobilityService.State();
        Robolectric.buildService(MobilityService.class).create();

        send(app, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
        assertTrue(MobilityService.state.wifiConnected);
        assertTrue(MobilityService.reportState.wifiConnected);
        assertTrue(MobilityService.state.wifiConnectedTime > 0);

        send(app, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        assertFalse(MobilityService.state.wifiConnected);
        assertFalse(MobilityService.reportState.wifiConnected);
        MobilityService.state = new MobilityService.State();
    }
}
