/*
 * Keeps one location-sampling engine that wakes on a repeating wakeup alarm, looks for a fresh and
 * accurate fix, and reports the outcome by starting a service intent. startNotifications resets
 * state, derives the alarm interval from the screen and walking states, and runs a first cycle
 * through onGetLocationAlarm. Each cycle reschedules the alarm and checks the last known location;
 * if none qualifies, it starts GPS and network updates, whose listeners re-run requestLocation
 * until checkLocation accepts a fix or the timeout rule fires. While running, setScreenOn and
 * setWalking recompute the interval and shift the pending alarm, and loadHALFState can restore the
 * kept history fields.
 */
package fenronor.pd.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * One shared instance, built by getInstance; the private constructor looks up the location and
 * alarm services from MobilityService.myContext and builds both listeners, so that context must be
 * set first.
 */
public class HALFLocationProvider
{
	public static final String	CUSTOM_INTENT_HALF = null;
		
	/**
	 * Outcome of the latest cycle. checkLocation sets movedSinceLastAlarm and the timeout branch
	 * of requestLocation sets wasTimeout; startNotifications replaces the object and resetInfo
	 * clears it in place.
	 */
	public HALFResponse lastHALFResponse = new HALFResponse(null, false, false);
	public String Scenario = "";
	/**
	 * requestLocation compares whole seconds since gpsStartTime against this, so with 15 the
	 * timeout branch opens once 16 seconds have passed.
	 */
	private int timeoutSeconds = 15; //seconds, for both network and gps
	/**
	 * Largest accepted accuracy radius in meters: a fix reporting 60 is rejected by checkLocation,
	 * one reporting 50 is accepted.
	 */
	private int maxAccuracy = 50;	
	/**
	 * A fresh fix farther than this from referenceLocation sets movedSinceLastAlarm; exactly 5 m
	 * counts as not moved.
	 */
	private int minMoveDistance = 5; //meters
	/**
	 * These interval values only seed the tables below; startNotifications overwrites every table
	 * slot with its own arguments.
	 */
	private int walkingInterval = 120;
	private int stillInterval = 60;
	private int screenOffInterval = 0;
	private int screenOnInterval = 60;
	private int minDelay = 1;
	/**
	 * checkLocation rejects fixes stamped more than this many seconds before now, so with 1 a fix
	 * may be at most 1000 ms old.
	 */
	private int maxLocationAgeSeconds = 1;
	private int fallbackInterval = 60;
	/**
	 * Seconds indexed by walkingState; startNotifications stores the still interval in slot 0 and
	 * the walking interval in slot 1.
	 */
	private int[] walkingAlarmIntervals = new int[]{walkingInterval, stillInterval};
	/**
	 * Seconds indexed by screenState, slot 0 for screen off and slot 1 for screen on; the current
	 * interval is one slot from each table added together.
	 */
	private int[] screenAlarmIntervals = new int[]{screenOffInterval, screenOnInterval};	
	// 1 when the screen is on, 0 otherwise
	private int screenState = 0;
	// 1 while walking, 0 otherwise
	private int walkingState = 0;
	/**
	 * Last accepted fix; the next accepted fix is measured against it for the move test.
	 */
	private Location referenceLocation = null;
	private boolean running = false;
	/**
	 * Wall-clock start of the current updates request; the timeout in requestLocation counts from
	 * here.
	 */
	private long gpsStartTime = 0;
	
	private Location lastGoodTargetLocation = null;
	private Location lastGoodEnoughLocation = null;
	/**
	 * checkLocation fills these only while they are null, so they hold the first accepted fix
	 * after a reset until a caller replaces them through the setters.
	 */
	private Location locationAt3MinutesAgo = null;
	private Location locationAt5MinutesAgo = null;
	/**
	 * First accepted fix since resetInfo; its time must be non-zero before requestLocation may
	 * report a timeout.
	 */
	private Location firstPickedLocation = null;
	private long firstPickedLocationTime = 0;
	private boolean locationPicked = false;
	/**
	 * Candidate fix examined by checkLocation; checkLocationUpdates overwrites it with the
	 * preferred last-known location, which may be null.
	 */
	private Location lastLocation;
	/**
	 * True when the last two GPS updates arrived less than 3 seconds apart.
	 */
	private boolean gpsFixed = false;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	
	
	/**
	 * Created once by the constructor; startLocationUpdates registers them and stopLocationUpdates
	 * removes them.
	 */
	private LocationListener networkListener = null;
	private LocationListener gpsListener = null;
	private LocationManager locationManager = null;
	
	/**
	 * Both listeners hold this lock around requestLocation, so a GPS and a network callback cannot
	 * run a cycle at the same time; the alarm path in onGetLocationAlarm does not take it.
	 */
	public static Object syncLocationMessages = new Object();
	
	private String stopReason = "";
	/**
	 * Supplied through setCurrentBurometerElevation and copied into
	 * barometerElevationForGoodEnoughLocation when a fix is accepted under the scenario that also
	 * records lastGoodTargetLocation.
	 */
	private double currentBarometerElevation = 0;
	private double barometerElevationForGoodEnoughLocation = 0; 
	
	// When true, all stop conditions are active
	private boolean activateAllStopConditions = false;
	/**
	 * Wall-clock time walking began; zero while not walking.
	 */
	private long lastTimeWalkingDetected = 0;
	private long halfStartTime = 0;
	/**
	 * Stamped by setActivateAllStopConditions on every call, whether it enables or disables.
	 */
	private long fullActivationTime = 0;
	/**
	 * Raised when walking stops while running, and by resetInfo.
	 */
	private boolean stopDetectedWhileFullyActive = false;
	private long lastAlarmTime = 0;
	
	// Number of consecutive location timeouts
	private int locationTimeoutCounter = 0;

	/**
	 * Starts a session: clears earlier state, applies the screen and walking states, fills the
	 * interval tables and runs the first cycle at once. scenario must be non-null, because
	 * resetInfo calls equalsIgnoreCase on it.
	 */
	public void startNotifications(int screenOnInterval, int screenOffInterval, int walkingInterval, int stillInterval, String scenario, boolean isScreenOn, boolean isWalking)
	{
		lastHALFResponse = new HALFResponse(null, false, false);
		
		// resetInfo also marks the provider stopped, so the setScreenOn and setWalking calls that
		// follow only recompute the interval and move no alarm.
		resetInfo(scenario);
		
		setScreenOn(isScreenOn);
		setWalking(isWalking);
		
		// Cleared on each start; walking at start turns it back on, which also stamps
		// fullActivationTime and forces a state save.
		activateAllStopConditions = false;
		
		// Starting while walking activates all stop conditions right away
		if (isWalking)
		{
			setActivateAllStopConditions(true);	
		}
		
		// The tables are filled after the setters ran, so the interval those setters computed used
		// the old tables; the sum below recomputes it from the new ones.
		this.screenAlarmIntervals[0] = screenOffInterval;
		this.screenAlarmIntervals[1] = screenOnInterval;
		this.walkingAlarmIntervals[0] = stillInterval;
		this.walkingAlarmIntervals[1] = walkingInterval;
		
		Scenario = scenario;		
		
		halfStartTime = System.currentTimeMillis();
		
		// Example: screen on with screenOnInterval 60 and walking with walkingInterval 120 gives
		// 180 seconds; screen off with screenOffInterval 0 and still with stillInterval 60 gives
		// 60.
		this.currentIntervalSeconds = this.screenAlarmIntervals[screenState] + this.walkingAlarmIntervals[walkingState];
		
		setIsProviderRunning(true);		
		
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
				decodeString((byte) encodedStrings[145], (short) 483, (byte) encodedStrings[281]));
		
		// Publishes the running flag and scenario to the service; stopNotifications clears both.
		MobilityService.setHALFRunning(true);
		MobilityService.setHALFScenario(scenario);
				
		// Start a new detection cycle immediately
		onGetLocationAlarm();
	}
	
	/**
	 * Does nothing unless running. An interval of zero makes scheduleAlarm cancel the pending
	 * alarm, and any active GPS and network requests are then removed.
	 */
	public void stopNotifications() 
	{		
		if (running)
		{
			scheduleAlarm(0);
			stopLocationUpdates();
			setIsProviderRunning(false);
			MobilityService.setHALFRunning(false);
			MobilityService.setHALFScenario("");
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					decodeString((byte) -encodedStrings[543], (short) encodedStrings[393], (byte) encodedStrings[281]));	
		}
	}
	
	/**
	 * Returns the singleton HALFLocationProvider instance
	 * @return HALFLocationProvider instance
	 */
	public static HALFLocationProvider getInstance(){
		// The instance is created on the first call, which must come after
		// MobilityService.myContext is set.
		if (instance == null)
			instance = new HALFLocationProvider();
		return instance;
	}
	
	//This is singleton
	private static HALFLocationProvider instance = null;
	
	/**
	 * Starts a new detection cycle: reschedules the alarm and tries to obtain a location.
	 * Location updates are requested when no location could be obtained.
	 * @return 
	 * A boolean, indicates whether a location was found while the call to this method was executed.
	 */	
	
	public boolean onGetLocationAlarm()
	{
		// The next alarm is scheduled before any location work, so the cycle repeats even when no
		// fix is found.
		scheduleAlarm(currentIntervalSeconds);
		lastAlarmTime = System.currentTimeMillis();
		setIsProviderRunning(true);
		// Passing true makes requestLocation test the current candidate before refreshing it and
		// start no result service. On failure, updates are started and their listener callbacks
		// finish the cycle.
		if (!requestLocation(true))
		{
			startLocationUpdates();
			return false;
		}
		return true;
	}
	
	/**
	 * Accepts lastLocation only if it is non-null, at most maxLocationAgeSeconds old and within
	 * maxAccuracy meters; for example, a 40 m fix stamped 500 ms ago passes while a 40 m fix
	 * stamped 3 s ago fails. On acceptance it records first-pick data once, sets the move flag,
	 * updates the reference and history fields and clears the timeout counter; every path logs its
	 * outcome.
	 */
	private boolean checkLocation()
	{
		if (lastLocation != null
				&& lastLocation.getTime() >= System.currentTimeMillis() - (maxLocationAgeSeconds * 1000)
				&& lastLocation.getAccuracy() <= maxAccuracy)
		{
			// Only the first accepted fix after resetInfo is recorded here, and it is logged to
			// both the HALF and the general channel.
			if (firstPickedLocation == null)
			{
				firstPickedLocation = lastLocation;
				firstPickedLocationTime = System.currentTimeMillis();
				locationPicked = true;
				
				NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
						decodeString((byte) -encodedStrings[79], (short) 169, (byte) encodedStrings[634]),
						decodeString((byte) 59, (short) encodedStrings[33], (byte) encodedStrings[145]), firstPickedLocation.getLatitude(),
						decodeString((byte) -encodedStrings[316], (short) 458, (byte) encodedStrings[145]), firstPickedLocation.getLongitude(),
						decodeString((byte) encodedStrings[17], (short) 320, (byte) encodedStrings[17]), firstPickedLocation.getAccuracy(),
						decodeString((byte) encodedStrings[266], (short) 145, (byte) encodedStrings[75]),
						(System.currentTimeMillis() - firstPickedLocation.getTime()) / 1000L);
				
				String provider = firstPickedLocation.getProvider(); 
				// A Location may carry no provider name; a fixed decoded name is logged in that
				// case.
				if (provider == null)
				{
					provider = decodeString((byte) -encodedStrings[316], (short) 618, (byte) encodedStrings[84]);
				}
				byte lastKey = (byte) encodedStrings[634];
				NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, 
						decodeString((byte) encodedStrings[415], (short) 628, (byte) encodedStrings[17]),
						decodeString((byte) 59, (short) 547, (byte) encodedStrings[35]), firstPickedLocation.getLatitude(),
						decodeString((byte) -encodedStrings[316], (short) 346, (byte) encodedStrings[35]), firstPickedLocation.getLongitude(),
						decodeString((byte) encodedStrings[17], (short) 635, (byte) encodedStrings[54]), firstPickedLocation.getAccuracy(),
						decodeString((byte) -encodedStrings[316], (short) encodedStrings[16], (byte) encodedStrings[40]), firstPickedLocation.getTime(),
						decodeString((byte) -encodedStrings[346], (short) 443, (byte) encodedStrings[54]), 2,
						decodeString((byte) -encodedStrings[222], (short) 257, (byte) encodedStrings[35]), provider,
						decodeString((byte) encodedStrings[25], (short) 593, (byte) (encodedStrings[347] - 1)),
						decodeString((byte) -encodedStrings[316], (short) 596, (byte) encodedStrings[266]),
						decodeString((byte) encodedStrings[266], (short) (stringKey | 0x101), (byte) encodedStrings[19]), 1,
						decodeString(lastKey, (short) (lastKey | 0x182), (byte) encodedStrings[19]), 0);
			}
			
			// With no earlier reference the fix counts as not moved. The reference then becomes
			// this fix, so each comparison is made against the previous accepted fix.
			if (referenceLocation != null && lastLocation.distanceTo(referenceLocation) > minMoveDistance)
				lastHALFResponse.movedSinceLastAlarm = true;
			else
				lastHALFResponse.movedSinceLastAlarm = false;
			
			referenceLocation = lastLocation;
			
			// Filled only when empty, so later accepted fixes do not overwrite them here.
			if (locationAt5MinutesAgo == null)
				locationAt5MinutesAgo = lastLocation;
			
			if (locationAt3MinutesAgo == null)
				locationAt3MinutesAgo = lastLocation;
			
			lastGoodEnoughLocation = lastLocation;
			
			// Only under the scenario that resetInfo also tests does the accepted fix become
			// lastGoodTargetLocation, with the current barometer elevation saved alongside it.
			if (Scenario.equalsIgnoreCase(decodeString((byte) encodedStrings[145], (short) 380, (byte) encodedStrings[415])))
			{
				lastGoodTargetLocation = lastLocation;
				barometerElevationForGoodEnoughLocation = currentBarometerElevation;
			}
			
			NotificationLogManager.getInstance().log(
					ServiceLoggingSettings.LogType.HALF, 
					decodeString((byte) encodedStrings[330], (short) 545, (byte) (encodedStrings[347] - 1)),
					decodeString((byte) encodedStrings[17], (short) encodedStrings[84], (byte) encodedStrings[43]),
					decodeString((byte) -encodedStrings[316], (short) 455, (byte) encodedStrings[40]),
					decodeString((byte) 59, (short) encodedStrings[33], (byte) encodedStrings[145]), lastLocation.getLatitude(),
					decodeString((byte) -encodedStrings[346], (short) 491, (byte) encodedStrings[145]), lastLocation.getLongitude(),
					decodeString((byte) encodedStrings[17], (short) 320, (byte) encodedStrings[17]), lastLocation.getAccuracy(),
					decodeString((byte) encodedStrings[266], (short) 145, (byte) encodedStrings[75]),
					System.currentTimeMillis() - lastLocation.getTime());
			
			// A success ends the run of consecutive timeouts.
			locationTimeoutCounter = 0;
			return true;
		}
		
		// With no candidate at all the method logs and fails; a stale or inaccurate candidate is
		// logged below with its details.
		if (lastLocation == null)
		{
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					decodeString((byte) encodedStrings[330], (short) 545, (byte) (encodedStrings[347] - 1)),
					decodeString((byte) encodedStrings[17], (short) encodedStrings[84], (byte) encodedStrings[43]),
					decodeString((byte) encodedStrings[14], (short) (stringKey & 0x3f7), (byte) encodedStrings[69]),
					decodeString((byte) encodedStrings[330], (short) 615, (byte) encodedStrings[35]));
			return false;
		}
		
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
				decodeString((byte) encodedStrings[330], (short) 545, (byte) (encodedStrings[347] - 1)),
				decodeString((byte) encodedStrings[17], (short) encodedStrings[84], (byte) encodedStrings[43]),
				decodeString((byte) encodedStrings[14], (short) (stringKey & 0x3f7), (byte) encodedStrings[69]),
				decodeString((byte) 59, (short) encodedStrings[33], (byte) encodedStrings[145]), lastLocation.getLatitude(),
				decodeString((byte) -encodedStrings[346], (short) 491, (byte) encodedStrings[145]), lastLocation.getLongitude(),
				decodeString((byte) encodedStrings[17], (short) 320, (byte) encodedStrings[17]), lastLocation.getAccuracy(),
				decodeString((byte) encodedStrings[266], (short) 145, (byte) encodedStrings[75]),
				System.currentTimeMillis() - lastLocation.getTime());
		return false;
	}
	
	/**
	 * Restores saved fields without touching alarms, listeners or updatesRequested; the two
	 * FromNow parameters fill the Ago fields. lastGpsTime is unboxed from Long, so a null value
	 * throws NullPointerException.
	 */
	public void loadHALFState(String scenario, boolean running, Location firstPickedLocation, Location lastLocation, long lastTimeWalkingDetected,
			long halfStartTime, Long lastGpsTime, Location locationAt3minutesFromNow, Location locationAt5minutesFromNow, Location lastTarget, int locationTimeoutCounter, String stopReason, double barometerElevation)
	{
		// Scenario state
		this.Scenario = scenario;
		
		// Running state
		this.running = running;
				
		// Target location state
		this.firstPickedLocation = firstPickedLocation;
		this.lastLocation = lastLocation;		
		
		// Condition Checks state
		this.lastTimeWalkingDetected = lastTimeWalkingDetected;
		this.halfStartTime = halfStartTime;
		this.lastGpsTime = lastGpsTime;
		this.locationAt3MinutesAgo = locationAt3minutesFromNow;
		this.locationAt5MinutesAgo = locationAt5minutesFromNow;
		this.lastGoodTargetLocation = lastTarget;
		
	    this.locationTimeoutCounter = locationTimeoutCounter;
	    this.stopReason = stopReason;
	    this.barometerElevationForGoodEnoughLocation = barometerElevation;
	}
	
	public void notifyHALFAlarm()
	{
	}
	
	public boolean isScreenOn()
	{
		return screenState == 1;
	}
	
	public boolean isWalking()
	{
		return walkingState == 1;
	}
	
	public Location getLastLocation()
	{
		return lastLocation;
	}
	
	public Location getFirstPickedLocation()
	{
		return firstPickedLocation;
	}
	
	public boolean isGPSFixed()
	{
		return gpsFixed;
	}
	
	/**
	 * Acts only on a real change; the new state feeds updateAlarmTime, which moves a pending alarm
	 * only while running.
	 */
	public void setScreenOn(boolean screenOn)
	{
		int old_screenState = screenState;
		int new_screenState = screenOn ? 1 : 0;

		if( old_screenState != new_screenState )
		{
			screenState = new_screenState;
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					decodeString((byte) encodedStrings[415], (short) 267, (byte) encodedStrings[112]),
					decodeString((byte) encodedStrings[17], (short) 570, (byte) encodedStrings[112]), screenOn);
			updateAlarmTime();
		}
	}
	
	/**
	 * A change to walking records the start time; a change to still clears it and, while running,
	 * raises stopDetectedWhileFullyActive.
	 */
	public void setWalking(boolean walking)
	{
		int old_walkState = walkingState;
		int new_walkState = walking ? 1 : 0;

		if( old_walkState != new_walkState )
		{
			walkingState = new_walkState;
			
			if( walking )
				lastTimeWalkingDetected = System.currentTimeMillis();
			else
			{
				lastTimeWalkingDetected = 0;
				
				if (running)
				{
					stopDetectedWhileFullyActive = true;
				}
			}
			
			byte logKey = (byte) (encodedStrings[415] + 1);
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					decodeString(logKey, (short) (logKey | 0x101), (byte) encodedStrings[112]),
					decodeString((byte) -encodedStrings[346], (short) 343, (byte) encodedStrings[19]), walking);
			updateAlarmTime();
		}
	}
	
	/**
	 * Recomputes the interval and, while running, shifts the already scheduled alarm by the
	 * difference instead of restarting the full interval. Example: alarm due in 100 s and the
	 * interval rising from 60 to 180 gives 100 + 120 = 220 s. Falling from 180 to 60 gives 30 s if
	 * the alarm was due in 150 s, or 1 s if it was due in 100 s.
	 */
	private void updateAlarmTime()
	{
		long currentTime = System.currentTimeMillis();
		int old_interval = currentIntervalSeconds;
		currentIntervalSeconds = screenAlarmIntervals[screenState] + walkingAlarmIntervals[walkingState];
		//is alarm scheduled?
		if( running )
		{
			int change = currentIntervalSeconds - old_interval;
			int new_interval;
			
			// Alarm time that scheduleAlarm last stored in MobilityService.
			long scheduledAlarmTime = MobilityService.getHALFAlarmTime();
			
			if( change > 0 )
			{
				//add the difference to the remaining delay
				new_interval = (int)(scheduledAlarmTime - currentTime) / 1000 + change;
			}
			else
			{
				//subtract delay, but not below 1 sec so we don't receive the alarm synchronously
				int delay_seconds = -change; 
				// A cut that would reach or pass now is clamped to 1 second; an interval of zero
				// would make scheduleAlarm cancel instead.
				new_interval = scheduledAlarmTime - delay_seconds * 1000 <= currentTime ? 1
						: (int)(scheduledAlarmTime - currentTime) / 1000 - delay_seconds;
			}
			
			scheduleAlarm(new_interval);
		}
	}
	
	/**
	 * The interval is in seconds and zero cancels instead of scheduling; both paths store the
	 * computed time in MobilityService, where updateAlarmTime reads it.
	 */
	private void scheduleAlarm(int intervalSeconds)
	{
		long currentTime = System.currentTimeMillis();
		// Example: 60 seconds at wall-clock time T gives T + 60000 ms.
		long scheduledAlarmTime = intervalSeconds * 1000 + currentTime;
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
				decodeString((byte) encodedStrings[266], (short) 238, (byte) encodedStrings[66]),
				decodeString((byte) (encodedStrings[415] + 1), (short) 329, (byte) encodedStrings[66]), scheduledAlarmTime,
				decodeString((byte) -encodedStrings[222], (short) 131, (byte) encodedStrings[66]), (scheduledAlarmTime-currentTime));
		
		Intent intent = new Intent(MobilityService.myContext, fenronor.pd.service.AlarmReceiver.class);
		intent.putExtra(decodeString((byte) encodedStrings[25], (short) 423, (byte) encodedStrings[17]), 1234568);
		intent.putExtra(decodeString((byte) encodedStrings[17], (short) 465, (byte) encodedStrings[281]), Scenario);
		// The same request code and FLAG_UPDATE_CURRENT are used each time, so a new alarm
		// replaces the previous one and the cancel path matches it, while the extras are refreshed
		// with the current Scenario.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MobilityService.myContext, 1234568, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// An interval of zero cancels the pending alarm
		if( intervalSeconds == 0 )
		{
			alarmManager.cancel(pendingIntent);
			
			MobilityService.setHALFAlarmTime(scheduledAlarmTime);
			
			return;
		}
		
		// RTC_WAKEUP fires at a wall-clock time and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledAlarmTime, pendingIntent);
		
		MobilityService.setHALFAlarmTime(scheduledAlarmTime);
	}
	
	/**
	 * Reschedules the full current interval from now and drops whatever time remained on the
	 * pending alarm.
	 */
	public void restartAlarm()
	{
		scheduleAlarm(currentIntervalSeconds);
	}
	
	/**
	 * Feeds a fix supplied from outside into checkLocation, except while updates are requested,
	 * when requestLocation refreshes lastLocation itself.
	 */
	public void setLastLocation(Location loc)
	{
		// Ignored while location updates are requested
		if (updatesRequested)
			return;
		
		this.lastLocation = loc;
		
		checkLocation();
	}
	
	public void setGPSFixed(boolean gpsFixed)
	{
		this.gpsFixed = gpsFixed;
	}
	
	/**
	 * gpsStartTime is reset on every call, even when updates are already requested, so each failed
	 * alarm cycle restarts the timeout window.
	 */
	private void startLocationUpdates()
	{
		// Reset time (regardless if there is gps or network provider enabled)
		gpsStartTime = System.currentTimeMillis();
		
		if (!updatesRequested)
		{
			// A minimum time of 0 and distance of 0 ask for every update the provider produces,
			// and each one reaches a listener's onLocationChanged.
			if (MobilityService.getGpsProviderExistAndEnabled())
				locationManager.requestLocationUpdates(decodeString((byte) 59, (short) 493, (byte) encodedStrings[130]), 0L, 0.0F, gpsListener);				
			if (MobilityService.getNetworkProviderExistAndEnabled())
				locationManager.requestLocationUpdates(decodeString((byte) encodedStrings[25], (short) 335, (byte) encodedStrings[84]), 0L, 0.0F, networkListener);
			
			// Set even when neither provider is enabled, so setLastLocation stays ignored until
			// stopLocationUpdates runs.
			updatesRequested = true;
			byte gpsKey = (byte) encodedStrings[281];
			byte networkKey = (byte) encodedStrings[709];
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					decodeString((byte) encodedStrings[266], (short) 183, (byte) encodedStrings[281]), 
					decodeString(gpsKey, (short) (gpsKey | 0x108), (byte) -encodedStrings[536]), MobilityService.getGpsProviderExistAndEnabled(), 
					decodeString(networkKey, (short) (networkKey | 0xc0), (byte) encodedStrings[651]), MobilityService.getNetworkProviderExistAndEnabled());	
		}
	}
	
	/**
	 * Removes both listeners and lets setLastLocation work again; nothing happens when no updates
	 * were requested.
	 */
	private void stopLocationUpdates()
	{
		if (updatesRequested)
		{			
			locationManager.removeUpdates(gpsListener);
			locationManager.removeUpdates(networkListener);
			
			updatesRequested = false;
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					decodeString((byte) -encodedStrings[536], (short) 520, (byte) encodedStrings[281]));	
		}
	}
	
	/**
	 * Both listeners ignore the Location they receive and call requestLocation(false), which reads
	 * last-known locations from the manager.
	 */
	private void createListeners()
	{
		gpsListener = new LocationListener() 
        {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) 
            {
            	
            }

            @Override
            public void onProviderEnabled(String provider) 
            {
            	
            }

            @Override
            public void onProviderDisabled(String provider) 
            {
            	
            }

            @Override
            public void onLocationChanged(Location location) 
            {
            	// Updates arriving less than 3 seconds apart mean a GPS fix
            	if(SystemClock.elapsedRealtime() - lastGpsTime < 3000L)
            	{
            		gpsFixed = true;
            	}
            	else
            	{
            		gpsFixed = false;
            	}
            	lastGpsTime = SystemClock.elapsedRealtime();
            	
            	synchronized (syncLocationMessages) 
            	{
            		requestLocation(false);	
				}
            	
            }
        };
        
        networkListener = new LocationListener() 
        {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) 
            {
            	
            }

            @Override
            public void onProviderEnabled(String provider) 
            {
            	
            }

            @Override
            public void onProviderDisabled(String provider) 
            {
            	
            }

            @Override
            public void onLocationChanged(Location location) 
            {
            	// Network updates leave gpsFixed and lastGpsTime unchanged.
            	synchronized (syncLocationMessages) 
            	{
            		requestLocation(false);	
				}
            }
        };
	}
	
	
	
	// Whether location updates are currently requested from the location manager
	private boolean updatesRequested = false;
	/**
	 * elapsedRealtime of the latest GPS update, so getLastTimeGPSLocationWasDetected returns time
	 * since boot, not wall-clock time.
	 */
	private long lastGpsTime = 0;
	
	
	//This method will be called from 2 contexts: 
	//on a scheduled alarm, and on event from location manager.
	private boolean requestLocation(boolean alarmEventOnly) 
	{
		// Runs one check and decides the outcome: a found fix stops updates, and without one a
		// listener call arriving after the timeout window counts a timeout. Returns whether a fix
		// was found; the result service is started only from listener calls.
		long currentTime	= System.currentTimeMillis();
		
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
				decodeString((byte) encodedStrings[194], (short) 563, (byte) encodedStrings[57]),
				decodeString((byte) -encodedStrings[346], (short) 275, (byte) (encodedStrings[415] + 1)),
				(alarmEventOnly ? decodeString((byte) encodedStrings[14], (short) 116, (byte) encodedStrings[17])
						: decodeString((byte) -encodedStrings[543], (short) 587, (byte) encodedStrings[145])));
		// Explicit intent to a class in this app's package; it receives a result extra and is
		// started only when a listener call sends a result.
		Intent newIntent = new Intent();
		newIntent.setAction(decodeString((byte) (stringKey & 0x1c), (short) 417, (byte) encodedStrings[54]));
		newIntent.setClassName(MobilityService.myContext.getPackageName(),
				decodeString((byte) encodedStrings[393], (short) (stringKey & 0x174), (byte) encodedStrings[54]));
		
		byte logKey = (byte) encodedStrings[66];
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
				decodeString(logKey, (short) (logKey | 0x2b8), (byte) encodedStrings[281]));
		
		boolean found = false;
		
		// The alarm path first tests the current candidate as it stands; listener calls go
		// straight to the refresh.
		if (alarmEventOnly)
		{
			found = checkLocation();
		}
		
		if (!found)
		{
			//refresh the last known location and check again
			checkLocationUpdates();
			found = checkLocation();
		}
		
		boolean sent;
		
		if (found)
		{
			sent = true;
			newIntent.putExtra(decodeString((byte) (encodedStrings[415] + 1), (short) 452, (byte) encodedStrings[266]),
					decodeString((byte) encodedStrings[194], (short) 362, (byte) encodedStrings[145]));
			// A fix was found, so the updates are no longer needed.
			stopLocationUpdates();
		}
		else if (!alarmEventOnly && (currentTime - gpsStartTime) / 1000L > timeoutSeconds)
		{
			// Only listener calls reach this point, once more than timeoutSeconds whole seconds
			// have passed since startLocationUpdates; each late update adds one.
			locationTimeoutCounter++;
			
			NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					decodeString((byte) encodedStrings[194], (short) 563, (byte) encodedStrings[57]),
					decodeString((byte) encodedStrings[88], (short) encodedStrings[183], (byte) encodedStrings[35]), locationTimeoutCounter);
			
			// A timeout is reported only from the third late update on, and only after a fix has
			// been accepted since reset. Example: counts 1 and 2 reschedule the alarm, count 3
			// sends the timeout result.
			if (locationTimeoutCounter > 2 && firstPickedLocationTime > 0L)
			{
				sent = true;
				lastHALFResponse.wasTimeout = true;
				newIntent.putExtra(decodeString((byte) (encodedStrings[415] + 1), (short) 452, (byte) encodedStrings[266]),
						decodeString((byte) encodedStrings[25], (short) 526, (byte) encodedStrings[75]));
				stopLocationUpdates();
			}
			else
			{
				// Not reported: the alarm restarts at the full interval and the updates stay
				// requested.
				scheduleAlarm(currentIntervalSeconds);
				sent = false;
			}
		}
		else
		{
			sent = false;
		}
		
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
				decodeString((byte) encodedStrings[194], (short) 563, (byte) encodedStrings[57]),
				decodeString((byte) encodedStrings[634], (short) 195, (byte) encodedStrings[84]), sent);
		
		// Alarm-path results go back to onGetLocationAlarm as the return value only; no intent is
		// sent.
		if (sent && !alarmEventOnly)
		{
			MobilityService.myContext.startService(newIntent);
		}
		
		return found;
	}

	/**
	 * Replaces lastLocation with the better last-known fix from the enabled providers. A disabled
	 * provider or an exception leaves that provider's candidate null, and with both null
	 * lastLocation becomes null.
	 */
	private void checkLocationUpdates()
	{
		 gpsEnabled = locationManager.isProviderEnabled(decodeString((byte) 59, (short) 493, (byte) encodedStrings[130]));
		 networkEnabled = locationManager.isProviderEnabled(decodeString((byte) encodedStrings[25], (short) 335, (byte) encodedStrings[84]));
		 
		 Location gps_loc=null;
		 Location network_loc=null;
		  
		 if (gpsEnabled)
		  try 
		  {
			  gps_loc=locationManager.getLastKnownLocation(decodeString((byte) 59, (short) 493, (byte) encodedStrings[130]));
		  } catch (Exception ex) {}
		 
		  if (networkEnabled)
		   try {
		    network_loc=locationManager.getLastKnownLocation(decodeString((byte) encodedStrings[25], (short) 335, (byte) encodedStrings[84]));
		   } catch (Exception ex) {}
		  
		  //if there are both values pick one by accuracy and age
		  Location tempLastLocation;
		  
		  if(gps_loc!=null && network_loc!=null)		  
		  {
			  double accuracyDiff = Math.abs(network_loc.getAccuracy() - gps_loc.getAccuracy());
			  int timeDiffSeconds = Math.abs((int) (network_loc.getTime() - gps_loc.getTime()) / 1000);
			  
			  // Network wins if it is more accurate and newer, GPS wins if network is less
			  // accurate and older, and a more accurate but older network fix wins only when the
			  // accuracy gap in meters exceeds the age gap in seconds; ties and all remaining
			  // cases pick GPS. Example: network 20 m, GPS 40 m, network 10 s older gives 20 > 10,
			  // so network; 30 s older picks GPS.
			  if (network_loc.getAccuracy() < gps_loc.getAccuracy() && network_loc.getTime() > gps_loc.getTime())
			  {
				  tempLastLocation = network_loc;
			  }
			  else if (network_loc.getAccuracy() > gps_loc.getAccuracy() && network_loc.getTime() < gps_loc.getTime())
			  {
				  tempLastLocation = gps_loc;
			  }
			  else if (network_loc.getAccuracy() < gps_loc.getAccuracy() && network_loc.getTime() < gps_loc.getTime()
					  && accuracyDiff > timeDiffSeconds)
			  {
				  tempLastLocation = network_loc;
			  }
			  else
			  {
				  tempLastLocation = gps_loc;
			  }
		  }
		  else if(gps_loc!=null)
		  {
		    tempLastLocation=gps_loc;
		  } 
		  else
		  {
		    tempLastLocation=network_loc;
		  } 		  
		  
		  lastLocation = tempLastLocation;
		  
		  if (null != lastLocation)
		  {
			  NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
					  decodeString((byte) encodedStrings[308], (short) 59, (byte) encodedStrings[130]), 
					  decodeString((byte) 59, (short) encodedStrings[33], (byte) encodedStrings[145]), lastLocation.getLatitude(), 
					  decodeString((byte) -encodedStrings[316], (short) 458, (byte) encodedStrings[145]), lastLocation.getLongitude(), 
					  decodeString((byte) encodedStrings[17], (short) 320, (byte) encodedStrings[17]), lastLocation.getAccuracy(), 
					  decodeString((byte) encodedStrings[266], (short) 145, (byte) encodedStrings[75]),
					  ((System.currentTimeMillis() - lastLocation.getTime())/1000L));
		  }		  		  
	}
	
	public String getScenario() { return Scenario; }
	public void setScenario(String Scenario) { this.Scenario = Scenario; }
	
	public boolean isProviderRunning() { return running; }
	/**
	 * Only sets the flag and logs; alarms and updates are not touched.
	 */
	public void setIsProviderRunning(boolean running) 
	{ 
		NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
				decodeString((byte) encodedStrings[308], (short) encodedStrings[66], (byte) encodedStrings[19]), running);
		this.running = running; 
	}
	
	public long getHALFStartTime()
	{
		return halfStartTime;
	}
	
	public boolean isActivateAllStopConditions() {
		return activateAllStopConditions;
	}

	/**
	 * fullActivationTime is stamped on every call, and the state is saved through MobilityService
	 * right away.
	 */
	public void setActivateAllStopConditions(boolean activateAllStopConditions) {
		this.fullActivationTime = System.currentTimeMillis();
		
		this.activateAllStopConditions = activateAllStopConditions;
		
		MobilityService.forceSaveStateData();
	}

	public long getLastTimeGPSLocationWasDetected()
	{
		return lastGpsTime;
	}
	
	public long getLastTimeWalkingDetected()
	{
		return lastTimeWalkingDetected;
	}

	public Location getLocationAt3MinutesAgo() {
		return locationAt3MinutesAgo;
	}

	public void setLocationAt3MinutesAgo(Location locationAt3MinutesAgo) {
		this.locationAt3MinutesAgo = locationAt3MinutesAgo;
	}

	public Location getLocationAt5MinutesAgo() {
		return locationAt5MinutesAgo;
	}

	public void setLocationAt5MinutesAgo(Location locationAt5MinutesAgo) {
		this.locationAt5MinutesAgo = locationAt5MinutesAgo;
	}

	public Location getLastGoodTargetLocation() {
		return lastGoodTargetLocation;
	}

	public void setLastGoodTargetLocation(Location lastGoodTargetLocation) {
		this.lastGoodTargetLocation = lastGoodTargetLocation;
	}

	public Location getLastGoodEnoughLocation() {
		return lastGoodEnoughLocation;
	}

	public void setLastGoodEnoughLocation(Location lastGoodEnoughLocation) {
		this.lastGoodEnoughLocation = lastGoodEnoughLocation;
	}

	public int getLocationTimeoutCounter() {
		return locationTimeoutCounter;
	}

	public void setLocationTimeoutCounter(int locationTimeoutCounter) {
		this.locationTimeoutCounter = locationTimeoutCounter;
	}

	public long getFirstPickedLocationTime() {
		return firstPickedLocationTime;
	}
	
	public String getStopReason() {
		return stopReason;
	}

	public void setStopReason(String stopReason) {
		this.stopReason = stopReason;
	}
	
	public long getHALFFullActivationTime()
	{
		return fullActivationTime;
	}
	
	public void setHALFFullActivationTime(long ms)
	{
		this.fullActivationTime = ms;
	}
	
	public boolean getStopDetectedWhileHALFWasFullyActive()
	{
		return stopDetectedWhileFullyActive;
	}
	
	public double getCurrentBurometerElevation() {
		return currentBarometerElevation;
	}
	
	public double getBarometerElevationForGoodEnoughLocation() {
		return barometerElevationForGoodEnoughLocation;
	}
	
	public void setCurrentBurometerElevation(double burometerElevationMeters) {
		this.currentBarometerElevation = burometerElevationMeters;
	}
	
	public void setStopDetectedWhileHALFWasFullyActive(boolean detected)
	{
		this.stopDetectedWhileFullyActive = detected;
	}
	
	/**
	 * Clears session state for a new start; scenario must be non-null. lastGoodTargetLocation is
	 * cleared only for the scenario that checkLocation uses to set it.
	 */
	public void resetInfo(String scenario)
	{
		if (scenario.equalsIgnoreCase(decodeString((byte) encodedStrings[145], (short) 380, (byte) encodedStrings[415]))) 
		{
			lastGoodTargetLocation = null;
		}
		
		referenceLocation = null;
		// Marks the provider stopped without cancelling the alarm or removing updates.
		setIsProviderRunning(false);
		lastLocation = null;
		lastGoodEnoughLocation = null;
		firstPickedLocation = null;
		locationAt5MinutesAgo = null;
		gpsFixed = false;		
		gpsEnabled = false;
	    networkEnabled = false;	
	    lastTimeWalkingDetected = 0;
	    halfStartTime = 0;
	    lastAlarmTime = 0;
	    lastGpsTime = 0;
	    // The interval stays zero until the setters or startNotifications recompute it.
	    currentIntervalSeconds = 0;
	    locationTimeoutCounter = 0;
	    firstPickedLocationTime = 0;
	    
	    // Set to true here, the same value setWalking uses when walking stops while running.
	    stopDetectedWhileFullyActive = true;
	    
	    if (null != lastHALFResponse)
	    {
	    	lastHALFResponse.reset();	    	
	    }
	}
	
	/**
	 * Inner non-static class, so each instance belongs to the provider; its public fields are
	 * changed in place by checkLocation, requestLocation and resetInfo.
	 */
	public class HALFResponse
	{
		public HALFResponse(Location lastLocation, boolean gpsFixed,
				boolean movedSinceLastAlarm) {
			super();
			this.lastLocation = lastLocation;
			this.gpsFixed = gpsFixed;
			this.movedSinceLastAlarm = movedSinceLastAlarm;
		}
		
		public Location lastLocation = null;
		public boolean gpsFixed = false;
		public boolean movedSinceLastAlarm = false;
		public boolean wasTimeout = false;
		
		/**
		 * Clears all four fields so the same object can be reused for a new session.
		 */
		public void reset() 
		{
			lastLocation = null;
			gpsFixed = false;
			movedSinceLastAlarm = false;
			wasTimeout = false;
		}
	}
	
	/**
	 * Seconds until the next alarm: one screen slot plus one walking slot.
	 */
	private int currentIntervalSeconds = 0;
	
	/**
	 * Looked up in the constructor; scheduleAlarm uses it to set and cancel the wakeup alarm.
	 */
	private AlarmManager alarmManager = null;

	/**
	 * Shared table that every decodeString call reads; filled by the static initializer before any
	 * instance exists.
	 */
	private static byte[] encodedStrings;

	private static int stringKey;

	static {
		// Runs at class initialization, before getInstance can build the instance whose
		// constructor decodes service names.
		initEncodedStrings();
	}

	/**
	 * Resets the states, looks up the two system services by decoded names and builds the
	 * listeners; the listeners are not registered here.
	 */
	private HALFLocationProvider() {
		screenState = 0;
		walkingState = 0;
		gpsFixed = false;
		lastLocation = null;

		locationManager = (LocationManager) MobilityService.myContext
				.getSystemService(decodeString((byte) encodedStrings[17],
						(short) encodedStrings[281], (byte) encodedStrings[35]));

		Context myContext = MobilityService.myContext;
		byte serviceKey = (byte) encodedStrings[14];
		alarmManager = (AlarmManager) myContext
				.getSystemService(decodeString(serviceKey,
						(short) (serviceKey | 0x100), (byte) encodedStrings[54]));

		createListeners();
	}

	private static void initEncodedStrings() {
		byte[] encodedStrings = new byte[] { 77, 118, -64, -128, -18, -9, 10, 68, -65, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13,
				-4, 13, 6, -2, 55, -26, 7, -11, 6, -6, -35, 12, 2, -19, 11, -6, 1, 30, -34, 3, -7, 13, 5, -1, -13, 68,
				-21, -18, 2, -1, 5, 2, -18, 22, -5, -6, 15, -9, -6, -11, 23, 7, -11, 6, -2, 0, -18, 3, 17, -2, -22, -43,
				5, -8, 35, -35, 12, 26, -37, 8, -9, -1, 1, 9, 11, -18, -1, 40, -35, 12, 2, -19, 11, -6, 1, 78, -73, -10,
				83, -78, -7, 9, 0, 7, -11, 6, -12, 1, -6, 15, -19, 4, -35, 12, 2, -19, 11, -6, 1, 78, -79, 1, 28, -19,
				2, -2, -4, -13, 17, 16, -15, 13, 0, -9, 31, -31, 7, -13, 10, -8, 7, 23, -23, -18, 43, -35, 12, 2, -19,
				11, -6, 1, 11, -19, -5, 3, 2, -8, 40, -50, 3, 0, 13, -9, -6, 40, -35, 12, 2, -19, 11, -6, 1, -21, -4, 8,
				-10, -6, 1, -33, 5, -1, 80, -76, 3, -10, -1, 15, -9, 9, -13, -1, -10, 45, -35, -9, -1, -1, 40, -35, 12,
				2, -19, 11, -6, 1, -9, -3, -35, 1, 7, -2, -11, -1, 17, -1, -33, 19, -17, -2, 84, -46, -33, -5, 11, 3,
				-3, 6, 2, -19, 11, -6, 1, -5, -16, -2, -9, 13, -17, 9, -6, -35, 1, 7, 2, -3, 16, 7, -11, 6, -12, -19,
				-14, -2, 9, -8, -11, 5, -8, 28, -33, 19, -19, 15, -10, 47, -33, -14, -1, 11, -5, 13, -19, 11, -6, 1,
				-43, 11, -17, 5, 36, 5, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55, -31, -34,
				13, -7, -3, 3, -11, -5, 38, -18, -13, -4, 13, 6, -2, 55, -58, 7, -11, 6, -33, -14, -1, 11, -5, 13, -19,
				11, -6, 1, 42, -37, -10, -1, 19, -13, 11, -2, -35, 12, 2, -19, 11, -6, 1, 45, -53, 21, -8, -3, 11, -1,
				-10, 7, -3, 1, 7, -10, 28, -10, -11, 1, 2, -5, 7, 9, -15, -3, 8, -3, 7, 22, -10, 6, -16, 5, 28, -21, -4,
				8, -34, 0, -18, 3, 17, -2, -22, -11, 11, -17, 5, 14, -15, 29, -10, -11, 1, 2, -5, 7, -41, -3, 35, -34,
				3, -7, 13, 5, -1, -13, 45, -51, 15, -10, -1, 51, -45, 10, 31, -41, 13, -1, -10, 7, 1, -30, -11, 0, 7, 1,
				68, -66, -23, 14, -15, 33, -16, -15, 13, 0, -9, 31, -31, -3, 12, 2, -19, 11, -6, 1, 30, -34, 3, -7, 13,
				5, -1, -13, 5, -11, -7, 14, 22, -10, 6, -16, 5, 47, -43, 11, -17, 5, 25, -21, -4, 8, -23, -15, -3, 8,
				-3, 7, 27, -34, 3, -7, 13, 5, -1, -13, 45, -51, 15, -10, -1, 51, -45, 10, 31, -41, 13, -1, -10, 7, 1,
				-1, -5, 11, 3, -19, 38, -18, -13, -4, 13, 6, -2, -33, 19, -17, -2, 84, -76, 3, -10, -1, 15, -9, 9, -13,
				-1, -35, -9, -1, -1, 84, -48, -25, 6, -8, 6, 1, 68, -44, -35, 12, 2, -19, 11, -6, 1, 78, -51, -18, -15,
				-21, -4, 8, 69, -66, -3, -1, -9, -3, 13, 69, -78, -1, -8, 22, -10, 6, -16, 5, 28, -21, -4, 8, 69, -13,
				13, -78, -1, -8, -43, 11, -17, 5, -13, 13, -6, -8, 8, 57, -66, 12, 54, -69, 14, -13, -4, 13, 6, -2, 55,
				-31, -34, 13, -7, -3, 3, -11, -5, 38, -18, -13, -4, 13, 6, -2, -3, 12, 2, -19, 11, -6, 1, 26, -21, -4,
				8, -10, -6, 1, 49, -44, -6, 7, -6, 15, -13, 2, -15, 50, -35, -14, -1, 40, -21, -18, -1, 41, -35, -1, -8,
				9, 34, -35, 12, 2, -19, 11, -6, 1, -3, 12, 2, -19, 11, -6, 1, -33, 5, -1, 80, -46, -33, -5, 11, 3, -3,
				6, 2, -19, 11, -6, 1, -5, 11, -4, 8, 13, -15, -1, 3, 4, 9, 1, -21, -19, -10, 35, -34, 3, -7, 13, 5, -1,
				-13, 32, -35, 7, 0, 5, -5, 7, 71, -83, 14, -15, 84, -84, 5 };
		HALFLocationProvider.encodedStrings = encodedStrings;
		// Shared key that some call sites mask or combine with constants to form decode arguments.
		HALFLocationProvider.stringKey = 250;
	}

	// Decodes a string from the encoded table: the first key gives the length,
	// the second the start offset and the third the first character.
	private static String decodeString(byte first, int second, short third) {

		// Length, table start and first character code come from subtracting the keys from fixed
		// constants. Each later character is the previous one minus the next table byte, and k
		// advances by one per character.
		int length = 62 - first;
		int k = 700 - second;
		byte[] data = encodedStrings;
		int i = 119 - third;

		byte[] locationStringArray = new byte[length];

		if (data == null) {
			k++;
			i = -i + length;
		}

		int j = 0;
		while (true) {
			locationStringArray[j] = (byte) i;
			j++;
			if (j == length) {
				// The String constructor with a high byte of zero turns each byte into one char;
				// intern makes repeated decodes of the same text return one shared instance.
				return new String(locationStringArray, 0).intern();
			}
			i = -data[k] + i;
			k++;
		}
	}

}
