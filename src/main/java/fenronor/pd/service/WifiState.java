/*
 * Collects one snapshot of device state, such as location, nearby Wi-Fi stations, walking and
 * movement flags, network connection, barometer pressure and step count, and turns its location
 * and station list into a JSON object. clientTime defaults to the wall-clock time at creation,
 * while timeStamp stays 0 until it is set. The JSON keys and the time format pattern are built at
 * run time by decodeString from a byte table.
 */
package fenronor.pd.service;

import fenronor.pd.service.userstate.UserState;

import android.location.Location;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiState {
    private UserState userState;
    private boolean isWalking;
    private boolean movement;
    private String networkName;
    private boolean isConnectedToNetwork;
    private List<WifiStation> wifiStations;
    private Location location;
    private double barometerPressure;
    private int steps;
    private long timeStamp;
    private long clientTime = System.currentTimeMillis();

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long aTimeStamp) {
        timeStamp = aTimeStamp;
    }

    public void setWifiStations(List<WifiStation> aStations) {
        wifiStations = aStations;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location aLocation) {
        location = aLocation;
    }

    public double getBarometerPressure() {
        return barometerPressure;
    }

    public void setBarometerPressure(double aBarometerPressure) {
        barometerPressure = aBarometerPressure;
    }

    public UserState getUserState() {
        return userState;
    }

    public void setUserState(UserState aUserState) {
        userState = aUserState;
    }

    public boolean isIsWalking() {
        return isWalking;
    }

    public void setIsWalking(boolean aIsWalking) {
        isWalking = aIsWalking;
    }

    public boolean isMovement() {
        return movement;
    }

    public void setMovement(boolean aMovement) {
        movement = aMovement;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int aSteps) {
        steps = aSteps;
    }

    public boolean isConnectedToNetwork() {
        return isConnectedToNetwork;
    }

    public void setIsConnectedToNetwork(boolean aIsConnectedToNetwork) {
        isConnectedToNetwork = aIsConnectedToNetwork;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String aNetworkName) {
        networkName = aNetworkName;
    }

    public long getClientTime() {
        return clientTime;
    }

    public void setClientTime(long aClientTime) {
        clientTime = aClientTime;
    }

    /**
     * Only location fields and the station list go into the object; user state, steps, pressure,
     * network and times are left out. setLocation and setWifiStations must be called first, since
     * both values are used directly, and an empty station list gives an empty array.
     */
    public JSONObject getWifiStateAsJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(decodeString((byte) encodedStrings[76], (byte) encodedStrings[15], (byte) (encodedStrings[15] | 99)), location.getLatitude());
            jsonObject.put(decodeString((byte) encodedStrings[76], (byte) encodedStrings[27], (byte) (encodedStrings[27] | 90)), location.getLongitude());
            jsonObject.put(decodeString((byte) encodedStrings[56], (byte) encodedStrings[15], (byte) encodedStrings[5]), location.getAccuracy());
            // The fix time is turned from milliseconds into seconds with a fraction and formatted
            // with Locale.US, so the decimal separator does not depend on the device language.
            jsonObject.put(decodeString((byte) encodedStrings[76], (byte) encodedStrings[65], (byte) (encodedStrings[61] + 1)), String.format(Locale.US,decodeString((byte) 46, (byte) encodedStrings[35], (byte) (encodedStrings[35] | 81)), location.getTime() / 1000.0));
            // Altitude, speed and bearing fall back to -9999 when the fix lacks them, so each of
            // these keys is present.
            jsonObject.put(decodeString((byte) encodedStrings[56], (byte) encodedStrings[15], (byte) -encodedStrings[47]), location.hasAltitude() ? location.getAltitude() : -9999);
            jsonObject.put(decodeString((byte) encodedStrings[35], (byte) encodedStrings[9], (byte) (encodedStrings[9] | 76)), location.hasSpeed() ? location.getSpeed() : -9999);
            jsonObject.put(decodeString((byte) encodedStrings[6], (byte) encodedStrings[25], (byte) -encodedStrings[62]), location.hasBearing() ? location.getBearing() : -9999);
            JSONArray jsonStations = new JSONArray();
            for (WifiStation station : wifiStations) {
                // Each station serializes itself through getAsJSON, and the array keeps the list's
                // order.
                jsonStations.put(station.getAsJSON());
            }
            jsonObject.put(decodeString((byte) encodedStrings[35], (byte) encodedStrings[15], (byte) (encodedStrings[15] | 59)), jsonStations);

        } catch (JSONException e) {
            // A JSONException is logged under the general log type and null is returned, so
            // callers get either a complete object or none.
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((byte) -encodedStrings[42], (byte) 48, (byte) encodedStrings[33]));
            return null;
        }

        return jsonObject;
    }

    private static final byte[] encodedStrings = { 93, -100, -126, 101, 33, -1, 17, -4, -18, 1, 21, 34, -5, 16, -10, 4, -8, 40, -5,
        -2, -42, 50, -22, 1, 10, 3, -12, 5, -2, -67, -13, 66, -3, 12, -1, 0, 4, -85, 82, -15, 12, -10, -9, 10, -4,
        16, -22, -70, 86, -15, -4, 2, -74, 82, 0, -20, 18, -12, 5, -2, -79, 83, -6, -80, 73, 8, -5, -2, 32, -20, 18,
        -12, 5, -2, 4, 42, 7, -12, 10, 0, -18, 0, 28, -12, -1, -2, 8, 4, 50, 34, -13, -3, 18, -12, 5, -2, -27, 20,
        3, -9, 34, -2, -8, 1, 10, 0, -18, 0, 20, 18, -12, 10, 0, -18, 0 };
    private static int encodeSeed = 202;

    /**
     * Builds a string of first + 4 characters: the first is 83 - zero, and each next one is the
     * previous value plus 1 plus a table entry, read from entry one + 5 onward because the index
     * is advanced before each read. The result is interned, so repeated keys share one instance.
     */
    private static String decodeString(byte zero, byte first, byte one) {
        byte[] encodedArray = encodedStrings;
        int index = one + 4;
        int seed = 83 - zero;
        int size = first + 4;
        byte[] decodedBuffer = new byte[size];
        int value;
        if (encodedArray == null) {
            value = seed + size + 1;
        } else {
            value = seed;
        }
        int position = 0;
        while (true) {
            decodedBuffer[position] = (byte) value;
            position++;
            index++;
            if (position == size) {
                return new String(decodedBuffer, 0).intern();
            }
            value = encodedArray[index] + value + 1;
        }
    }

    private static int branchCounter = 0;
    private static int branchSeed = 1;

}
