package fenronor.pd.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Wi-Fi station seen in a scan, as WifiState writes it into its JSON snapshot.
 */
public class WifiStation {
    private final String bssid;
    private final String ssid;
    private final int level;

    public WifiStation(String bssid, String ssid, int level) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.level = level;
    }

    public JSONObject getAsJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("bssid", bssid);
        json.put("ssid", ssid);
        json.put("level", level);
        return json;
    }
}
