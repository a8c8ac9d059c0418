/*
 * Connects Android activity recognition from the Google Play services library to an event
 * reporter. isAvailable and isReady both run the same check: a runtime class lookup followed by a
 * permission check. isMatch creates an ActivityRecognitionClient once and stores the requested
 * interval on it. It then either connects a new GoogleApiClient and registers a broadcast
 * receiver, or asks the live client for updates again. isEmpty stops all of this, so isMatch must
 * have created the recognizer before isEmpty is called.
 */
package fenronor.mobility.internal;

import fenronor.mobility.internal.EventTypes.EventType;
import fenronor.pd.internal.PermissionUtil;
import fenronor.pd.service.MobilityService;

import android.content.Context;
import android.content.IntentFilter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

public final class ActivityRecognitionTracker extends AbstractEventReporter {
  /**
   * Source table for decodeString; entries read from this table also serve as the decode keys
   * passed to it.
   */
  private static final byte[] encodedBytes = { 71,108,54,12,41,1,-7,6,-6,-18,20,-1,13,-7,8,-4,12,-10,7,0,13,-1,-62,58,9,1,-7,6,-6,-54,
      52,14,-9,15,-2,-5,-4,-53,58,7,7,-68,63,4,-11,-1,20,-10,7,0,-63,20,35,18,-10,14,-12,12,6,-38,20,-1,13,-7,8,-4,12,-10,
      7,0,-27,20,15,3,-8,9,13,-1,-62,58,9,1,-7,6,-6,-54,52,14,-9,15,-2,-5,-4,-53,58,7,7,-68,67,-10,14,-4,-3,11,1,-9,7,0,
      -63,20,3,18,-10,14,-12,12,6,7,-12,-12,-1,13,-7,8,-4,12,-10,7,0};
  private ActivityRecognitionClient recognizer;
  private MobilityService mobilityService;
  private ProviderHolder providerHolder;
  private ProviderRegistry configHolder;

  public ActivityRecognitionTracker(MobilityService service, ProviderHolder provider,
      ProviderRegistry config) {
    mobilityService = service;
    providerHolder = provider;
    configHolder = config;
  }

  public static boolean isAvailable(Context app) {
    return hasActivityRecognition( app );
  }

  @Override
  public final boolean isReady() {
    return hasActivityRecognition( mobilityService );
  }

  // needs the class to be present and the permission to be granted
  private static boolean hasActivityRecognition(Context context) {
    boolean available = false;
    try {
      // Any Throwable from the lookup, not only ClassNotFoundException, returns false before the
      // permission is checked.
      Class.forName( decodeString( ( byte ) encodedBytes[ 19 ], ( byte ) -encodedBytes[ 34 ],
          ( byte ) encodedBytes[ 19 ] ).intern() );
    }
    catch( Throwable e ) {
      return available;
    }
    available = PermissionUtil.hasPermission( context, decodeString (( byte ) encodedBytes[ 19 ],  (byte) encodedBytes[ 24 ],  (byte) encodedBytes[ 73 ]).intern() );
    return available;
  }

  @Override
  public final boolean isMatch(Rankable cell) {
    if( !super.isMatch( cell ) ) {
      return false;
    }

    if( recognizer == null ) {
      // Created once and then reused; the sink is taken from providerHolder at this moment, so
      // later calls keep this first sink.
      recognizer = new ActivityRecognitionClient( mobilityService,
          ( ActivitySink ) providerHolder.nextItem(), configHolder );
    }

    // The cell must be a TimestampSample or the cast throws ClassCastException; its timestamp
    // field is taken as the interval in milliseconds.
    TimestampSample actRequest = ( TimestampSample ) cell;
    long intervalMillis = actRequest.timestamp;
    Logger.getInstance().log( EventType.DEBUG,
        ActivityRecognitionClient.decodeString( 61,
            ( byte ) ActivityRecognitionClient.stringTable[ 37 ],
            ( byte ) -ActivityRecognitionClient.stringTable[ 1 ] ) + intervalMillis );
    // Set before the branch, so the field holds the latest interval on both the first-start path
    // and the update path.
    recognizer.updateIntervalMillis = intervalMillis;
    if( !recognizer.isActive ) {
      // First start: the recognizer itself gets the connection callbacks and failures, connect()
      // returns before the connection completes, and the receiver is registered before isActive is
      // set.
      recognizer.apiClient = new GoogleApiClient.Builder( recognizer.context ).addConnectionCallbacks(
          recognizer ).addOnConnectionFailedListener( recognizer ).addApi(
          ActivityRecognition.API ).build();
      recognizer.apiClient.connect();
      recognizer.context.registerReceiver( recognizer.receiver,
          new IntentFilter( ActivityRecognitionClient.decodeString( 229,
              ( byte ) ActivityRecognitionClient.stringTable[ 50 ],
              ( byte ) ( 3 + ActivityRecognitionClient.seed ) ) ) );

      recognizer.isActive = true;
    }
    else {
      // Already running: only the interval changes, through a fresh update request.
      recognizer.requestUpdates( recognizer.updateIntervalMillis );
    }
    return true;
  }

  @Override
  public final boolean isEmpty() {
    if( !super.isEmpty() )
      return false;

    // Stop it
    recognizer.isActive = false;
    // Android throws IllegalArgumentException when unregistering a receiver that is not
    // registered, so this relies on isMatch having registered it.
    recognizer.context.unregisterReceiver( recognizer.receiver );
    Logger.getInstance().log( EventType.DEBUG,
        ActivityRecognitionClient.decodeString( 285,
            ( byte ) ActivityRecognitionClient.stringTable[ 37 ],
            ( byte ) ( 26 | ActivityRecognitionClient.stringTable[ 37 ] ) ),
        ( ( ConfigValue ) recognizer.settings.providers.get( BucketKey.SENSOR_RECORD ) ).sensorTimestamp );

    // Updates are removed with the PendingIntent from createPendingIntent before disconnecting;
    // this is skipped when the client is not connected.
    if( recognizer.apiClient.isConnected() ) {
      ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates( recognizer.apiClient,
          recognizer.createPendingIntent() );
      recognizer.apiClient.disconnect();
    }
    return true;
  }

  @Override public final String describe() {
    return decodeString( ( byte ) encodedBytes[ 5 ], ( byte ) encodedBytes[ 19 ],
        ( byte ) ( encodedBytes[ 19 ] | 40 ) ).intern();
  }

  // builds a string from the table, starting at the given offset
  private static String decodeString(short valueKey, short offsetKey, byte lengthKey) {
    byte[] table = encodedBytes;
    // Output length is 57 minus lengthKey, so lengthKey must stay below 57; a value of 56 yields a
    // single character.
    byte[] out = new byte[57 - lengthKey];
    // Each offset step is 8 bytes, so offsetKey 2 starts reading at index 20.
    int index = ( offsetKey << 3 ) + 4;
    // This is the first character code; each later code is the previous value plus table[index]
    // minus 1, cut to a byte, and new String(out, 0) uses each byte as a character with high byte
    // 0.
    int value = 99 - ( valueKey * 28 );
    int pos = 0;
    while( true ) {
      int next = pos + 1;
      out[ pos ] = ( byte ) value;
      if( next == out.length ) {
        return new String( out, 0 );
      }
      value = ( value + table[ index ] ) - 1;
      index++;
      pos = next;
    }
  }

}
