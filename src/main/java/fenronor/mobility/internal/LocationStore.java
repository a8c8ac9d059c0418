package fenronor.mobility.internal;

import fenronor.pd.internal.PermissionUtil;
import fenronor.pd.service.MobilityService;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocationStore {
	/**
	 * Every string literal in this class is rebuilt from this table, so changing, reordering or
	 * trimming any entry changes every decoded text that reads through that index.
	 */
	static final byte[] encodedData = {23, -45, 121, -28, -33, 1, 14, 3, -11, -2, 15, 6, -19, 0, 20, -16, -1, -26, -7, -2, 8, 2, 69, -83, 6, 80, -66, -14, 14, 5, -18, 16, 70, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, -82, 19, -11, -2, 5, 8, -13, -32, 20, -16, -1, 35, -18, 3, -11, -2, 15, 17, -20, -3, 9, -26, -7, -2, 8, 2, 69, -83, 6, 80, -67, 0, -6, 8, -14, 16, 70, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, -75, 12, 0, -2, -6, 4, -4, 8, 72, -69, -2, -2, 8, -30, -16, 50, -42, -7, 12, -10, 0, 18, 0, -29, -12, 72, -76, 85, -86, 6, 10, -10, 16, 70, -83, 6, 80, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, -75, 12, 0, -2, -6, 1, 4, -4, 8, -20, -18, -33, 1, 24, -20, 0, -2, -6, 41, -28, -18, 20, 52, -69, -3, 5, -33, 1, 17, -13, -11, -2, 5, 8, 18, -20, -3, 9, -34, 13, 3, -18, 12, -5, 2, 44, -43, 4, 1, 8, 3, -16, 33, -20, -3, 9, -30, -16, 35, -33, 14, -13, 1, -1, 4, 14, -20, 0, -2, -6, -34, 2, 8, -34, 5, -16, 10, -4, 8, -42, -7, 12, -10, 0, 18, 0, -28, 12, 1, 2, -8, -4, -50, -18, 3, -11, -2, 15, -14, -13, -11, -2, 5, 8, -13, -33, 12, 0, -34, 13, 3, -18, 12, -5, 2, 27, -20, -3, 9, -30, -16, 32, -13, -11, -2, 5, 8, 18, -20, -3, 9};
	MobilityService service;
	private static int seedA = 176;

	public LocationStore(MobilityService service) {
		this.service = service;
	}

	static String buildSummary(ArrayList<LocationRecord> track, CollectionStatus period, DataCollector.OutputFormat source) {
		StringBuilder sb = new StringBuilder();
		// The record header comes first, so parseRecords can tell where one record ends and the
		// next begins.
		sb.append(decodeString((byte)encodedData[270], (byte)encodedData[13], (short)encodedData[5])).append(decodeString((byte)-encodedData[195], (byte)104, (short)encodedData[16]));
		// Only the first fix's createdAt is written to the header, so an empty track throws
		// IndexOutOfBoundsException here.
		sb.append(track.get(0).createdAt).append(decodeString((byte)-encodedData[195], (byte)encodedData[32], (short)encodedData[16])).append(period.name()).append(decodeString((byte)-encodedData[195], (byte)encodedData[32], (short)encodedData[16])).append(source.name()).append(decodeString((byte)-encodedData[195], (byte)104, (short)encodedData[16]));
		Iterator<LocationRecord> iter = track.iterator();
		while (iter.hasNext()) {
			LocationRecord fix = iter.next();
			sb.append(fix.describe()).append(decodeString((byte)-encodedData[195], (byte)104, (short)encodedData[16]));
		}
		// The substring spans the whole text, so the result is identical to sb.toString().
		return sb.toString().substring(0, sb.toString().length());
	}

	public final JSONObject loadData() {
		JSONObject json = null;
		try {
			// The file is closed only when readText returns normally; an IOException from the read
			// leaves the stream open.
			FileInputStream infile = service.openFileInput(decodeString((byte)-encodedData[3], (byte)(encodedData[113]-1), (short)155));
			String input = PermissionUtil.readText(infile);
			infile.close();
			json = parseRecords(input);
		} catch (IOException e) {
			// a missing or unreadable file yields null
		} 
		return json;
	}

	/**
	 * Returns null when parsing fails with a JSONException; other runtime failures, such as a bad
	 * number or a short line, are not caught here.
	 */
	private static JSONObject parseRecords(String input) {
		JSONObject times = new JSONObject();
		JSONArray recs = new JSONArray();
		double scale = 1000;
		try {
			Iterator<String> lines = Arrays.asList(input.split(decodeString((byte)-encodedData[195], (byte)104, (short)encodedData[16]))).iterator();
			// On empty input, split still yields one element, so next() does not throw, and the
			// null check below never fires.
			String tag = lines.next();
			if (tag == null) {
				return null;
			}
			while (lines.hasNext()) {
				// a header line starts the next record
				if (decodeString((byte)encodedData[270], (byte)encodedData[13], (short)encodedData[5]).equals(tag)) {
					tag = lines.next();
					continue;
				}
				JSONObject jtime = new JSONObject();
				// The tag line must hold at least three fields, or arr1[2] throws
				// ArrayIndexOutOfBoundsException.
				String[] arr1 = tag.split(decodeString((byte)-encodedData[195], (byte)encodedData[32], (short)encodedData[16]));
				String gps_time = arr1[0];
				String sys_time = arr1[1];
				String utc_time = arr1[2];
				// The time is divided by 1000 as a double before formatting, so 1500 becomes 1.5
				// in the chosen format.
				jtime.put(decodeString((byte)-encodedData[121], (byte)(-encodedData[121]+2), (short)(encodedData[113]-1)), String.format(Locale.US, decodeString((byte)(encodedData[167]-1), (byte)77, (short)234), Long.parseLong(gps_time) / scale));
				jtime.put(decodeString((byte)39, (byte)38, (short)210), sys_time);
				jtime.put(decodeString((byte)(encodedData[167]-1), (byte)(encodedData[167]-1-3), (short)(seedA|73)), utc_time);
				JSONArray jfixes = new JSONArray();
				// A record must hold at least one fix line after its time line; otherwise next()
				// throws NoSuchElementException.
				tag = lines.next();
				while (true) {
					String[] arr = tag.split(decodeString((byte)-encodedData[195], (byte)encodedData[32], (short)encodedData[16]));
					JSONObject jfix = new JSONObject();
					jfix.put(decodeString((byte)-encodedData[195], (byte)-encodedData[17], (short)encodedData[16]), Float.parseFloat(arr[0]));
					jfix.put(decodeString((byte)-encodedData[195], (byte)(encodedData[162]+1), (short)encodedData[16]), Float.parseFloat(arr[1]));
					jfix.put(decodeString((byte)-encodedData[195], (byte)encodedData[162], (short)encodedData[16]), Float.parseFloat(arr[2]));
					jfix.put(decodeString((byte)(encodedData[270]-1), (byte)(encodedData[113]-1), (short)170), Long.parseLong(arr[3]));
					// arr[4] is never read, so each fix line needs at least 16 fields even though
					// one is skipped.
					jfix.put(decodeString((byte)encodedData[201], (byte)(seedA&124), (short)200), Float.parseFloat(arr[5]));
					jfix.put(decodeString((byte)encodedData[201], (byte)(seedA&124), (short)106), Float.parseFloat(arr[6]));
					jfix.put(decodeString((byte)(encodedData[270]-1), (byte)(seedA&124), (short)263), String.format(Locale.US, decodeString((byte)(encodedData[167]-1), (byte)77, (short)234), Long.parseLong(arr[7]) / scale));
					jfix.put(decodeString((byte)encodedData[167], (byte)(encodedData[167]-3), (short)153), Float.parseFloat(arr[8]));
					jfix.put(decodeString((byte)(encodedData[167]-1), (byte)(encodedData[167]-1-2), (short)214), Float.parseFloat(arr[9]));
					jfix.put(decodeString((byte)encodedData[167], (byte)(encodedData[113]-1), (short)encodedData[16]), Float.parseFloat(arr[10]));
					jfix.put(decodeString((byte)encodedData[270], (byte)(encodedData[270]|6), (short)(seedA|76)), String.format(Locale.US, decodeString((byte)(encodedData[167]-1), (byte)77, (short)234), Long.parseLong(arr[11]) / scale));
					jfix.put(decodeString((byte)(encodedData[58]+1), (byte)(encodedData[113]-1), (short)223), Float.parseFloat(arr[12]));
					jfix.put(decodeString((byte)39, (byte)(encodedData[270]-1), (short)230), Float.parseFloat(arr[13]));
					jfix.put(decodeString((byte)37, (byte)(seedA&124), (short)217), Float.parseFloat(arr[14]));
					jfix.put(decodeString((byte)(encodedData[162]+1), (byte)38, (short)182), String.format(Locale.US, decodeString((byte)(encodedData[167]-1), (byte)77, (short)234), Long.parseLong(arr[15]) / scale));
					jfixes.put(jfix);
					if (!lines.hasNext()) {
						break;
					}
					tag = lines.next();
					// Stopping on a header leaves tag set to that header, and the outer loop then
					// reads the next time line.
					if (decodeString((byte)encodedData[270], (byte)encodedData[13], (short)encodedData[5]).equals(tag)) {
						break;
					}
				}
				jtime.put(decodeString((byte)37, (byte)(encodedData[270]-1), (short)(seedA|67)), jfixes);
				recs.put(jtime);
			}
			times.put(decodeString((byte)37, (byte)encodedData[270], (short)(encodedData[270]|205)), recs);
			return times;
		} catch (JSONException e) {
			Logger.getInstance().log(EventTypes.EventType.ERROR, decodeString((byte)encodedData[11], (byte)encodedData[194], (short)encodedData[99]), e);
		}
		return null;
	}

	public final void deleteData() {
		try {
			service.deleteFile(decodeString((byte)-encodedData[3], (byte)(encodedData[113]-1), (short)155));
		} catch (Exception e) {
			Logger.getInstance().log(EventTypes.EventType.ERROR, decodeString((byte)encodedData[13], (byte)encodedData[194], (short)(encodedData[194]|19)));
		}
	}
	
	/**
	 * The output length is 44 minus seed, and each byte is the previous one shifted by a table
	 * entry starting at initSeed + 5, so the offsets must stay inside encodedData.
	 */
	static String decodeString(byte seed, byte toggleVal, short initSeed) {
        byte[] array = new byte[44 - seed];
        int i=-1, g = 114-toggleVal;
        while (true) {
        	array[++i] = (byte) (g);
        	if (i == array.length-1) break;
        	int c = encodedData[initSeed + 5 + i];
        	g-=c-1;
        }
        // Interning makes each decoded literal a shared instance, just as a literal would be.
        return new String(array, 0).intern();
    }
}
