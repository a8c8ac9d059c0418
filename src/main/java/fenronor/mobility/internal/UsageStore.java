/*
 * Keeps JSON objects keyed by a string field read from each object, plus the order in which those
 * keys arrived. loadState fills the store from an array in a state object. recordHits bumps
 * per-key counters and timestamps, mergeEntries swaps in new objects and logs events on them, and
 * toJson emits two arrays parsed from stored strings. Changes made to an entry by recordHits and
 * appendEvent are mirrored as text in serializedEntries, because entries is transient and
 * restoreEntries rebuilds it from that text.
 */
package fenronor.mobility.internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UsageStore implements Serializable
{
    static final byte[] decodeTable = {102,-99,-90,125,35,-17,21,3,0,19,4,10,-8,8,0,-21,21,14,-6,32,15,2,3,7,-82,69,17,-11,-2,21,-13,-67,44,11,-2,1,-44,81,-11,10,-3,0,19,-82,72,14,-1,0,-75,67,17,2,5,-81,70,-1,21,-17,-63,81,-1,-6,-66,72,11,5,-3,-10,21,32,15,2,3,7,-82,75,7,-3,13,-82,67,17,2,5,-81,75,7,7,3,-17,13,2,-5,1,-66,67,17,2,5,-81,78,-1,12,3,27,-3,7,7,3,-17,13,2,23,6,-6,-16,35,-17,14,5,37,11,3,3,-46,35,17,-13,0,19,-9,8,1,46,8,-5,8,-13,15,39,7,3,-17,13,2,-9,21,-9,8,1,-32,37,-6,39,7,3,-17,13,2,-5,1,37,-5,2,-3,7,-5,23,20,3,-46,35,17,-13,0,19,-9,8,1,39,7,3,-17,13,2};
    private static int seed = 140;
    /**
     * These are static, so every instance shares and overwrites them; each update reduces modulo
     * 128, which keeps them in 0..127.
     */
    static int cursor = 0;static int cursorAlt = 1;
    /**
     * Gains every handle passed to recordHits, whether or not it has an entry, and nothing is ever
     * removed.
     */
    private HashSet<String> knownKeys = new HashSet<String>();
    /**
     * A key repeated in the loaded array appears here more than once but only once in entries.
     */
    private ArrayList<String> keyOrder = new ArrayList<String>();
    /**
     * Java serialization drops this field, so restoreEntries must run after deserializing and
     * before anything reads it.
     */
    transient HashMap<String, JSONObject> entries = new HashMap<String, JSONObject>();
    String recentJson,  archivedJson = new String();
    /**
     * Holds the text of each entry, refreshed whenever recordHits or appendEvent changes that
     * entry.
     */
    private HashMap<String, String> serializedEntries;

    public UsageStore(final JSONObject usageStore)
    {
        loadState(usageStore);
    }

    protected final JSONObject toJson()
    {
        final JSONObject ret = new JSONObject();
        try
        {
            ret.put(decodeString((short)(decodeTable[104]-1), (byte) decodeTable[102],(short)(42) ), new JSONArray(recentJson));
            ret.put(decodeString((short)(decodeTable[9]-1), (byte) decodeTable[7],(byte)(decodeTable[32])), new JSONArray(archivedJson));
        }
        catch(final JSONException je)
        {
            // If either string is not valid JSON array text, the error is logged and the object
            // returns holding only what was put before the failure.
            Logger.getInstance().log(EventTypes.EventType.ERROR, decodeString((short)(160), (byte) (decodeTable[9]-1), (byte) (decodeTable[8])));
            return ret;
        }
        cursor=(cursorAlt+123)%128;
        switch (cursorAlt%2!=0?22:50){
	        default:
	        	break;
        }
        return ret;
    }

    protected final void restoreEntries()
    {
        // Starting from an empty map discards any live entries, and an entry whose text fails to
        // parse is dropped without stopping the rebuild.
        entries = new HashMap<String, JSONObject>();
        for(final String key : serializedEntries.keySet())
        {
            try
            {
                entries.put(key, new JSONObject(serializedEntries.get(key)));
            }
            catch(final JSONException je)
            {
            }
        }
    }

    protected final void mergeEntries(final ArrayList<String> newKeyOrder, final HashMap<String, JSONObject> newEntries)
    {
        // Both lists are cloned so that retainAll leaves the caller's list and the current
        // keyOrder untouched.
        final ArrayList<String> justAddedOrder = (ArrayList<String>)newKeyOrder.clone();
        final ArrayList<String> justRemovedOrder = (ArrayList<String>)keyOrder.clone();
        // This leaves the keys found in both the new and the current order, in the new order's
        // sequence; each key takes its object from newEntries, or null if newEntries lacks it.
        justAddedOrder.retainAll(keyOrder);
        for(final String key : justAddedOrder)
        {
            cursorAlt=(cursor+93)%128;
        	if(cursorAlt%2==0){}
        	entries.put(key, newEntries.get(key));
            appendEvent(key, decodeString((short)(decodeTable[8]), (byte) decodeTable[102],(byte)(decodeTable[32])));
            cursorAlt=(cursor+5)%128;
            if (cursorAlt%2!=0)
	          { }
           
        }
        justRemovedOrder.retainAll(newKeyOrder);
        for(final String key : justRemovedOrder)
        {
            appendEvent(key, decodeString((short)(decodeTable[75]), (byte) decodeTable[8],(byte) (decodeTable[8]|(42))));
        }
        // From here keyOrder is the caller's list itself, not a copy.
        keyOrder = newKeyOrder;
    }

    private void appendEvent(String key, String type)
    {
        // The test checks entries for a fixed decoded key rather than for the key argument; when
        // it passes, an event holding the type and the current time is appended to an array inside
        // that key's entry.
        if (entries.containsKey(decodeString((short)(decodeTable[139]+1), (byte) decodeTable[102],(byte)(decodeTable[120]-1))))
        {
            try
            {
                final JSONObject event = new JSONObject();
                event.put(decodeString((short)(35+seed), (byte) decodeTable[21],(byte)(decodeTable[133]-1)), type);
                event.put(decodeString((short)(decodeTable[49]), (byte) decodeTable[35],(short)(42)), System.currentTimeMillis());
                entries.get(key).getJSONArray(decodeString((short)(decodeTable[139]+1), (byte) decodeTable[102],(byte)(decodeTable[120]-1))).put(event);
                serializedEntries.put(key, entries.get(key).toString());
            }
            catch(final JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void loadState(final JSONObject state)
    {
        // All three collections are replaced first, so loading never mixes with earlier state; a
        // JSON error midway keeps the elements read before it.
        entries = new HashMap<String, JSONObject>();
        serializedEntries = new HashMap<String, String>();
        keyOrder = new ArrayList<String>();

        try
        {
            final JSONArray keys = state.getJSONArray(decodeString((short)(decodeTable[104] -1), (byte) decodeTable[102],(short)(42)));
            cursor=(cursorAlt+7)%128;
	        int i=0;
	        while(i<keys.length()){
       			// Each element must be an object carrying the key field; a repeated key overwrites
       			// its earlier value in entries but is appended to keyOrder again.
       			final String key = keys.getJSONObject(i).getString(decodeString((short)(170), (byte) decodeTable[52],(byte)(decodeTable[139]+1)));
                entries.put(key, keys.getJSONObject(i));
                serializedEntries.put(key, keys.getJSONObject(i).toString());
                keyOrder.add(keys.getJSONObject(i).getString(decodeString((short)(170), (byte) decodeTable[52],(byte)(decodeTable[139]+1))));
                i++;
            	cursorAlt=(cursor+25)%128;
            	if (cursorAlt%2!=0)
		          { }
            }
        }
        catch(final JSONException je)
        { 
            Logger.getInstance().log(EventTypes.EventType.ERROR, decodeString((short)(110), (byte) (decodeTable[9]-1), (byte) (decodeTable[20])));
        }
    }

    /**
     * Both lists are read by the same index, so timestamps must be at least as long as handles or
     * an IndexOutOfBoundsException is thrown; handles with no entry are skipped.
     */
    public final void recordHits(final ArrayList<String> handles, final ArrayList<Long> timestamps)
    {
        knownKeys.addAll(handles);
        final int size = handles.size();
        for(int i=0; i<size; i++)
        {
            if(entries.containsKey(handles.get(i)))
            {
                final String key = handles.get(i);
                timestamps.get(i);

                if(!entries.containsKey(key))
                {
                    continue;
                }
                cursorAlt=(cursor+67)%128;
                try
                {
                    // The first hit stamps two time fields with the current time and sets the
                    // counter to 1; later hits increment the counter and refresh only one time
                    // field, so three hits leave the counter at 3.
                    if(!entries.get(key).has(decodeString((short)(59), (byte) decodeTable[20],(byte)(decodeTable[120]))))
                    {
                        entries.get(key).put(decodeString((short)(59), (byte) decodeTable[20],(byte)(decodeTable[120])), System.currentTimeMillis());
                        entries.get(key).put(decodeString((short)(decodeTable[133]), (byte) (decodeTable[9]-1),(byte) (decodeTable[32])), 1);
                        entries.get(key).put(decodeString((short)(decodeTable[102]), (byte) -decodeTable[130],(byte)(decodeTable[139]-1)), System.currentTimeMillis());
                    }
                    else
                    {
                        int tmpInt = entries.get(key).getInt(decodeString((short)(decodeTable[133]), (byte) (decodeTable[9]-1),(byte) (decodeTable[32])));
                        entries.get(key).put(decodeString((short)(decodeTable[133]), (byte) (decodeTable[9]-1),(byte) (decodeTable[32])), ++tmpInt);
                        entries.get(key).put(decodeString((short)(decodeTable[102]), (byte) -decodeTable[130],(byte)(decodeTable[139]-1)), System.currentTimeMillis());
                    }
                    serializedEntries.put(key, entries.get(key).toString());
                }
                catch(final JSONException e)
                {
                    // entry is left as it was
                }
            }
        }
    }
    
    // Rebuilds a string from the running differences stored in decodeTable.
    static String decodeString(short offset, short start, short length){byte[] b=decodeTable;
	     // The output length is 51 minus length; the first byte is 85 minus start, and each later
	     // byte adds decodeTable[p] minus 2, with p starting just after 178 minus offset, so
	     // offset and length must keep every read inside the table.
	     int l=51-length;
	     byte[] out=new byte[l];
	     int last=l-1;
	     int p=178-offset;
	     int v=85-start;
	     int o=0;
	     // Interning makes equal field names share a single String instance.
	     while(true){out[o]=(byte)v;p++;if(o==last) return new String(out, 0).intern();o++;v=v+b[p]-2;}}
}
