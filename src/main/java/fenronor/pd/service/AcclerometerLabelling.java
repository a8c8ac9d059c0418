/*
 * Gathers accelerometer readings into a fixed 1000-slot buffer, one labelled batch at a time, and
 * writes each completed batch to an app-private file. add() feeds readings in, and
 * isLabelAvailable and isIntervalElapsed decide which ones are kept. A full buffer triggers
 * saveToPreferences, saveSamplesToFile (through buildCsv) and the MobilityService updates. The
 * per-label completion flags are the state the methods share: they decide whether add() accepts a
 * label and whether getData opens the file, and they are exported to or restored from a preference
 * string. currentLabel must stay set until the CSV is built, because buildCsv reads it.
 */
package fenronor.pd.service;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;

public class AcclerometerLabelling {

    /**
     * Readings closer together than this many milliseconds are dropped; see isIntervalElapsed.
     */
    private static final int MIN_SAMPLE_INTERVAL_MS = 20;
    /**
     * Size of one batch; add() writes to the file exactly when this many readings are stored.
     */
    private static final int MAX_SAMPLES = 1000;
    private static final int AXIS_COUNT = 2;
    private final int axisX = 0;
    private final int axisY = 1;
    private final int axisZ = 2;
    /**
     * -1 means no batch is in progress; otherwise it is the label that the partly filled buffer
     * belongs to.
     */
    private int currentLabel = -1;
    /**
     * Index of the next free slot in samples and timestamps, which is also the number of readings
     * in the current batch.
     */
    private int samplingCounter = 0;
    /**
     * One completion flag per label, so only labels 0 and 1 have a slot here.
     */
    private boolean[] labelCollected = new boolean[AXIS_COUNT];
    /**
     * Rows are indexed by axisX, axisY and axisZ; columns are sample slots.
     */
    private float[][] samples = new float[3][MAX_SAMPLES];
    /**
     * Millisecond times of the stored readings, parallel to the sample columns.
     */
    private long[] timestamps = new long[MAX_SAMPLES];
    private Context context = null;
    private Map<Integer, String> labelNames = new HashMap<Integer, String>();

    public AcclerometerLabelling(Context context) {
        this.context = context;
        this.samplingCounter = 0;
        // These names are written as the first column of every CSV row for labels 0 and 1.
        this.labelNames.put(0,
                decodeString((short)0xAE, (byte) encodedData[30], (byte) (encodedData[14] - 1)));
        this.labelNames.put(1,
                decodeString((short)0x9F,(byte) encodedData[30],(byte) encodedData[48]));
    }

    public void add(float x, float y, float z, long nanos, int label) {
        // A rejected reading leaves the buffer untouched; a negative label also throws away any
        // partial batch.
        if (!isLabelAvailable(label) || !isIntervalElapsed(nanos)) {
            return;
        }
        // Locks the batch to this label, so a reading with another label is refused until the
        // batch completes or is reset.
        currentLabel = label;
        samples[axisX][samplingCounter] = x;
        samples[axisY][samplingCounter] = y;
        samples[axisZ][samplingCounter] = z;
        timestamps[samplingCounter] = toMillis(nanos);
        samplingCounter++;
        if (samplingCounter != MAX_SAMPLES) {
            return;
        }
        // The buffer is full, so the counter rewinds for the next batch before this one is saved.
        samplingCounter = 0;
        // If no label has finished yet, any leftover file is removed, so the first completed batch
        // starts a fresh file that later batches append to.
        if (isEmpty()){
            deleteSampleFile();
        }
        // Set before saveToPreferences so that the exported string already counts this batch.
        labelCollected[label] = true;
        MobilityService.setAcclelerometerSamplesCollectedToday(saveToPreferences());
        // This must run while currentLabel still holds this label, because buildCsv names each row
        // by it.
        saveSamplesToFile();
        MobilityService.forceSaveStateData();
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                decodeString((short)(encodedData[112] - 1),(byte) (seedKey & 0x57),(byte) (seedKey & 0x57)), label);
        // Frees the buffer for any label that has not been collected yet.
        currentLabel = -1;
    }

    private boolean isLabelAvailable(int label) {
        // Any negative label acts as a cancel and discards a partial batch.
        if (label < 0) {
            if (samplingCounter > 0) {
                samplingCounter = 0;
                currentLabel = -1;
            }
            return false;
        }
        // True only for an uncollected label that matches the batch in progress, or when no batch
        // is in progress.
        return !labelCollected[label] && (currentLabel == -1 || currentLabel == label);
    }

    private boolean isIntervalElapsed(long nanos) {
        // The first reading of a batch always passes; later ones need at least 20 ms since the
        // previous stored one. For example, with the previous reading at 1000 ms, 1015 ms is
        // refused and 1020 ms is accepted.
        return samplingCounter == 0 || toMillis(nanos) - timestamps[samplingCounter - 1] >= MIN_SAMPLE_INTERVAL_MS;
    }

    private String buildCsv() {
        StringBuilder sb = new StringBuilder();
        // Writes all 1000 slots, each as label name, timestamp, x, y and z, joined by separators
        // from decodeString and closed by a row terminator.
        for (int i = 0; i < MAX_SAMPLES; i++) {
            sb.append(labelNames.get(currentLabel)).append(decodeString((short)(0xEF & (seedKey)),(byte) encodedData[48],(byte) (-encodedData[46]))).append
                    (timestamps[i]).append(decodeString((short)(0xEF & (seedKey)),(byte) encodedData[48],(byte) (-encodedData[46]))).append
                    (samples[axisX][i]).append(decodeString((short)(0xEF & (seedKey)),(byte) encodedData[48],(byte) (-encodedData[46]))).append
                    (samples[axisY][i]).append(decodeString((short)(0xEF & (seedKey)),(byte) encodedData[48],(byte) (-encodedData[46]))).append
                    (samples[axisZ][i]).append(decodeString((short)(0xEF & (seedKey)),(byte) encodedData[48],(byte) (encodedData[48] | 0x6D)));
        }
        String csv = sb.toString();
        // Drops the last character of the built text.
        return csv.substring(0, csv.length() - 1);
    }

    private void saveSamplesToFile() {
        String data = buildCsv();
        try {
            // MODE_APPEND adds this batch after earlier ones, so the file grows by one block per
            // completed batch until deleteSampleFile removes it.
            FileOutputStream fos = context.openFileOutput(decodeString((short)0xA8,(byte)  encodedData[11],(byte) (seedKey & 0xF7)),
                    Context.MODE_APPEND);
            OutputStreamWriter ow = new OutputStreamWriter(fos);
            ow.write(data);
            ow.close();
        } catch (IOException e) {
            // Write failures are only logged; the label stays marked as collected.
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                    decodeString((short)encodedData[48],(byte)(encodedData[48] | 0x25),(byte)  encodedData[15]),
                    e.getMessage());
        }
    }

    public String getData() {
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
    		decodeString((short)0x99,(byte) 0x27,(byte)  encodedData[14]));
    	StringBuilder values = new StringBuilder();
    	// When no label has been collected, the file is not opened and an empty string is
    	// returned.
    	if (!isEmpty()) {
    		try {
    			final FileInputStream fis = context.openFileInput(decodeString((short)0xA8,(byte)  encodedData[11],(byte) (seedKey & 0xF7)));
    			InputStreamReader st = new InputStreamReader(fis);
    			char[] buff = new char[100];
    			int read;
    			// Reads in chunks of up to 100 characters until read returns -1 at the end of the
    			// stream.
    			while ((read = st.read(buff)) > 0) {
    				values.append(String.copyValueOf(buff, 0, read));
    			}
    			st.close();
    		} catch (Exception e) {
    			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, 
                        decodeString((short)(seedKey & 0xEF),(byte) ((seedKey & 0xEF) - 1), (byte) encodedData[15]),
                                e.getMessage());
    		}
    	} else {
    		return "";
    	}
    	return values.toString();
    }

    private long toMillis(long nanos) {
        // Integer division truncates; for example, 1,999,999 ns gives 1 ms.
        return nanos / (1000 * 1000);
    }
    
    public void resetInnerData(){
    	NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                decodeString((short)114,(byte) (seedKey & 0xEF), (byte) encodedData[14]));
    	// Clears the flags, abandons the partial batch and removes the file, so add() accepts
    	// every label again.
    	clearCollected();
    	samplingCounter = 0;
    	currentLabel = -1;
    	deleteSampleFile();
    }
    
    private void clearCollected() {
    	for (int i = 0; i < labelCollected.length; i++) {
    		labelCollected[i] = false;
    	}
    }
    
    private void deleteSampleFile() {
    	context.deleteFile(decodeString((short)0xA8,(byte) encodedData[11],(byte) (seedKey & 0xF7)));
    }
    
    public int getCurrentLabel() {
    	return currentLabel;
    }
    
    public int getSamplingCounter() {
    	return samplingCounter;
    }
    
    public boolean isEmpty() {
        // True when no label has finished a batch.
        for (boolean b : labelCollected) {
            if(b){
                return false;
            }
        }
        return true;
    }
    
    public void loadFromPreferences(String preference) {
    	// Null or empty input leaves the current flags unchanged.
    	if (TextUtils.isEmpty(preference)) {
    		return;
    	}
    	String[] prefs = preference.split(decodeString((short)(0xEF & (seedKey)),(byte) encodedData[48],(byte) (-encodedData[46])));
    	// Only a string that splits into exactly two parts is applied. A part equal to 1 sets its
    	// flag, any other number clears it, and a non-numeric part makes Integer.parseInt throw
    	// NumberFormatException.
    	if (prefs.length == 2) {
    		for (int i = 0; i < labelCollected.length; i++) {
    			labelCollected[i] = (Integer.parseInt(prefs[i]) == 1) ? true : false;
    		}
    	}
    }
    
    public String saveToPreferences() {
    	String save = "";
    	// In label order, appends one decodeString result for a set flag and a different one for a
    	// clear flag.
    	for (boolean value : labelCollected) {
    		save += (value) ? decodeString((short)0xA8,(byte) encodedData[48],(byte) encodedData[153])
    				: decodeString((short)encodedData[27],(byte) encodedData[27],(byte) encodedData[149]);
    	}
    	
    	if (TextUtils.isEmpty(save)) {
    		return save;
    	}
    	// Drops the final character of the joined text.
    	return save.substring(0, save.length() - 1);
    }

    /**
     * Byte table read by decodeString; some entries are also passed directly as its arguments.
     */
    private static byte[] encodedData =  {118, -7, 32, 5, -13, 10, -12, 14, -4, 8, -10, 9, -28, -18, 20, 52, -69, -3, 
        5, 23, -10, 2, 3, -4, 8, 3, -10, 1, 77, -83, 6, 80, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, -75, 12, 0, -2, -6, 4, -4, 8, 72, -70, 3, -14, 
        49, -28, -18, 20, 58, 0, 3, -10, 1, 77, -83, 6, 80, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, -75, 12, 0, -2, -6, 4, -4, 8, 72, -81, 14, 
        -13, 15, -14, 44, -36, 1, 10, -12, 47, -28, -18, 20, 58, 0, -2, 1, 69, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, -75, 12, 0, -2, -6, -29,
        -12, 72, -76, 85, -81, 14, 5, -2, 69, -67, 4, -18, 20, 66, -78, 10, 71, -83, 13, 4, 70, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, -75,
        12, 0, -2, -6, 1, 4, -4, 8, 5, -29, -12, 72, -76, 85, -86, 6, 10, -10, 16, 70, -83, 6, 80, -64, -1, 1, -1, -6, 8, -12, 4, 3, 9, -14, 16, -12, 83, 
        -75, 12, 0, -2, -6, 1, 4, -4, 8};
    
    /**
     * Combined with masks to form decodeString arguments.
     */
    private static int seedKey = 62;
    
    // Decodes an obfuscated string stored in encodedData.
    private static String decodeString(int seedKeyA, byte seedKeyB, byte seedKeyC) {
        // The output has seedKeyB + 1 bytes. The first byte is 119 - seedKeyC, and each next byte
        // is the previous one minus encodedData[index] plus 1, with index starting at 178 -
        // seedKeyA and moving up one per byte. For example, seedKeyB 2 yields 3 bytes and reads 2
        // table entries.
        int length = seedKeyB + 1;
        int value = 119 - seedKeyC;
        int index = 178 - seedKeyA;
        byte[] decoded = new byte[length];
        int position = 0;

        while(true) {
            decoded[position] = (byte) value;
            position++;
            if(position == length) {
                break;
            }
            value = value - encodedData[index] + 1;
            index++;
        }

        // The hibyte constructor with 0 maps each byte to a char with a zero high byte, and
        // intern() returns the pooled instance.
        return new String(decoded, 0).intern();
    }
 
}
