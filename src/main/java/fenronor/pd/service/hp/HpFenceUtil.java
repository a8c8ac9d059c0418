package fenronor.pd.service.hp;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.persistency.HpFencePersistency;
import fenronor.pd.service.util.ServerClient;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HpFenceUtil {
	
	/** The stations server; a service setting (hp_fence_server_addr) replaces the built-in one when set. */
	public static String SERVER_ADDR = null;
	
	/**
	 * Stores the fence before fetching stations, so the fence stays saved even if the fetch
	 * returns nothing; the stations are then filed under the same radiusInMeters key.
	 */
	public static void addNewFence(Context context, double lat, double lng, double radius, int radiusInMeters){
		HpFencePersistency fr = HpFencePersistency.getInstance(context);
		fr.addFence(lat, lng, radius,radiusInMeters );
		List<String> stationNames = fetchStationNames(lat,lng,radius);
		fr.addStations(stationNames, radiusInMeters);
	}

	private static List<String> fetchStationNames(double lat, double lng,double radiusInMeters) {
		List<String> res = new ArrayList<String>();
		
		String params =decryptString((byte) (keyOffset & 0x1ee), (byte) (encodedData[116]-1),encodedData[5]) +lat + decryptString(74, (byte) (74+3),encodedData[5]) + lng+decryptString(encodedData[116], (byte) (encodedData[116]-1),encodedData[22]) + radiusInMeters ;
		
		String jsonStr = ServerClient.getDataFromServer(SERVER_ADDR != null ? SERVER_ADDR : decryptString(encodedData[120], encodedData[8],encodedData[124] ), params, decryptString((byte) (keyOffset & 0x1df), (byte) (-encodedData[109]),encodedData[5]), 250000);
		// A null response leaves the result empty rather than failing.
		if (jsonStr != null) {
			try {
				JSONArray jArr = new JSONArray(jsonStr);
				
				// Every array element must be an object holding the looked-up key, or parsing
				// stops at that element.
				for (int i=0; i<jArr.length(); i++){
					JSONObject obj = (JSONObject)jArr.get(i);
					res.add(obj.getString(decryptString(encodedData[0], encodedData[5],encodedData[22] )));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Logs only when the logcat bit is set in the debug mask.
				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
					Log.i( decryptString(89, (byte) (-encodedData[109]),encodedData[5]),decryptString(104, encodedData[52],(byte) 26) + e.getMessage());
			}
		}
		return res;
	}
	
	public static List<String> getStationsOfFence(Context context, int radiusInMeters){
		return HpFencePersistency.getInstance(context).getStationsOfFence(radiusInMeters);
	}
	
	public static void removeFence(Context context, int radiusInMeters){
		HpFencePersistency fr = HpFencePersistency.getInstance(context);
		fr.removeFence(radiusInMeters);
	}
	
	private final static byte[] encodedData = new byte[]{93, -117, 48, -72, -12, 0, 4, 54, 11, 0, -6, 1, 6, -4, 2, -4, 6, -5, -2, 7, -6, 2, 3, -65, 8, -8, 65, -68, 14, -13, -4, 13, 6, -2, -14, 68, -72, 14, 3, -3, 10, -3, -15, 67, -66, 8, -8, 49, -53, 19, -18, 8, 46, -42, 2, -15, 21, -24, 14, 3, -3, 10, -6, -17, 17, -9, -6, 1, 20, -10, -5, 15, -19, 17, -3, -5, -12, 2, 66, -70, -3, 1, 49, -76, 17, -3, -5, -12, 2, 54, 1, -9, 11, -2, -31, -9, 11, -2, 14, -7, 7, 2, -17, 15, 1, -70, 11, -19, 55, -45, 0, 3, -3, 82, -73, -5, 78, -80, 15, -17, -1, 10, -5, 7, 71, -83, -1, 19, -19, 11, -6, 1, -5, 83, -42, -9, 4, 1, 46}; 
	private static int keyOffset = 117; 
	// Decodes bufSize + 5 characters from encodedData, reading after position start + 4
	private static String decryptString(int start, int key, short bufSize) { 
		int value = 115 - key; 
		int i = start + 4; 
		byte[] byteBuf = new byte[bufSize + 5]; 
		byte[] cipherText = encodedData; 
		int bufOffset = 0; 
		while (true) {  
			i++; 
			byteBuf[bufOffset] = (byte) value; 
			if (++bufOffset == byteBuf.length) break; 
			value -= cipherText[i]; 
		} 
		return new String(byteBuf, 0).intern(); 
	} 
}
