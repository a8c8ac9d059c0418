/*
 * Singleton logger that filters events by type, formats them into timestamped lines and appends
 * them to a file on external storage, also echoing text lines to the Android log. log checks the
 * enabled flags, builds a line from the time, epoch milliseconds, event type, data and the
 * caller's source position, then hands it to writeLine. writeLine creates the file on first use
 * and writes either plain text or XOR-masked records, each preceded by its byte length. All
 * instances share the static lock, and logFile and logDirectory must be assigned before anything
 * is written. Fixed text is rebuilt at run time by decodeString from the static byte table.
 */
package fenronor.mobility.internal;

import android.os.Environment;
import android.util.Log;

import fenronor.mobility.internal.EventTypes.EventType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class Logger
{
    /**
     * Table that decodeString reads; it must be filled by initTables before any decodeString call,
     * including the field initializer of prefix.
     */
    private static byte[] encodedBytes;
    /**
     * Set by initTables and read once in the static block to build the last lookup string.
     */
    private static int seed;
    /**
     * stackIndex and counter are only touched by lookupString, which keeps each within 0 to 127.
     */
    private static int stackIndex;
    private static int counter;

    static {
        // Must run first, because every later initializer in this block reads encodedBytes or
        // seed.
        initTables();

        stackIndex = 0;
        counter = 1;
        // Entries that lookupString returns for indexes 0 to 5; SPEED events map their second and
        // fourth data items through it.
        strings = new String[]{
                decodeString(48, encodedBytes[57], (short) (encodedBytes[57] | 0x95)),
                decodeString(encodedBytes[101], encodedBytes[57], 139),
                decodeString(encodedBytes[16], encodedBytes[196], 156),
                decodeString(encodedBytes[238], encodedBytes[40], (short) (encodedBytes[40] | 0x5e)),
                decodeString(encodedBytes[107], encodedBytes[196], (short) (encodedBytes[110] - 1)),
                decodeString(encodedBytes[0], (byte) (seed | 0x10), 278)
        };

        // Single monitor shared by setEnabled, prepareLogFile, writeLine and log; it is reentrant,
        // so writeLine may be called while log already holds it.
        lock = new Object();
        instance = null;
    }
    
    /**
     * Each per-type flag is checked only in log and suppresses just its own event type; FORCED and
     * STATUS ignore them.
     */
    public boolean locationEnabled = false;
    public boolean speedEnabled = false;
    public boolean accuracyEnabled = false;
    public boolean altitudeEnabled = false;
    public boolean bearingEnabled = false;
    public boolean verbose = false;
    /**
     * When true, lines skip the Android log and are written XOR-masked with a four-byte length
     * prefix instead of as plain text.
     */
    public boolean binaryFormat = false;
    private boolean enabled = false;
    /**
     * Values above 1.0 make log append every data item after the first; at 1.0 or below only
     * data[0] is written.
     */
    public float detailLevel = 1.0f;
    /**
     * Elements are cast to EventTypes and matched by their type field; when null, all FILTERED and
     * FILTERED_NESTED events are dropped.
     */
    public ArrayList handlers;
    public String logTag;
    public String logName;
    public File logFile;
    public File logDirectory; 
    public boolean networkEnabled = false;
    public boolean wifiEnabled = false;
    public boolean cellEnabled = false;
    public boolean gpsEnabled = false;
    public boolean sensorEnabled = false;
    public  boolean omitStackInfo = false;
    private final String prefix = decodeString((byte) -encodedBytes[6], encodedBytes[104], 263);

    /**
     * Builds a string of 45 - seed characters: the first is 121 - enc and each next one adds the
     * following table byte, starting at index 341 - len. For example, seed 40 yields five
     * characters drawn from four table entries.
     */
    private static String decodeString(int enc, int seed, int len) {
        int size = 45 - seed;
        byte[] enc_c = encodedBytes;
        byte[] deb = new byte[size];
        int i = 340 - len;
        int prev = 121 - enc;
        int j = 0;
        while (true) {
            deb[j++] = (byte) prev;
            i++;
            if (j == size) {
                // The hibyte-0 String constructor turns each byte into a char with a zero high
                // byte, and intern shares equal results.
                return new String(deb,0).intern();
            }
            prev += enc_c[i];
        }
    }

    private static void initTables() {

        encodedBytes = new byte[] {43, 79, 107, 28, 35, -8, -71, 67, 15, -13, -4, 19, -15, -1, -54, -14, 44, 3, -8, 24, -9, -17, 13, 1, -10, 6, -1, 17, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, -39, -3, 33, 24, 15, -12, 7, -11, -42, -14, 45, -13, 6, 8, -8, -27, 35, -8, -3, 32, 29, 5, -9, -43, -14, -9, -4, 17, 13, -28, -2, 17, 13, -12, 1, -19, 19, -15, 3, -8, -4, 6, -6, 6, -7, -3, 3, 1, 8, -9, -78, 83, 1, -19, 19, -15, 0, 0, 0, -74, 30, 0, -30, 53, 0, -68, 40, 0, -14, 51, 0, -51, 57, 0, -69, 37, 0, 0, 21, 11, -5, 8, 3, -9, 11, -12, 5, 18, -12, 1, -19, 19, -15, 26, -28, 5, -7, 13, -7, -2, -25, 66, 1, 5, -84, 69, 9, 1, 6, -14, 1, -72, 80, -15, 17, -17, 12, -8, 15, -15, 13, 1, 5, -5, 11, -11, -8, 11, 19, -12, 1, -19, 19, -15, 2, 6, -7, 6, -15, -1, -12, 38, 35, 3, -7, -43, -14, -12, 24, -23, 3, 26, -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, 14, -9, 13, -13, 5, -7, 24, -12, 1, -19, 19, -15, -15, 17, -7, -6, -1, 27, -12, 1, -19, 19, -15, 84, -2, -17, 2, 2, -43, -12, 38, 35, 3, -7, -43, -14, 41, 25, -3, 3, 1, 8, -9, 35, -8, 0, 2, 5, -7, -71, 73, 10, -83, 68, 5, 10, -18, 1, 10, -7, -1, -54, -14, 44, 3, -8, 24, -29, 19, -12, 3, -8, 27, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, -5, 17, 13, -25, 12, -3, -2, 18, -28, -2, 17, 13, -12, 1, -19, 19, -15, 35, -8, 0, 2, 5, -7, -71, 73, 10, -83, 69, 9, -13, 1, 10, -7, -1, -54, -14, 44, 3, -8, 24, -29, 19, -12, 3, -8, 27, -17, 7, -8, -19, -26, 18, -4, 6, -6, 6, 7, -9, 0, -32};
        seed = 15;
    }
    
    private static String[] strings;
/*
 * This class cannot be subclassed.
 */

    public static Object lock;
    
    private static Logger instance;
    
    private Logger()
    {

    }
    
    /**
     * Creates the single instance on first call; every later call returns that same object.
     */
    public static Logger getInstance()
    {
        if (instance == null)
        {
            instance = new Logger();
        }
            
        return instance;
    }
    
    public final void setEnabled(final boolean enabled)
    {
        synchronized(lock)
        {
            // The message is logged before the flag changes, and STATUS passes log even while
            // disabled, so both switching on and switching off are recorded; setting the current
            // value again logs nothing.
            if (enabled && !this.enabled) log(EventTypes.EventType.STATUS, decodeString(encodedBytes[48], encodedBytes[59], (short) -encodedBytes[38]));
            else if (!enabled && this.enabled) log(EventTypes.EventType.STATUS, decodeString(encodedBytes[48], (byte) -encodedBytes[10], 96));
        
            this.enabled = enabled;
        }
    }
    
    /**
     * Replaces any existing log file with an empty one and creates missing directories; returns
     * false if the storage state check fails or creation throws.
     */
    private boolean prepareLogFile()
    {
        synchronized(lock)
        {
            final String state = Environment.getExternalStorageState();
            
            if (decodeString(encodedBytes[154], encodedBytes[179], 169).equals(state)) {
                
                if ( logFile.exists()) {
                    logFile.delete();
                }

                if ( !logDirectory.exists()) {
                    logDirectory.mkdirs();
                }

                try {
                    logFile.createNewFile();
                }
                catch (IOException e) {
                    return false;
                }
                
                return true;
            }
            return false;
        }
    }
    
    /**
     * Returns true only when storage is in the expected state, the stream opens, the write
     * succeeds and the close succeeds.
     */
    private boolean writeLine(final String line)
    {
        boolean success = false;
        
        if (binaryFormat == false) {
            Log.d(decodeString((byte) (encodedBytes[110] - 1), (byte) (encodedBytes[113] - 1), (short) ((byte) (encodedBytes[113] - 1) | 0x101)), line);
        }

        synchronized(lock)
        {
            final String state = Environment.getExternalStorageState();
            
            if (decodeString(encodedBytes[154], encodedBytes[179], 169).equals(state))
            {
                
                String prefix = "";

                // A missing file is recreated and a header string is put before this first line;
                // existing files are appended to without a header.
                if ( !(logFile.exists()) )
                {
                    try
                    {
                        prepareLogFile();
                    }
                    catch (Exception e)
                    {
                        return false;
                    }

                    prefix = decodeString(encodedBytes[48], encodedBytes[51], 337).toString();
                }
                
                FileOutputStream fos;

                try {
                    // Opens in append mode, so earlier lines are kept; if the file cannot be
                    // opened the line is dropped and false returned.
                    fos = new FileOutputStream(logFile, true);
                } catch (FileNotFoundException e1) {
                    return false;
                }
                
                // A fixed terminator is added before masking, so in binary mode it is masked too
                // and counted in the length.
                String final_string = prefix + line + decodeString((byte) (encodedBytes[2]+1), encodedBytes[0], 285);
                
                if (binaryFormat == true) {
                    final_string = xorWithKey(final_string);
                }
       
                boolean written = true;
                
                try {
                    if (binaryFormat == false) {
                        fos.write(final_string.getBytes());
                    }
                    else {
                        // each record is prefixed with its length
                        byte[] bytes = final_string.getBytes();
                        int len = bytes.length;
                        // ByteBuffer writes big-endian, so a 3-byte record is preceded by 00 00 00
                        // 03; the length counts encoded bytes, not chars.
                        fos.write(ByteBuffer.allocate(4).putInt(len).array());
                        fos.write(bytes);
                    }
                } catch (IOException e) {
                    written = false;
                }
                try {
                    // The close runs even after a failed write, and success is only set once it
                    // returns without error.
                    fos.close();
                    success = written;
                } catch (IOException e) {
                    // a failed close reports the line as not written
                }
            }
            
            return success;
        }
    }

    /**
     * Returns false when the event is filtered out, when data is empty, or when the line cannot be
     * written; otherwise writeLine's result.
     */
    public final boolean log(final EventTypes.EventType eventType, final Object... data)
    {
        if (eventType == EventType.FORCED) {
            // written regardless of the enabled flags
        }
        else if (!enabled && eventType != EventType.STATUS) {
            return false;
        }
        else if ((eventType == EventType.FILTERED || eventType == EventType.FILTERED_NESTED) && handlers == null) {
            return false;
        }
        else if (eventType == EventType.LOCATION && !locationEnabled) {
            return false;
        }
        else if (eventType == EventType.SPEED && !speedEnabled) {
            return false;
        }
        else if (eventType == EventType.ACCURACY && !accuracyEnabled) {
            return false;
        }
        else if (eventType == EventType.BEARING && !bearingEnabled) {
            return false;
        }
        else if (eventType == EventType.ALTITUDE && !altitudeEnabled) {
            return false;
        }
        else if (eventType == EventType.WIFI && !wifiEnabled) {
            return false;
        }
        else if (eventType == EventType.CELL && !cellEnabled) {
            return false;
        }
        else if (eventType == EventType.GPS && !gpsEnabled) {
            return false;
        }
        else if (eventType == EventType.SENSOR && !sensorEnabled) {
            return false;
        }

        // The timestamp pattern and all separators come from the table, and a new format object is
        // made on each call.
        final DateFormat dateFormat = new SimpleDateFormat(decodeString(encodedBytes[94], (byte) (encodedBytes[94] | 0x16), (short) ((byte) (encodedBytes[94] | 0x16) | 0xe1)));
        final Date date = new Date();
        final String now = dateFormat.format(date);
        int topFrame = -1;
        // Captured before taking the lock so the frame offsets below stay relative to this call
        // chain.
        final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        
        for (int i = 0; i < trace.length; i++) {
            // Finds the first frame whose method name matches a fixed name; the caller's frame is
            // then counted from that position.
            if (trace[i].getMethodName().equalsIgnoreCase(decodeString(encodedBytes[22], (byte) -encodedBytes[46], 265))) {
                topFrame = i;
                break;
            }
        }

        synchronized (lock) {
            // Empty data is rejected even for FORCED events.
            if (data.length == 0) return false;
            
            if (eventType == EventType.FORCED) {
                // FORCED lines carry only data[0] and no stack position, and ignore detailLevel.
                final String header = now + decodeString('M', encodedBytes[16], 337) + date.getTime() + decodeString('M', encodedBytes[16], 337) + eventType;
                return writeLine(header + decodeString('M', encodedBytes[113], 163) + decodeString('Y', encodedBytes[179], 116) + data[0]);
            }
            if (eventType == EventType.FILTERED || eventType == EventType.FILTERED_NESTED) {
                boolean found = false;

                // Accepted only if some handler entry has the same type; handlers are read under
                // the lock because they are shared.
                for (int i = 0; i < handlers.size(); i++) {
                    if (((EventTypes) handlers.get(i)).type == eventType) {
                        found = true;
                        break;
                    }
                }

                if (!found) return false;
            }
            else if (eventType == EventType.SPEED) {
                // Fewer than four items writes a marker line and reports failure.
                if (data.length < 4) {
                    writeLine(now + decodeString('M', encodedBytes[94], (short) (encodedBytes[94] | 0xe1)));
                    return false;
                }
                // Both items must be decimal integer text, else parseInt throws; indexes outside 0
                // to 5 become a fallback string. The caller's varargs array is changed in place.
                data[1] = lookupString(Integer.parseInt(data[1].toString()));
                data[3] = lookupString(Integer.parseInt(data[3].toString()));
            }
            String m = now + decodeString('M', encodedBytes[16], 337) + date.getTime() + decodeString('M', encodedBytes[16], 337) + eventType + ((data.length > 0) ? (decodeString('M', encodedBytes[16], 337) + data[0]) : "");
            
            // Each non-null item is followed by a separator, while a null item adds a fixed string
            // without one.
            if (detailLevel > 1.0f) {
                m = m + decodeString('M', encodedBytes[16], 337);
                for (int i = 1; i < data.length; i++) {
                    m += (data[i] == null ? decodeString(encodedBytes[0], encodedBytes[104], encodedBytes[94]) : new StringBuilder().append(data[i].toString()).append(decodeString('M', encodedBytes[16], 337)).toString());
                }
                // Drops the last character of the built line, which removes the trailing separator
                // after the final non-null item.
                m = m.substring(0, m.length() - 1);
            }
            
            if (omitStackInfo == false) {
                String stackInfo = decodeString('M', encodedBytes[98], 110);
                
                // If no matching frame was found, the fixed default text is used instead of a
                // source position.
                if (topFrame != -1) {
                    // skip the logging frames to reach the caller
                    int traceIndex = topFrame + ((eventType != EventType.FILTERED_NESTED) ? ((eventType == EventType.BEARING) ? 2 : 1) : 3);    
                    // The offset is 1 past the match, 2 for BEARING and 3 for FILTERED_NESTED;
                    // with a match at index 4, a normal event reads frame 5.
                    if (traceIndex < trace.length) {
                        stackInfo = decodeString('M', encodedBytes[113], 163) + trace[traceIndex].getFileName() + decodeString('M', (byte) (encodedBytes[113] - 1), (short) ((byte) (encodedBytes[113] - 1) | 0x109)) + trace[traceIndex].getMethodName() + decodeString('M', encodedBytes[179], 284) + trace[traceIndex].getLineNumber();
                    }
                }
                
                m = m + stackInfo;
            }
                    
            return writeLine(m);
        }
    }
    
    /**
     * Indexes 0 to 5 return the table entry; any other value, including negatives, returns a fixed
     * fallback string.
     */
    private static String lookupString(final int position)
    {
        if (position >= 0 ? true : false) {
            if (position < strings.length ? true : false) {
                stackIndex = (counter + 47) % 128;
                return strings[position];
            }
        }
        String failSafe = decodeString((byte) -encodedBytes[10], encodedBytes[57], 259);
        counter = (stackIndex + 25) % 128;
        return failSafe;
    }

    /**
     * Masks each char with a five-char repeating key; applying it twice restores the input, and an
     * empty string is returned unchanged.
     */
    private String xorWithKey(String final_string) {
        char[] key = new char[] { 'k','e','y','0','1' };
        char c;

        if(final_string.length() != 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, j = 0; i < final_string.length() ; i++) {
                c = (char) (final_string.charAt(i) ^ key[j]);
                // The key index wraps, so characters 0, 5, 10 and so on all use the first key
                // char.
                j = (++j % 5);
                sb.append(c);
            }
            final_string =sb.toString();
        }

        return final_string;
    }

   
}
