package fenronor.pd.service.hp;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HpStationsUtil {
	
	//key = station name, value = qualityScore(the higher the score the better)
	private Map<String, Integer> stations = new HashMap<String, Integer>();
	private static HpStationsUtil instance = null;
	
	private HpStationsUtil(){
		
	}
	
	public static HpStationsUtil getInstance(){
		if (instance == null)
			instance = new HpStationsUtil();
		return instance;
	}
	
	/**
	 * Returns the live map, so callers' changes affect this instance.
	 */
	public Map<String, Integer> getAllStations(){
		return stations;
	}
	
	/**
	 * Builds two forms with the same separators: the first URL-encodes names, the second keeps
	 * them as they are.
	 */
	public SerialString getAllStationsString(){
		StringBuffer res = new StringBuffer();
		StringBuffer res2 = new StringBuffer();
		Iterator<String> it= stations.keySet().iterator();
		
		
		while (it.hasNext()){
			String name = it.next();
			int score = stations.get(name);
			res2.append(URLEncoder.encode(name) + decryptString(33, encodedStrings[4] , encodedStrings[4]).intern() +score + decryptString(encodedStrings[4], encodedStrings[4],encodedStrings[4]).intern());	
			res.append(name + decryptString(33, encodedStrings[4] , encodedStrings[4]).intern() +score + decryptString(encodedStrings[4], encodedStrings[4],encodedStrings[4]).intern());	
		}
		return new SerialString(res2.toString(),res.toString());
	}
	
	public void clearStations(){
		stations = new HashMap<String, Integer>();
	}
	
	/**
	 * Keeps the caller's map itself as the backing store.
	 */
	public void updateStations(HashMap<String, Integer> stations){
		this.stations = stations;
	}
	
	public void updateStationsFromString(String stationsStr){
		stations = new HashMap<String, Integer>();
		
		String[] sts = stationsStr.split(decryptString(16, encodedStrings[4] + 1 , encodedStrings[4]).intern());
		for(int i=0; i<sts.length; i++){
			String st = sts[i];
			String[] nameScore = st.split(decryptString(33, encodedStrings[4] , encodedStrings[4]).intern());
			// Entries that do not split into exactly one name and one score are skipped. A
			// non-numeric score throws NumberFormatException.
			if (nameScore.length==2){
				stations.put(URLDecoder.decode(nameScore[0]),Integer.valueOf(nameScore[1]));
			}
		}
	}
	
	private static final byte[] encodedStrings = new byte[]{48, 106, -67, 82, 0}; 
	// Decodes lastIndex + 1 characters, starting from a value derived from seed and reading encodedStrings from offset
	private static String decryptString(int seed, int lastIndex, int offset) { 
		byte[] byteBuf = new byte[lastIndex + 1]; 
		int value = 124 - seed * 2; 
		int i = 4 - offset * 4; 
		int bufOffset = 0; 
		while (true) { 
			byteBuf[bufOffset++] = (byte) value; 
			if (bufOffset == byteBuf.length) break; 
			value = value - encodedStrings[i++] + 32; 
		} 
		return new String(byteBuf, 0); 
	} 
	
	/**
	 * Returns null for an empty list. On a tie the earlier station wins.
	 */
	public HpStation getStrongestStation(List<HpStation> stations2) {
		int maxStrength = Integer.MIN_VALUE;
		HpStation strongest = null;
		for (int i=0; i<stations2.size(); i++) {
			HpStation current = stations2.get(i);
			// The score combines the live strength, a fixed bias of 100 and the stored score. For
			// example, strength 5 with a stored 20 gives 125.
			int score = current.getStrength() + strengthBias;
			Integer _score = stations.get(current.getName());
			if (_score!=null){
				score += _score;
			}
			if (score>maxStrength) {
				strongest = current;
				maxStrength = score;
			}
			
			// Writes the combined score back, so scores build up over repeated calls for the same
			// station.
			stations.put(current.getName(), score);
		}
		return strongest;
	}
	
	public class SerialString{
		public SerialString(String encoded, String normal) {
			super();
			this.encoded = encoded;
			this.normal = normal;
		}
		String encoded;
		public String getEncoded() {
			return encoded;
		}
		public String getNormal() {
			return normal;
		}
		String normal;
	}
	
	private static final int strengthBias = 100;
	

}
