/*
 * Bridges Google Play services activity recognition to an ActivitySink. When the GoogleApiClient
 * connects, onConnected calls requestUpdates with the stored interval, and requestUpdates
 * registers a broadcast PendingIntent. The receiver field turns each delivered intent into a
 * nine-slot confidence array with a wall-clock timestamp and passes it to the sink. Log messages
 * and the intent action are built at run time by decodeString from stringTable, and many of the
 * byte arguments passed to it are read from that same table. A suspended connection is reconnected
 * at once, while failed connections and update-request results are ignored.
 */
package fenronor.mobility.internal;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;

/**
 * The class is its own connection callback, failure listener and result callback, so these methods
 * only run if this instance is registered with the GoogleApiClient that is stored in apiClient.
 */
public final class ActivityRecognitionClient implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback
{
    /**
     * Holds the deltas that decodeString reads. Many call sites also take their decodeString
     * arguments from fixed indices here, so changing one byte can shift the start, first character
     * or length of several strings at once.
     */
    public static final byte[] stringTable = { 
        64, -38, 84, 21, 3, 1, -1, 5, -35, -15, -8, -1, 82, -86, 3, 77, -84, 11, -14, -6, 
        14, -16, -3, 82, -67, -4, -19, 9, -15, 11, -13, -7, 87, -70, -3, -17, 13, 0, -19, 3, 
        -5, 80, -87, 3, 10, 1, -21, 13, -16, 67, 12, -43, -39, -8, 13, -15, -6, 19, -13, 74, 5, 
        1, -5, -3, -10, 7, -35, -15, -8, -1, 82, -86, 3, 77, -85, -3, 17, -19, -4, 82, -67, -4, -19, 
        9, -15, 11, -13, -7, 87, -70, -3, -17, 13, 0, -19, 3, -5, 66, 12, -43, -39, -8, 13, -15, -6, 
        19, -13, 74, -16, 7, -15, 11, -7, 5, -1, -19, 23, -11, -2, -7, -29, -10, -5, 5, -1, 66, -86, 
        3, 77, -85, -3, 17, -19, -4, 82, -67, -4, -19, 9, -15, 11, -13, -7, 87, -87, 3, 10, 1, -21, 
        13, -16, 67, 12, -41, -42, -2, 6, -7, 5, 67, -35, -17, 5, 39, -69, -11, 1, 2, -11, -8, 82, 
        -75, -12, 81, -70, -7, -12, 14, -14, -1, -2, 7, 0, -19, 13, -1, -36, -19, 9, -15, 11, -13, -7, 
        37, -21, 0, -14, 6, -9, 3, -13, 9, -8, -1, 31, -22, -15, 11, -8, 0, -15, 80, -69, -17, 11, 2, 
        -21, 13, -1, 20, -13, -1, 0, -7, 5, -9, -4, 0, -7, 5, -3, 9, -5, -2, -36, 11, -9, -5, 1, 
        -13, -7, 36, -20, -15, -6, 11, 4, -4, 53, -21, -36, -19, 9, -15, 11, -13, -7, 51, -35, -17, 13, 
        0, -19, 3, -5, 39, -39, -8, 13, -11, -8, -42, -2, 6, -7, 5, 67, -35, -49, 5, 71, -53, -36, 0, 
        1, 9, -11, 8, -3, -1, -35, -15, -8, -1, 82, -86, 3, 77, -85, -3, 3, -3, 78, -67, -4, -19, 9, 
        -15, 11, -13, -7, 87, -70, -3, -17, 13, 0, -19, 3, -5, -5, 5, -2, 3, -7, 5, -42, -2, 6, -7, 
        5, 67, -35, -49, 5, 71, -37, -46, -1, -2, 7, 0, -19, 13, -1, 9, -5, -10, 9, -7, 5 
        };
    /**
     * Only used as the context for the broadcast PendingIntent.
     */
    public Context context;
    private final ActivitySink sink;
    public BroadcastReceiver receiver;
    /**
     * The constructor does not set this. requestUpdates and onConnectionSuspended dereference it,
     * so it must be assigned before either of them runs.
     */
    public GoogleApiClient apiClient;
    /**
     * Its providers map must hold a ConfigValue under BucketKey.SENSOR_RECORD, because every
     * connection log here casts that entry and reads its sensorTimestamp.
     */
    public ProviderRegistry settings;
    /**
     * Public and mutable. Several decodeString calls mix it into their arguments, so changing it
     * changes those strings.
     */
    public static int seed = 30;
    public boolean isActive;
    /**
     * The interval in milliseconds that onConnected requests. It defaults to 600000, which is ten
     * minutes.
     */
    public long updateIntervalMillis;
    private static int nextIndex = 0;
    private static int nextInstance = 1;
    public ActivityRecognitionClient(final Context context, final ActivitySink sink, final ProviderRegistry settings)
    {
        super();
        // Each broadcast is stamped with the wall-clock time at receipt, not the time stored in
        // the recognition result.
        this.receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(final Context context, final Intent intent) {
                final ActivityRecognitionResult extractResult = ActivityRecognitionResult.extractResult(intent);
                // The nine slots match activity types 0 to 8, the same range that getLabel names.
                // getActivityConfidence gives 0 for a type that is absent from the result.
                final int[] array = new int[9];
                for (int i = 0; i < array.length; ++i) {
                    array[i] = extractResult.getActivityConfidence(i);
                }
                final long currentTimeMillis = System.currentTimeMillis();
                ActivityRecognitionClient.this.sink.onResult(currentTimeMillis, array);
            }
        };
        this.context = context;
        this.sink = sink;
        this.settings = settings;
        this.isActive = false;
        this.updateIntervalMillis = 600000L;
        // Logged once per instance, before any connection exists.
        Logger.getInstance().log(EventTypes.EventType.INFO, decodeString(181, (byte)ActivityRecognitionClient.stringTable[37], (byte)(-ActivityRecognitionClient.stringTable[120])));
    }
    
    /**
     * The status of each requestActivityUpdates call arrives here and is not inspected.
     */
    @Override
    public final void onResult(@NonNull final Result result) {
    }
    
    /**
     * Returns a decoded name for activity types 0 to 8. Any other value, whether negative or
     * larger, gets the same string as type 4, because the default branch passes identical
     * arguments.
     */
    public static String getLabel(final int activityType) {
        String label;
        switch (activityType) {
            case 0:
                label = decodeString(103, (byte)ActivityRecognitionClient.stringTable[4], (byte)ActivityRecognitionClient.stringTable[167]);
                break;
            case 1:
                label = decodeString(220, (byte)ActivityRecognitionClient.stringTable[5], (byte)ActivityRecognitionClient.stringTable[5]);
                break;
            case 2:
                label = decodeString(109, (byte)ActivityRecognitionClient.stringTable[20], (byte)ActivityRecognitionClient.stringTable[167]);
                break;
            case 3:
                label = decodeString(225, (byte)(ActivityRecognitionClient.seed & 0x73), (byte)ActivityRecognitionClient.stringTable[37]);
                break;
            case 4:
                label = decodeString(55, (byte)ActivityRecognitionClient.stringTable[219], (byte)ActivityRecognitionClient.stringTable[167]);
                break;
            case 5:
                label = decodeString(340, (byte)ActivityRecognitionClient.stringTable[57], (byte)ActivityRecognitionClient.stringTable[167]);
                break;
            case 6:
                // Unlike the other cases, this one also reads its offset argument from
                // stringTable.
                label = decodeString((short)ActivityRecognitionClient.stringTable[6], (byte)(-ActivityRecognitionClient.stringTable[205]), (byte)ActivityRecognitionClient.stringTable[37]);
                break;
            case 7:
                label = decodeString(214, (byte)(-ActivityRecognitionClient.stringTable[205]), (byte)ActivityRecognitionClient.stringTable[167]);
                break;
            case 8:
                label = decodeString(315, (byte)ActivityRecognitionClient.stringTable[76], (byte)ActivityRecognitionClient.stringTable[167]);
                break;
            default:
                label = decodeString(55, (byte)ActivityRecognitionClient.stringTable[219], (byte)ActivityRecognitionClient.stringTable[167]);
                break;
        }
        return label;
    }
    
    /**
     * Registers for activity updates every n milliseconds, but only while apiClient is connected.
     * Otherwise it just logs and returns, and onConnected requests again later with
     * updateIntervalMillis. The MissingPermission lint is suppressed, so granting the permission
     * is left to the caller.
     */
    @SuppressLint({ "MissingPermission" })
    public final void requestUpdates(final long n) {
        switch (this.apiClient.isConnected() ? 1 : 0) {
            case 1: {
                final Logger instance = Logger.getInstance();
                final EventTypes.EventType info = EventTypes.EventType.INFO;
                final Object[] array = new Object[3];
                // The message, the interval n and the sensor timestamp are logged together as one
                // three-element argument array.
                final short offset = (short)ActivityRecognitionClient.stringTable[4];
                final byte b = (byte)ActivityRecognitionClient.stringTable[37];
                array[0] = decodeString(offset, b, (byte)(b | 0x30));
                array[1] = n;
                array[2] = ((ConfigValue)this.settings.providers.get(BucketKey.SENSOR_RECORD)).sensorTimestamp;
                instance.log(info, array);
                // createPendingIntent always uses the same action and request code, so repeated
                // calls address one PendingIntent and update it rather than adding another.
                ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(this.apiClient, n, this.createPendingIntent()).setResultCallback(this);
                break;
            }
            default: {
                // This default branch does not request updates. The counters updated here are also
                // written by decodeString.
                final int counter = ActivityRecognitionClient.nextIndex + 113;
                ActivityRecognitionClient.nextInstance = counter % 128;
                Logger.getInstance().log(EventTypes.EventType.INFO, decodeString(115, (byte)ActivityRecognitionClient.stringTable[7], (byte)(ActivityRecognitionClient.seed | 0x20)), Long.valueOf(((ConfigValue)this.settings.providers.get(BucketKey.SENSOR_RECORD)).sensorTimestamp));
                break;
            }
        }
    }
    
    /**
     * Builds the broadcast for the decoded action with request code 1231 and flag 134217728, which
     * is PendingIntent.FLAG_UPDATE_CURRENT. The receiver field only gets these broadcasts if it is
     * registered for that same action.
     */
    public final PendingIntent createPendingIntent() {
        final Intent intent = new Intent(decodeString(229, (byte)ActivityRecognitionClient.stringTable[50], (byte)(ActivityRecognitionClient.seed + 3)));
        return PendingIntent.getBroadcast(this.context, 1231, intent, 134217728);
    }
    
    @Override
    public final void onConnected(@Nullable final Bundle bundle) {
        Logger.getInstance().log(EventTypes.EventType.INFO, decodeString(321, (byte)ActivityRecognitionClient.stringTable[156], (byte)(-ActivityRecognitionClient.stringTable[9])), Long.valueOf(((ConfigValue)this.settings.providers.get(BucketKey.SENSOR_RECORD)).sensorTimestamp));
        // The stored interval is used here, so a new updateIntervalMillis takes effect only on the
        // next connect or on an explicit requestUpdates call.
        this.requestUpdates(this.updateIntervalMillis);
    }
    
    @Override
    public final void onConnectionSuspended(final int cause) {
        // The reconnect is requested before logging. Once it succeeds, onConnected requests
        // updates again.
        this.apiClient.connect();
        Logger.getInstance().log(EventTypes.EventType.INFO, decodeString(266, (byte)ActivityRecognitionClient.stringTable[156], (byte)(-ActivityRecognitionClient.stringTable[9])), Long.valueOf(((ConfigValue)this.settings.providers.get(BucketKey.SENSOR_RECORD)).sensorTimestamp));
    }
    
    /**
     * A failure is neither logged nor retried, so updates do not start until something else
     * connects apiClient.
     */
    @Override
    public final void onConnectionFailed(@NonNull final ConnectionResult connectionResult) {
    }
    
    /** Builds a string of shortCount + 5 characters from the deltas in stringTable. */
    public static String decodeString(final int shortLength, final int index, final short shortCount) {
        final byte[] table = ActivityRecognitionClient.stringTable;
        // Example: a shortCount of 2 gives 7 characters, using the six deltas from
        // table[shortLength + 5] to table[shortLength + 10].
        final int n = shortCount + 5;
        final byte[] buffer = new byte[n];
        // i is incremented before each read, so the first delta used is table[shortLength + 5].
        // The first character is index + 65, and each later one is the previous value minus the
        // delta minus 2.
        int i = shortLength + 4;
        int n3 = index + 65;
        int written = 0;
        while (true) {
            ++i;
            // Each value is truncated to a byte, so it wraps when the running total leaves the
            // range -128 to 127.
            buffer[written++] = (byte)n3;
            if (written == n) {
                // String(byte[], hibyte) with hibyte 0 turns each byte b into the char (b & 0xFF),
                // so negative bytes give chars 128 to 255. Interning makes equal results share one
                // instance.
                return new String(buffer, 0).intern();
            }
            final byte b = table[i];
            // rolling counters shared with requestUpdates
            ActivityRecognitionClient.nextIndex = (ActivityRecognitionClient.nextInstance + 31) % 128;
            n3 = n3 - b - 2;
            ActivityRecognitionClient.nextIndex = (ActivityRecognitionClient.nextInstance + 105) % 128;
        }
    }
}
