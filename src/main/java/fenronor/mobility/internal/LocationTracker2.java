package fenronor.mobility.internal;

import fenronor.mobility.internal.EventTypes.EventType;
import fenronor.pd.service.AlarmReceiver;
import fenronor.pd.service.MobilityService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * Location tracker based on {@link LocationManager}.
 * Tracks GPS and/or network location updates and holds the most recently accepted fix.
 */
public final class LocationTracker2 {

  /**
   * Wrapper class for a location fix and its attributes.
   */
  public final class LocationState {
    private LocationTracker2 owner = LocationTracker2.this;
    /** The location fix */
    public Location fix = null;
    /** Stale flag */
    public boolean stale = false;
    /** Whether the fix moved beyond the minimum distance from the previous one */
    public boolean nearby = false;
    /** Whether retries ran out after a fix had already been accepted */
    public boolean forced = false;
    /**
     * Constructor
     */
    public LocationState() {
      fix = null;
      stale = false;
      nearby = false;
    }
  }

  // Instance members
  /** Current state of location fix */
  public LocationState state = new LocationState();
  /** Source label of current location tracking */
  public String source = "";
  /** Executor for location manager requests */
  public TaskExecutor executor;

  // Current location tracking settings
  /** Seconds without a fix after which a retry is counted */
  private int updateIntervalSec = 15;
  /** Maximum accuracy to accept fix */
  private int maxAccuracy = 50;
  /** Minimum distance from the previous fix to count as moved */
  private int minDistance = 5;
  /** Interval part while network updates are off */
  private int fastIntervalSec = 120;
  /** Interval part while network updates are on */
  private int slowIntervalSec = 60;
  /** Fix counter (not used) */
  private int fixes = 0;
  /** Interval part added while GPS updates are on */
  private int idleSeconds = 60;
  /** Maximum age in seconds of an accepted fix */
  private int freshnessSec = 1;
  private int spareInterval = 1;
  private int defaultIntervalSec = 60;
  /** Interval part per network state */
  private int[] activeIntervals = {fastIntervalSec, slowIntervalSec};
  /** Interval part per GPS state */
  private int[] idleIntervals = {0, idleSeconds};
  /** Previous accepted fix */
  private Location previousFix = null;

  // Interval logic
  /** Whether the tracker is currently running */
  public boolean running = false;
  /** Time listeners were last registered */
  private long lastAttemptMillis = 0;
  /** Whether GPS is enabled for location updates */
  private int gpsEnabled = 0;
  /** Whether network is enabled for location updates */
  private int networkEnabled = 0;
  /** Best location for the current source */
  public Location bestLocation = null;
  /** First accepted fix */
  public Location acceptedFix = null;
  /** Time accepted fix acquired */
  private long acceptedAtMillis = 0;
  /** Whether a fix has been accepted */
  private boolean hasAcceptedFix = false;
  /** Secondary reference fix */
  public Location secondaryFix = null;
  /** Network reference fix */
  public Location networkFix = null;
  /** Whether GPS updates arrive in close succession */
  private boolean stationary = false;
  /** Whether the GPS provider is enabled */
  private boolean gpsProviderEnabled = false;
  /** Whether the network provider is enabled */
  private boolean networkProviderEnabled = false;
  /** Location listener for GPS updates */
  private LocationListener gpsListener = null;
  /** Location listener for network updates */
  private LocationListener networkListener = null;
  /** System location manager */
  private LocationManager locationManager = null;
  /** Status text */
  public String statusText = "";
  /** Accuracy value copied to lastAccuracy when the best location is set */
  private double accuracyBuffer = 0;
  /** Accuracy value in effect when the best location was set */
  public double lastAccuracy = 0;
  /** Time network updates were last enabled */
  public long lastToggleMillis = 0;
  /** Time tracking started */
  public long startMillis = 0;
  /** Time the pending request was made */
  long lastRequestMillis = 0;
  /** Ready flag */
  private boolean ready = false;
  /** Time updates were last restarted */
  private long startedAtMillis = 0;
  /** Time of last update callback: used to detect batch of calls */
  public long lastCallbackMillis = 0;
  /** Currently active interval */
  private int currentIntervalSec = 0;
  /** Whether the tracker is currently started (location listeners installed) */
  private boolean started = false;
  /** Whether a location request is pending */
  boolean requestPending = false;
  /** Number of retries without a fix */
  public int retries = 0;
  /** Access to android alarm subsystem */
  private AlarmManager alarmManager = null;
  /** Fix being evaluated */
  public Location currentFix;
  /** Last accepted fix */
  private Location lastLocation;
  // End Instance members

  /** Unique singleton reference of class */
  private static LocationTracker2 instance = null;
  /** Lock for location callbacks */
  public static Object lock =  new Object();

  /**
   * Encoded string table
   */
  private static byte[] encodedStrings = null;
  private static int keyOffset;

  static {
    // This block must stay after the encodedStrings declaration. Static initializers run in
    // textual order, so a later "= null" would wipe the table.
    initStringTable();
  }

  /**
   * Constructor. Also acquires system services.
   */
  private LocationTracker2() {
    gpsEnabled = 0;
    networkEnabled = 0;
    stationary = false;
    currentFix = null;
    // The constructor reads MobilityService.context, so that context must be set before the first
    // getInstance call.
    locationManager = (LocationManager) MobilityService.context.getSystemService(
        decodeString((short) 590, (byte) encodedStrings[55], (byte) encodedStrings[28]));
    alarmManager = (AlarmManager) MobilityService.context.getSystemService(
        decodeString((short) (keyOffset | 0x141), (byte) encodedStrings[24], (byte) encodedStrings[71]));

    final LocationTracker2 tracker = this;
    gpsListener = new LocationListener( ) {
      @Override
      public void onLocationChanged(Location location) {
        // Two GPS callbacks less than 3000 ms apart mark the tracker stationary. For example,
        // callbacks at 10,000 and 12,500 ms elapsed differ by 2,500 ms, so stationary is true. The
        // elapsed-realtime clock is used so that wall-clock changes do not affect the gap.
        if (SystemClock.elapsedRealtime() - tracker.lastCallbackMillis < 3000) {
          tracker.stationary = true;
        }
        else {
          tracker.stationary = false;
        }
        // The stamp is taken after the comparison so the next callback is measured against this
        // one.
        tracker.lastCallbackMillis = SystemClock.elapsedRealtime();
        // Both listeners share the static lock, so their requestFix calls never overlap. Passing
        // false goes straight to the last known locations and lets a result launch the service.
        synchronized(lock) {
          tracker.requestFix(false);
        }
      }
      @Override
      public void onProviderDisabled(String provider) { }
      @Override
      public void onProviderEnabled(String provider) { }
      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) { }
    };
    networkListener = new LocationListener( ) {
      @Override
      public void onLocationChanged(Location location) {
        synchronized(lock) {
          tracker.requestFix(false);
        }
      }
      @Override
      public void onProviderDisabled(String provider) { }
      @Override
      public void onProviderEnabled(String provider) { }
      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) { }
    };
  }

  /**
   * Start and initialize location updates with given source
   * @param source Label for source of updates
   * @param gpsEnable Whether to enable GPS updates
   * @param networkEnable Whether to enable network updates
   */
  public void start(String source, boolean gpsEnable, boolean networkEnable) {
    // A fresh state object is created on each start, so callers still holding the previous one
    // keep its old values.
    state = new LocationState();
    // The best location is cleared only for this one source label. Other sources keep the previous
    // session's best location.
    if (source.equalsIgnoreCase(decodeString((short) 278, (byte) encodedStrings[235], (byte) encodedStrings[374]))) {
      bestLocation = null;
    }
    previousFix = null;
    // Running must be false before the enable setters below. Otherwise recomputeInterval would
    // move the scheduled alarm instead of only updating currentIntervalSec.
    setRunning(false);
    currentFix = null;
    lastLocation = null;
    acceptedFix = null;
    secondaryFix = null;
    stationary = false;
    gpsProviderEnabled = false;
    networkProviderEnabled = false;
    lastToggleMillis = 0;
    startMillis = 0;
    startedAtMillis = 0;
    lastCallbackMillis = 0;
    currentIntervalSec = 0;
    retries = 0;
    acceptedAtMillis = 0;
    ready = true;
    if (state != null) {
      state.fix = null;
      state.stale = false;
      state.nearby = false;
      state.forced = false;
    }
    setGpsEnabled(gpsEnable);
    setNetworkEnabled(networkEnable);
    // A pending request is recorded only when network updates are enabled.
    requestPending = false;
    if (networkEnable) {
      lastRequestMillis = System.currentTimeMillis();
      requestPending = true;
      MobilityService.notifyRequestPending();
    }

    // These entries are indexed by the 0/1 enable flags, so each interval part is reset to its
    // default before the sum is taken.
    idleIntervals[0] = 0;
    idleIntervals[1] = 60;
    activeIntervals[0] = 120;
    activeIntervals[1] = 60;

    this.source = source;
    startMillis = System.currentTimeMillis();
    // Interval is the GPS part plus the network part. GPS on and network off gives 60 + 120 = 180
    // s; both on gives 60 + 60 = 120 s; GPS off and network on gives 0 + 60 = 60 s; both off gives
    // 0 + 120 = 120 s.
    currentIntervalSec = idleIntervals[gpsEnabled] + activeIntervals[networkEnabled];
    setRunning(true);
    Logger.getInstance().log(EventType.DEBUG, decodeString((short) 212, (byte) encodedStrings[235],
        (byte) -encodedStrings[281]));
    MobilityService.setTrackingLocation(true);
    MobilityService.setTrackingSource(source);
    // This schedules the first alarm and tries for an immediate fix, registering listeners only if
    // none qualifies.
    restartUpdates();
  }

  /**
   * Stop location updates
   */
  public void stop() {
    // Stop acts only while running, so a repeated call does not cancel or log twice. An interval
    // of zero cancels the alarm.
    if (running) {
      scheduleAlarm(0);
      unregisterListeners();
      setRunning(false);
      MobilityService.setTrackingLocation(false);
      MobilityService.setTrackingSource("");
      Logger.getInstance().log(EventType.DEBUG, decodeString((short) 597, (byte) encodedStrings[131],
          (byte) -encodedStrings[281]));
    }
  }

  /**
   * Singleton accessor
   * @return Singleton reference
   */
  public static LocationTracker2 getInstance() {
    // The instance is created lazily on first access.
    if (instance == null) {
      instance = new LocationTracker2();
    }
    return instance;
  }

  /**
   * Restart location updates by scheduling the alarm and requesting a fix; registers the
   * listeners when no good fix is available yet
   * @return Whether a good location was already available
   */
  public boolean restartUpdates() {
    // The alarm is scheduled before the fix attempt, so a timer is pending whether or not a fix is
    // found.
    scheduleAlarm(currentIntervalSec);
    startedAtMillis = System.currentTimeMillis();
    setRunning(true);
    // With true, requestFix never launches the service. On success it also leaves the listeners
    // unregistered.
    if (requestFix(true)) {
      return true;
    }
    else {
      registerListeners();
      return false;
    }
  }

  /**
   * Check the current fix and store it in the internal structure if it qualifies
   * @return Whether the fix was accepted
   */
  private boolean evaluateFix() {
    long now = 0;
    boolean result = false;

    if (currentFix != null) {
      now = System.currentTimeMillis();
      // A fix is accepted only if its time is at most freshnessSec * 1000 ms old and its accuracy
      // is at most maxAccuracy. With 1 s and 50, a fix 800 ms old at 50 m passes, while one 1,200
      // ms old or at 50.5 m fails.
      if ((currentFix.getTime() >= now - freshnessSec * 1000) &&
          (currentFix.getAccuracy() <= maxAccuracy)) {
        // Fresh and accurate enough
        if (acceptedFix == null) {
          // First accepted fix
          acceptedFix = currentFix;
          acceptedAtMillis = System.currentTimeMillis();
          hasAcceptedFix = true;
          Logger.getInstance().log(EventType.DEBUG, decodeString((short) 489, (byte) encodedStrings[71],
              (byte) -encodedStrings[565]),
              decodeString((short) 624, (byte) encodedStrings[66], (byte) encodedStrings[72]), acceptedFix.getLatitude(),
              decodeString((short) 237, (byte) encodedStrings[44], (byte) encodedStrings[72]), acceptedFix.getLongitude(),
              decodeString((short) 338, (byte) encodedStrings[55], (byte) -encodedStrings[17]), acceptedFix.getAccuracy(),
              decodeString((short) 513, (byte) encodedStrings[107], (byte) encodedStrings[31]), (System.currentTimeMillis() - acceptedFix.getTime()) / 1000);
          String provider = acceptedFix.getProvider();
          provider = (provider != null) ? provider : decodeString((short) (encodedStrings[100] - 1), (byte) encodedStrings[44], (byte) encodedStrings[5]);
          Logger.getInstance().log(EventType.INFO, decodeString((short) (encodedStrings[15] + 1), (byte) encodedStrings[12], (byte) -encodedStrings[17]),
              decodeString((short) 148, (byte) encodedStrings[66], (byte) encodedStrings[28]), acceptedFix.getLatitude(),
              decodeString((short) (keyOffset | 0x120), (byte) encodedStrings[44], (byte) encodedStrings[28]), acceptedFix.getLongitude(),
              decodeString((short) (keyOffset | 0x24), (byte) encodedStrings[55], (byte) encodedStrings[71]), acceptedFix.getAccuracy(),
              decodeString((short) 614, (byte) encodedStrings[44], (byte) encodedStrings[208]), acceptedFix.getTime(),
              decodeString((short) (keyOffset | 0xe4), (byte) encodedStrings[11], (byte) encodedStrings[71]), 2,
              decodeString((short) 401, (byte) encodedStrings[9], (byte) encodedStrings[28]), provider,
              decodeString((short) 102, (byte) encodedStrings[21], (byte) (encodedStrings[21] | 0x10)),
              decodeString((short) (encodedStrings[3] + 1), (byte) encodedStrings[44], (byte) -encodedStrings[266]),
              decodeString((short) (keyOffset | 0xa4), (byte) encodedStrings[107], (byte) encodedStrings[253]), 1,
              decodeString((short) 260, (byte) encodedStrings[98], (byte) encodedStrings[253]), 0);
        }
        // Nearby is set only when the fix lies strictly more than minDistance from the previous
        // one. At 5 m, a 7 m move sets it and a 5 m move does not. The first accepted fix has no
        // previous fix, so nearby is false for it.
        if (previousFix != null && currentFix.distanceTo(previousFix) > minDistance) {
          state.nearby = true;
        }
        else {
          state.nearby = false;
        }
        previousFix = currentFix;
        // The secondary and network fixes are filled only while null. The setters can clear them
        // to take the next accepted fix. The network fix is not cleared by start.
        if (secondaryFix == null) {
          secondaryFix = currentFix;
        }
        if (networkFix == null) {
          networkFix = currentFix;
        }
        lastLocation = currentFix;
        // The best location is updated only for the same source label that clears it in start.
        if (source.equalsIgnoreCase(decodeString((short) 278, (byte) encodedStrings[235], (byte) encodedStrings[374]))) {
          bestLocation = currentFix;
          // lastAccuracy takes the value given to setAccuracyBuffer, not the accuracy of this fix.
          lastAccuracy = accuracyBuffer;
        }
        Logger.getInstance().log(EventType.DEBUG, decodeString((short) 150, (byte) encodedStrings[219], (byte) (encodedStrings[219] + 3)),
            decodeString((short) 617, (byte) encodedStrings[55], (byte) encodedStrings[55]),
            decodeString((short) 240, (byte) encodedStrings[44], (byte) encodedStrings[208]),
            decodeString((short) 624, (byte) encodedStrings[66], (byte) encodedStrings[72]), currentFix.getLatitude(),
            decodeString((short) 204, (byte) encodedStrings[11], (byte) encodedStrings[72]), currentFix.getLongitude(),
            decodeString((short) 338, (byte) encodedStrings[55], (byte) -encodedStrings[17]), currentFix.getAccuracy(),
            decodeString((short) 513, (byte) encodedStrings[107], (byte) encodedStrings[31]), System.currentTimeMillis() - currentFix.getTime());
        result = true;
        // Any accepted fix resets the retry count.
        retries = 0;
      }
    }
    // A rejected or absent fix is only logged; no tracker state changes.
    if (!result) {
      if (currentFix != null) {
        Logger.getInstance().log(EventType.DEBUG, decodeString((short) 150, (byte) encodedStrings[219], (byte) (encodedStrings[219] + 3)),
            decodeString((short) 617, (byte) encodedStrings[55], (byte) encodedStrings[55]),
            decodeString((short) 416, (byte) encodedStrings[24], (byte) encodedStrings[219]),
            decodeString((short) 624, (byte) encodedStrings[66], (byte) encodedStrings[72]), currentFix.getLatitude(),
            decodeString((short) 204, (byte) encodedStrings[11], (byte) encodedStrings[72]), currentFix.getLongitude(),
            decodeString((short) 338, (byte) encodedStrings[55], (byte) -encodedStrings[17]), currentFix.getAccuracy(),
            decodeString((short) 513, (byte) encodedStrings[107], (byte) encodedStrings[31]), System.currentTimeMillis() - currentFix.getTime());
      }
      else {
        Logger.getInstance().log(EventType.DEBUG, decodeString((short) 150, (byte) encodedStrings[219], (byte) (encodedStrings[219] + 3)),
            decodeString((short) 617, (byte) encodedStrings[55], (byte) encodedStrings[55]),
            decodeString((short) 416, (byte) encodedStrings[24], (byte) encodedStrings[219]),
            decodeString((short) -encodedStrings[183], (byte) encodedStrings[219], (byte) encodedStrings[28]));
      }
    }
    return result;
  }

  /**
   * @return Whether GPS location updates are enabled
   */
  public boolean isGpsEnabled() {
    return (gpsEnabled == 1);
  }

  /**
   * @return Whether network location updates are enabled
   */
  public boolean isNetworkEnabled() {
    return (networkEnabled == 1);
  }

  /**
   * @return First accepted fix
   */
  public Location getAcceptedFix() {
    return acceptedFix;
  }

  /**
   * @return Whether GPS updates arrived in close succession
   */
  public boolean isStationary() {
    return stationary;
  }

  /**
   * Change the setting of GPS fixes.
   * @param enabled Desired setting for GPS fixes
   */
  public void setGpsEnabled(boolean enabled) {
    // The setter acts only on a real change, so repeating the same value neither logs nor moves
    // the alarm. The flag must stay 0 or 1 because it indexes idleIntervals.
    if (gpsEnabled != (enabled ? 1 : 0)) {
      gpsEnabled = enabled ? 1 : 0;
      Logger.getInstance().log(EventType.DEBUG, decodeString((short) 391, (byte) encodedStrings[12], (byte) encodedStrings[21]),
          decodeString((short) (keyOffset | 0x65), (byte) encodedStrings[55], (byte) encodedStrings[21]), enabled);
      recomputeInterval();
    }
  }

  /**
   * Change the setting of Network fixes.
   * @param enabled Desired setting for network location fixes
   */
  public void setNetworkEnabled(boolean enabled) {
    if (networkEnabled != (enabled ? 1 : 0)) {
      networkEnabled = enabled ? 1 : 0;
      if (enabled) {
        // The toggle time is stamped when network updates are enabled and cleared to zero when
        // they are disabled.
        lastToggleMillis = System.currentTimeMillis();
      }
      else {
        lastToggleMillis = 0;
        if (running) {
          ready = true;
        }
      }
      Logger.getInstance().log(EventType.DEBUG, decodeString((short) (keyOffset | 0x145), (byte) encodedStrings[41], (byte) encodedStrings[21]),
          decodeString((short) (keyOffset | 0x123), (byte) encodedStrings[11], (byte) encodedStrings[253]), enabled);
      recomputeInterval();
    }
  }

  /**
   * Compute the current interval from the GPS and network states and, while running,
   * move the scheduled alarm by the change of the interval.
   */
  private void recomputeInterval() {
    long now = System.currentTimeMillis();
    int newInterval = 0, intAdjustment = 0, timeFix = 0;

    // The old interval is held here so the alarm can be shifted by the difference.
    intAdjustment = currentIntervalSec;
    currentIntervalSec = idleIntervals[gpsEnabled] + activeIntervals[networkEnabled];
    if (running) {
      intAdjustment = currentIntervalSec - intAdjustment;
      long alarmMillis = MobilityService.getNextAlarmTime();
      // Remaining time to the alarm is truncated to whole seconds.
      timeFix = (int) (alarmMillis - now) / 1000;
      // An increase pushes the alarm later by the difference. For example, with the alarm due in
      // 100 s and the interval going from 120 to 180, the alarm is rescheduled to 160 s.
      if (intAdjustment > 0) {
        newInterval = timeFix + intAdjustment;
      }
      else {
        // A decrease or no change pulls the alarm earlier. If the interval goes from 180 to 120
        // with the alarm due in 100 s, it is rescheduled to 40 s. If the alarm is due in 50 s, 50
        // − 60 falls at or before now, so it fires in 1 s.
        newInterval = -intAdjustment;
        // Fire time brought forward by the interval decrease
        if (alarmMillis - newInterval * 1000 <= now) {
          // Already in the past: fire in one second
          newInterval = 1;
        }
        else {
          newInterval = Math.max(1, timeFix - newInterval);
        }
      }
      scheduleAlarm(newInterval);
    }
  }

  /**
   * Schedule the android alarm subsystem upon a new interval
   * @param interval Number of seconds to wait to next tracker invocation; zero cancels the alarm
   */
  private void scheduleAlarm(int interval) {
    // Interval is in seconds. Zero gives a fire time of now and cancels the alarm.
    long now = System.currentTimeMillis(), whenMillis = interval * 1000 + now;

    Logger.getInstance().log(EventType.DEBUG, decodeString((short) 420, (byte) encodedStrings[107], (byte) encodedStrings[66]),
        decodeString((short) 329, (byte) encodedStrings[41], (byte) encodedStrings[66]), whenMillis,
        decodeString((short) 527, (byte) encodedStrings[9], (byte) encodedStrings[66]), (whenMillis - now));
    Intent intent = new Intent(MobilityService.context, AlarmReceiver.class);
    intent.putExtra(decodeString((short) 272, (byte) encodedStrings[21], (byte) -encodedStrings[17]), 1234568);
    intent.putExtra(decodeString((short) 230, (byte) encodedStrings[55], (byte) -encodedStrings[281]), source);
    // The fixed request code and target mean each call replaces the single pending alarm rather
    // than adding another. FLAG_UPDATE_CURRENT refreshes the source extra in the replaced alarm,
    // and cancel matches the same alarm. HALFLocationProvider's bursts use request code 1234568
    // with the same target, so this one differs and neither cancels the other's alarm.
    PendingIntent opIntent = PendingIntent.getBroadcast(MobilityService.context, 1234570, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    if (interval == 0) {
      alarmManager.cancel(opIntent);
      // The next alarm time is recorded even on cancel, so getNextAlarmTime then returns the
      // cancel moment.
      MobilityService.setNextAlarmTime(whenMillis);
    }
    else {
      // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
      alarmManager.set(AlarmManager.RTC_WAKEUP, whenMillis, opIntent);
      MobilityService.setNextAlarmTime(whenMillis);
    }
  }

  /**
   * Evaluate a location delivered from outside while the listeners are not registered
   * @param gpsNetworkFix Location to evaluate
   */
  public void onLocationReceived(Location gpsNetworkFix) {
    // An external location is evaluated only while the listeners are not installed. The result is
    // stored but never reported or used to launch the service.
    if (!started) {
      currentFix = gpsNetworkFix;
      evaluateFix();
    }
  }

  /**
   * Register the location listeners for the allowed providers
   */
  private void registerListeners() {
    // The retry clock restarts on every call, even when the listeners are already installed.
    lastAttemptMillis = System.currentTimeMillis();
    // The started flag prevents the listeners from being registered twice.
    if (!started) {
      if (MobilityService.isGpsAllowed()) {
        executor.requestGpsLocationsUpdates(gpsListener);
      }
      if (MobilityService.isNetworkAllowed()) {
        executor.requestNetworkLocationsUpdates(networkListener, 0L, 0.0F);
      }
      started = true;
      Logger.getInstance().log(EventType.DEBUG, decodeString((short) (keyOffset | 0x1c3), (byte) encodedStrings[107], (byte) -encodedStrings[281]),
          decodeString((short) 358, (byte) encodedStrings[143], (byte) encodedStrings[499]), MobilityService.isGpsAllowed(),
          decodeString((short) 434, (byte) -encodedStrings[445], (byte) encodedStrings[363]), MobilityService.isNetworkAllowed());
    }
  }

  /**
   * Unregister the location listeners
   */
  private void unregisterListeners() {
    if (started) {
      executor.removeLocationsUpdates(gpsListener);
      executor.removeNetworkLocationsUpdates(networkListener);
      started = false;
      Logger.getInstance().log(EventType.DEBUG, decodeString((short) 175, (byte) encodedStrings[28], (byte) -encodedStrings[281]));
    }
  }

  /**
   * Look for a good fix, first in the current fix when asked to, then in the last known locations.
   * Listener calls that end the request launch the service with the result.
   * @param current Whether to evaluate the current fix first
   * @return Whether there was a 'good' location
   */
  private boolean requestFix(boolean current) {
    long now = System.currentTimeMillis();
    boolean result = false, reportMissingLocations = false;
    // The bundle stays empty unless a fix is found or forced, and it is sent only on the listener
    // path.
    Bundle location = new Bundle();

    Logger.getInstance().log(EventType.DEBUG, decodeString((short) 132, (byte) encodedStrings[253], (byte) encodedStrings[131]),
        decodeString((short) (keyOffset | 0x167), (byte) encodedStrings[11], (byte) (encodedStrings[309] - 1)),
        (current) ? decodeString((short) (keyOffset | 0x206), (byte) encodedStrings[24], (byte) -encodedStrings[17]) :
        decodeString((short) 108, (byte) encodedStrings[131], (byte) encodedStrings[72]));
    Logger.getInstance().log(EventType.INFO, decodeString((short) encodedStrings[37], (byte) (encodedStrings[37] & 0x3b), (byte) -encodedStrings[281]));
    // With current false, the current fix is skipped and only the last known locations are
    // checked.
    result = (current) ? evaluateFix() : false;
    if (!result) {
      // Fall back to the last known locations
      checkLastKnownLocations();
      result = evaluateFix();
    }
    // A good fix ends tracking for this round. The listeners are removed and, on the listener
    // path, the service is launched with the result.
    if (result) {
      location.putString(decodeString((short) 243, (byte) encodedStrings[41], (byte) -encodedStrings[266]),
          decodeString((short) 296, (byte) encodedStrings[253], (byte) encodedStrings[72]));
      unregisterListeners();
      reportMissingLocations = true;
    }
    else if (!current && ((now - lastAttemptMillis) / 1000 > updateIntervalSec)) {
      // Still no fix long after the listeners were registered
      retries++;
      Logger.getInstance().log(EventType.DEBUG, decodeString((short) 132, (byte) encodedStrings[253], (byte) encodedStrings[131]),
          decodeString((short) 546, (byte) encodedStrings[34], (byte) encodedStrings[28]), retries);
      // The third retry forces the result, but only if a fix was accepted earlier this session.
      // Otherwise the alarm is rescheduled for the current interval and the listeners stay
      // installed.
      if ((retries > 2) && (acceptedAtMillis > 0)) {
        state.forced = true;
        location.putString(decodeString((short) 243, (byte) encodedStrings[41], (byte) -encodedStrings[266]),
            decodeString((short) 169, (byte) encodedStrings[21], (byte) encodedStrings[31]));
        unregisterListeners();
        reportMissingLocations = true;
      }
      else {
        scheduleAlarm(currentIntervalSec);
      }
    }
    Logger.getInstance().log(EventType.DEBUG, decodeString((short) 132, (byte) encodedStrings[253], (byte) encodedStrings[131]),
        decodeString((short) 463, (byte) encodedStrings[98], (byte) encodedStrings[5]), reportMissingLocations);
    if (reportMissingLocations) {
      // The service is launched only from listener calls, never from the synchronous
      // restartUpdates path.
      if (!current) {
        ServiceLauncher.startWithBundle(MobilityService.context, IntentActions.START, location);
      }
    }
    return result;
  }

  /**
   * Pick the better of the last known GPS and network locations as the current fix.
   */
  private void checkLastKnownLocations() {
    Location gpsFix = null, lastNetworkLocation = null, betterFix = null;
    double accuracyDifference = 0;
    int timeDifference = 0;

    // Provider-enabled flags are refreshed on every call.
    gpsProviderEnabled = locationManager.isProviderEnabled(decodeString((short) 202, (byte) encodedStrings[66], (byte) encodedStrings[235]));
    networkProviderEnabled = locationManager.isProviderEnabled(decodeString((short) 323, (byte) encodedStrings[21], (byte) encodedStrings[5]));
    if (gpsProviderEnabled) {
      try {
        gpsFix = locationManager.getLastKnownLocation(decodeString((short) 202, (byte) encodedStrings[66], (byte) encodedStrings[235]));
      }
      catch (Exception e) { }
    }
    if (networkProviderEnabled) {
      try {
        lastNetworkLocation = locationManager.getLastKnownLocation(decodeString((short) 323, (byte) encodedStrings[21], (byte) encodedStrings[5]));
      }
      catch (Exception e) { }
    }

    // GPS is preferred by default, and network is used when there is no GPS fix.
    betterFix = (gpsFix != null) ? gpsFix : lastNetworkLocation;
    if (lastNetworkLocation != null) {
      if (gpsFix != null) {
        // Has both: compares accuracy and time difference values
        accuracyDifference = Math.abs(lastNetworkLocation.getAccuracy() - gpsFix.getAccuracy());
        // The accuracy difference is in meters and the time difference is in seconds. For example,
        // network 20 m at t = 100 s against GPS 40 m at t = 160 s gives 20 and 60. Since 20 < 60,
        // GPS is kept.
        timeDifference = Math.abs((int) (lastNetworkLocation.getTime() - gpsFix.getTime()) / 1000);
        // With equal accuracy, or a more accurate network fix with an identical time, GPS is kept.
        if (lastNetworkLocation.getAccuracy() < gpsFix.getAccuracy()) {
          if (lastNetworkLocation.getTime() > gpsFix.getTime()) {
            // More accurate and fresher
            betterFix = lastNetworkLocation;
          }
          else if ((lastNetworkLocation.getTime() < gpsFix.getTime()) && (accuracyDifference > timeDifference)) {
            // More accurate but older: accuracy gain in meters exceeds the age in seconds
            betterFix = lastNetworkLocation;
          }
        }
      }
      else {
        // No GPS fix: use the network one
        betterFix = lastNetworkLocation;
      }
    }
    // The current fix is overwritten even with null when neither provider has a location.
    // evaluateFix then logs the missing fix.
    currentFix = betterFix;
    if (currentFix != null) {
      Logger.getInstance().log(EventType.DEBUG, decodeString((short) 567, (byte) encodedStrings[47], (byte) encodedStrings[235]),
          decodeString((short) 624, (byte) encodedStrings[66], (byte) encodedStrings[72]), currentFix.getLatitude(),
          decodeString((short) 237, (byte) encodedStrings[44], (byte) encodedStrings[72]), currentFix.getLongitude(),
          decodeString((short) 338, (byte) encodedStrings[55], (byte) -encodedStrings[17]), currentFix.getAccuracy(),
          decodeString((short) 513, (byte) encodedStrings[107], (byte) encodedStrings[31]), (System.currentTimeMillis() - currentFix.getTime()) / 1000);
    }
  }

  /**
   * @return The source label assigned to tracker updates
   */
  public String getSource() {
   return source;
  }

  /**
   * @return Whether the tracker was activated
   */
  public boolean isRunning() {
    return running;
  }

  /**
   * @param isRunning Whether the tracker was activated (doesn't necessarily mean is updating)
   */
  private void setRunning(boolean isRunning) {
    Logger.getInstance().log(EventType.DEBUG, decodeString((short) 626, (byte) encodedStrings[47], (byte) encodedStrings[253]), isRunning);
    running = isRunning;
  }

  /**
   * @return Time tracking started; zero before the start
   */
  public long getStartMillis() {
    return startMillis;
  }

  /**
   * @return Whether a location request is pending
   */
  public boolean isRequestPending() {
    return requestPending;
  }

  /**
   * @return Network reference fix
   */
  public Location getNetworkFix() {
    return networkFix;
  }

  /**
   * @param networkFix Network reference fix
   */
  public void setNetworkFix(Location networkFix) {
    this.networkFix = networkFix;
  }

  /**
   * @return Secondary reference fix
   */
  public Location getSecondaryFix() {
    return secondaryFix;
  }

  /**
   * @param secondaryFix Secondary reference fix
   */
  public void setSecondaryFix(Location secondaryFix) {
    this.secondaryFix = secondaryFix;
  }

  /**
   * @return Best location for the current source
   */
  public Location getBestLocation() {
    return bestLocation;
  }

  /**
   * @return Last accepted fix
   */
  public Location getLastLocation() {
    return lastLocation;
  }

  /**
   * @return Number of retries without a fix
   */
  public int getRetries() {
    return retries;
  }

  /**
   * @return Time when the first fix was accepted
   */
  public long getAcceptedAtMillis() {
    return acceptedAtMillis;
  }

   /**
    * @return Status text
    */
  public String getStatusText() {
    return statusText;
  }

  /**
   * @param text Status text
   */
  public void setStatusText(String text) {
    statusText = text;
  }

  /**
   * @return Timestamp of the pending location request
   */
  public long getLastRequestMillis() {
    return lastRequestMillis;
  }

  /**
   * @param millis Request timestamp to record
   */
  public void setLastRequestMillis(long millis) {
    lastRequestMillis = millis;
  }

  /**
   * @return Ready flag
   */
  public boolean isReady() {
    return ready;
  }

  /**
   * @return Accuracy value in effect when the best location was set
   */
  public double getLastAccuracy() {
    return lastAccuracy;
  }

  /**
   * @param buffer Accuracy value to copy when the best location is set
   */
  public void setAccuracyBuffer(double buffer) {
    this.accuracyBuffer = buffer;
  }

  /**
   * @param ready Ready flag
   */
  public void setReady(boolean ready) {
    this.ready = ready;
  }

  /** Decode a string constant from the encoded table */
  private static String decodeString( short lstart, short length, int fkey ) {
    // Every call reads the shared static table, which must already have been filled by the static
    // initializer.
    byte[] enc = encodedStrings;
    byte base = 3;
    byte[] result = new byte[ length + base ];
    int bias = 119, pos = lstart + base + 1, rover = 0;

    rover = bias - fkey;
    for (int i = 0; ; pos++) {
      result[i++] = (byte)rover;
      if (i == result.length + 0) {
        break;
      }
      rover = enc[pos + 1] + rover;
    }
    // Interning makes repeated decodes of the same entry return one shared String instance.
    return new String(result, 0).intern();
  }

  /** Initialize the encoded string table */
  private static void initStringTable() {
    encodedStrings = new byte[] {
29, -61, -63, 98, 18, 9, -10, -68, 65, 13, -13, 6, 8, -8, -57, 66, -12, -54, 69, -14, 13, 4,
-13, -6, 2, -55, 26, -7, 11, -6, 6, 35, -12, -2, 19, -11, 6, -1, -30, 34, -3, 7, -13, -5, 1, 13, -68,
21, 18, -2, 1, -5, -2, 18, -22, 5, 6, -15, 9, 6, 11, -23, -7, 11, -6, 2, 0, 18, -3, -17, 2, 22, 43, -5,
8, -35, 35, -12, -26, 37, -8, 9, 1, -1, -9, -11, 18, 1, -40, 35, -12, -2, 19, -11, 6, -1, -78, 73, 10,
-83, 78, 7, -9, 0, -7, 11, -6, 12, -1, 6, -15, 19, -4, 35, -12, -2, 19, -11, 6, -1, -78, 79, -1, -28,
19, -2, 2, 4, 13, -17, -16, 15, -13, 0, 9, -31, 31, -7, 13, -10, 8, -7, -23, 23, 18, -43, 35, -12, -2,
19, -11, 6, -1, -11, 19, 5, -3, -2, 8, -40, 50, -3, 0, -13, 9, 6, -40, 35, -12, -2, 19, -11, 6, -1, 21,
4, -8, 10, 6, -1, 33, -5, 1, -80, 76, -3, 10, 1, -15, 9, -9, 13, 1, 10, -45, 35, 9, 1, 1, -40, 35, -12,
-2, 19, -11, 6, -1, 9, 3, 35, -1, -7, 2, 11, 1, -17, 1, 33, -19, 17, 2, -84, 46, 33, 5, -11, -3, 3, -6,
-2, 19, -11, 6, -1, 5, 16, 2, 9, -13, 17, -9, 6, 35, -1, -7, -2, 3, -16, -7, 11, -6, 12, 19, 14, 2, -9,
8, 11, -5, 8, -28, 33, -19, 19, -15, 10, -47, 33, 14, 1, -11, 5, -13, 19, -11, 6, -1, 43, -11, 17, -5,
-36, -5, 33, 14, 1, -11, 5, -13, 19, -11, 6, -1, -42, 37, 10, 1, -19, 13, -11, 2, 35, -12, -2, 19, -11,
6, -1, -45, 53, -21, 8, 3, -11, 1, 10, -7, 3, -1, -7, 10, -28, 10, 11, -1, -2, 5, -7, -9, 15, 3, -8, 3,
-7, -22, 10, -6, 16, -5, -28, 21, 4, -8, 34, 0, 18, -3, -17, 2, 22, 11, -11, 17, -5, -14, 15, -29, 10,
11, -1, -2, 5, -7, 41, 3, -35, 34, -3, 7, -13, -5, 1, 13, -45, 51, -15, 10, 1, -51, 45, -10, -31, 41,
-13, 1, 10, -7, -1, 30, 11, 0, -7, -1, -68, 66, 23, -14, 15, -33, 16, 15, -13, 0, 9, -31, 31, 3, -12,
-2, 19, -11, 6, -1, -30, 34, -3, 7, -13, -5, 1, 13, -5, 11, 7, -14, -22, 10, -6, 16, -5, -47, 43, -11,
17, -5, -25, 21, 4, -8, 23, 15, 3, -8, 3, -7, -27, 34, -3, 7, -13, -5, 1, 13, -45, 51, -15, 10, 1, -51,
45, -10, -31, 41, -13, 1, 10, -7, -1, 1, 5, -11, -3, 19, -38, 18, 13, 4, -13, -6, 2, 33, -19, 17, 2,
-84, 76, -3, 10, 1, -15, 9, -9, 13, 1, 35, 9, 1, 1, -84, 48, 25, -6, 8, -6, -1, -68, 44, 35, -12, -2,
19, -11, 6, -1, -78, 51, 18, 15, 21, 4, -8, -69, 66, 3, 1, 9, 3, -13, -69, 78, 1, 8, -22, 10, -6, 16,
-5, -28, 21, 4, -8, -69, 13, -13, 78, 1, 8, 43, -11, 17, -5, 3, -12, -2, 19, -11, 6, -1, -26, 21, 4, -8,
10, 6, -1, -49, 44, 6, -7, 6, -15, 13, -2, 15, -50, 35, 14, 1, -40, 21, 18, 1, -41, 35, 1, 8, -9, -34,
35, -12, -2, 19, -11, 6, -1, 3, -12, -2, 19, -11, 6, -1, 33, -5, 1, -80, 46, 33, 5, -11, -3, 3, -6, -2,
19, -11, 6, -1, 5, -11, 4, -8, -13, 15, 1, -3, -4, -9, -1, 21, 19, 10, -35, 34, -3, 7, -13, -5, 1, 13,
-32, 35, -7, 0, -5, 5, -7, -71, 83, -14, 15, -84, 84, -5};
// keyOffset is set only after the table is built, and it has no initializer that could later
// overwrite it.
keyOffset = 24; }

}
