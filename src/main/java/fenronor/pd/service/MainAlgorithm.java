package fenronor.pd.service;

import fenronor.pd.service.util.Point;

import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/*
 * Parking detection algorithm.
 * run() receives the current location information and parameters and advances the internal
 * parking state machine.
 */
public class MainAlgorithm
{
	/**
	 * run() sets approachReason to the same numbers as the first three of these: 0 when the
	 * approach score passes its limits, 1 when a reading in state 4 or 5 lands within 15 m while
	 * the approach timer runs, and 2 when walking is reported and no approach timer was ever
	 * started; -1 means no reason.
	 */
	public static final int APPROACH_REASON_APPROACHING = 0;
	public static final int APPROACH_REASON_SUDDENLY_NEAR = 1;
	public static final int APPROACH_REASON_BT = 2;
	public static final int APPROACH_REASON_CHARGER = 3;
	private static final int SHORT_WAIT_SECONDS = 120;
	private static final int LONG_WAIT_SECONDS = 900;
	/**
	 * The same number of seconds run() passes to extendGPSTime when the location spread asks for
	 * more GPS time.
	 */
	public static final int MIN_GPS_ON_DRIVE_PERIOD = 45;
	private static final double SPEED_FACTOR = 2;
	private static final double MIN_SPEED_KMH = 50.0;
	private static final int MIN_APPROACH_DISTANCE = 250;
	private static final int MAX_APPROACH_DISTANCE = 200;
	private static final int MIN_DRIVE_DISTANCE = 50;
	private static final int MIN_STOP_DISTANCE = 50;
	private static final int MIN_ACCURACY_METERS = 30;
	private static final int PARKING_TIMEOUT_MS = 15 * 60 * 1000;
	private static final int MIN_SAMPLE_COUNT = 20;
	private static final int FIRST_SAMPLE_COUNT = 5;
	private static final int SECOND_SAMPLE_COUNT = 5;
	
	/**
	 * run() uses this same 6.0 as its literal speed threshold, both for counting moving readings
	 * and for switching to driving.
	 */
	public static final double DRIVING_SPEED = 6.0;
	/**
	 * 1852 × 60 gives 111120 m per degree, the same factor the flat debug distance in
	 * getAbsDistance multiplies by.
	 */
	private static final double METERS_PER_DEGREE = 1852.0 * 60.0;
	private static final int BEARING_TOLERANCE = 90;
	private static final int HALF_CIRCLE_DEGREES = 180;
	private static final double MAX_ACCURACY_METERS = 30.0;
	
	private static final int DRIVE_TIMEOUT_SECONDS = 600;
	private static final int STOP_TIMEOUT_SECONDS = 60;
	
	/**
	 * Static, so shared by every instance; getUndergroundParkingStatus overwrites cycleIndex from
	 * rotationB modulo 128, for example 1 + 109 gives 110 and 1 + 3 gives 4.
	 */
	private static int cycleIndex;
	private static int rotationB;
	/**
	 * Set once in the static block; getAbsDistance and CalcDebugDistance multiply a central angle
	 * in radians by it, so with 6.371E06 their results are in meters.
	 */
	private static double EARTH_RADIUS_METERS;
	/**
	 * Holds the pair from the most recent distance call: index 0 is the great-circle distance and
	 * index 1 the flat estimate. Every caller in the process shares it.
	 */
	public static double[] mDebugDistance;

    /**
     * Read by index as the third argument to decodeString throughout; a length of 2503 covers the
     * highest index used, 2502.
     */
    private static final byte[] stringData = new byte[2503];
    private static int stringKey;
    /**
     * driveDistanceThreshold (meters) and driveTimeoutSeconds are static, so setLastCodes on any
     * instance changes them for all; run() reads them only while tracking driving distance in
     * state 1.
     */
    private static int driveDistanceThreshold;
    private static int driveTimeoutSeconds;
    /**
     * Milliseconds that a HALF full activation must have lasted before the scenario-name stop
     * check can fire; 120000 is two minutes.
     */
    private static int halfActivationLimit;
    /**
     * 0 after run() switches to driving, 1 after it enters stop sampling, and -1 at class load and
     * after resetCurrentlyInMAYBE_PARKED; being static, every instance shares it.
     */
    private static int stopPhase;

	// the string table is prepared before the counters are reset
	static {
		initStringTable();
		cycleIndex = 0;
		rotationB = 1;
		EARTH_RADIUS_METERS = 6.371E06;
		// Defaults that hold until setLastCodes is called: a 250 m drive-distance threshold, and a
		// 120 s gap without a GPS reading before run() reopens the GPS window.
		driveDistanceThreshold = 250;
		driveTimeoutSeconds = 120;
		halfActivationLimit = 120000;
		mDebugDistance = new double[2];
		stopPhase = -1;
	}

	private boolean networkOn = false;

	private double approachSpeed;
	/**
	 * Base time for getTotalOnTime and getGpsOnTimePercent; only set_state sets it, so before that
	 * call the field is 0 and both measure from boot.
	 */
	private long lastElapsedTime;
	private int localState;
	private long lastGoodLocationCount;

	boolean destinationLocked = false;

	/**
	 * getParkingSpotLat and getParkingSpotLong read this object; after resetState they therefore
	 * report parkPoint's coordinates as sampling changes them.
	 */
	private Point lastStablePoint;
	private Point destinationPoint;

    /**
     * elapsedRealtime() timestamp that run() moves to now while the drive state is 0, on a 0→1
     * change, on a detected stop, on a new provider, on entering state 5 and when a stop is
     * abandoned; getDrivingCounter reports the seconds since.
     */
    public long mDriveCounter;
    public int mLastDriveState;
    /**
     * elapsedRealtime() deadline derived from how far a good reading in state 4 or 5 lies beyond
     * approachDistance; getNextGpsOnTime1 reports the time left.
     */
    private long proximityUntil;
    // locations with an accuracy worse than 200 m
    Vector<Location> coarseLocations;
    /**
     * Rises on strong stop signals and falls otherwise, and is held between 0 and 15; a value
     * above 0 gates the approach score and the GPS nudges near the car.
     */
    private int stopCounter;
    /**
     * -1 when unset; otherwise it holds the distance to the car at the moment the approach point
     * was last recorded, and it is refreshed when that distance moves by more than 10 m.
     */
    private double approachDistanceMark;
    /**
     * Distance from the current GPS reading to the parking point, or -1 when the last call had no
     * GPS reading or parkAccuracy was negative.
     */
    private double distanceToCar;
    /**
     * Largest spread of buffered locations beyond their accuracy radii; run() explains which
     * buffers feed it at each step.
     */
    private double locationSpread;
    /**
     * elapsedRealtime() at the start of the current stop; resetState sets it to 0.
     */
    private long stopStartElapsed;
    /**
     * Distance to the car one call earlier; its difference to distanceToCar drives approachScore.
     */
    private double previousDistanceToCar;
    /**
     * Meters from the current reading to the first parking sample while sampling, or to parkPoint
     * in states 3 to 5; 10000 marks no measurement yet.
     */
    private double distanceFromPark;
    /**
     * Last distance to the car as an int, kept across calls that have no GPS reading.
     */
    private int lastDistanceToCar;
    /**
     * Set when run() sees a stop while the activity is not driving, cleared when a new stop
     * begins, and returned by getWalkingWasDetected.
     */
    private boolean stopConfirmed;
    /*
     * Algorithm state:
     * 1 - driving
     * 2 - stop detected, sampling the parking point
     * 3 - parked
     * 4 - away from the parking point
     * 5 - near the parking point
     */
    private int state;
    /**
     * State at the end of the previous run() call; lets run() notice a 4→5 change made within one
     * call.
     */
    private int previousState;
    /**
     * elapsedRealtime() deadline of the approach timer; 0 means no approach has started since the
     * last reset, which the walking approach check relies on.
     */
    private long approachUntil;
    /**
     * 1 after a 4→5 change more than 180 s into the stop; cleared when state 5 drops back to 4 and
     * on reset.
     */
    private int approachCompleted;
    /**
     * 1 only in the run() call that took the first parking sample; read through
     * getNewParkingSpotAquired.
     */
    private int newParkingSample;
    /**
     * Meters from the newest coarse location to parkPoint minus that location's accuracy, clamped
     * at 0; -1 means not yet known.
     */
    private int distanceToPark;
    /**
     * 1 while an approach to the car is detected, 0 otherwise.
     */
    private int approaching;
    private int approachReason;
    /**
     * Number of slow GPS readings averaged into parkPoint during stop sampling, from 0 to 5.
     */
    private int parkSampleCount;
    /**
     * Flag that run() raises when approachPoint moves and getApproachChange clears when it reads
     * it.
     */
    private int approachPointSet;
    /**
     * While sampling this holds the sum of the sample accuracies, which is divided by the sample
     * count once parking is decided; -1 marks no parking point and -2 a stop without GPS
     * reception.
     */
    private int parkAccuracy;
    /**
     * Running score of meters closed toward the car, held at -15 or more and capped at the current
     * distance.
     */
    private double approachScore;
    /**
     * Number of run() calls made while the GPS window was open.
     */
    private long gpsOnTicks;
    /**
     * Wall-clock time of the last flush; only locations newer than this can enter the buffers.
     */
    private long minLocationTime;
    /**
     * elapsedRealtime() deadline until which GPS should stay on; a value in the past means off.
     */
    private long gpsOnUntil;
    /**
     * Seconds since stopStartTime, refreshed by the parking states and 0 while driving.
     */
    private long stopSeconds;
    // locations with an accuracy of 200 m or better
    Vector<Location> fineLocations;
    /**
     * Wall-clock start of the current stop in milliseconds; it is also the timestamp given to the
     * published parking location.
     */
    private long stopStartTime;
    /**
     * Seconds from the start of the stop to the first parking sample; -1 while driving.
     */
    private long parkDelaySeconds;
    /**
     * Position at which the approach was last recorded.
     */
    private Point approachPoint;
    /**
     * Current parking point: the mean of the samples, a location taken from the maybe-park buffer,
     * or a buffered fallback; a latitude of -1000 marks none.
     */
    private Point parkPoint;
    /**
     * First slow GPS reading of the stop; distanceFromPark is measured from it while sampling.
     */
    private Point firstParkPoint;
    /**
     * Last position counted for drivingDistance; only positive latitude and longitude count as
     * set, so the -1000 sentinel and the (0,0) start are skipped.
     */
    private Point lastDrivePoint;
    /**
     * Counts GPS readings that moved at speed, minus slow ones; more than 5 lets run() switch to
     * driving.
     */
    private int movementCounter;
    /**
     * Built when parking is decided, from tokens for what decided it and the sample count;
     * getParkReason returns it and setParkReason replaces it.
     */
    private String parkSummary = "";
    /**
     * Built when driving ends, from tokens for each trigger that fired; getMaybeParkReason returns
     * it.
     */
    private String stopSummary = "";
    /**
     * Accuracy figure reported by getCalcMaybeParkAccuracy, recomputed as each parking sample is
     * added.
     */
    private int averageAccuracy = 0;
    /**
     * Set while sampling when GPS was on for more than 20 s of the stop without any reading; it
     * marks the parking accuracy -2.
     */
    private boolean noFixDuringStop = false;
    /**
     * Mean GPS altitude of the parking samples.
     */
    private double parkAltitude = 0.0;
    /**
     * Barometric altitude captured when the stop began; 0 means no reference and turns the
     * barometer checks off.
     */
    private double stopBarometer = 0.0;
    /**
     * Current barometric altitude minus stopBarometer.
     */
    private double barometerDelta = 0.0;
    /**
     * barometerDelta as captured when the HALF provider stopped; 0 at the start of each stop.
     */
    private double lastBarometerDelta = 0.0;
    /**
     * barometerChanged latches once the delta leaves ±7 in state 4 or 5, and barometerReturned
     * latches once it is back within ±3 after that.
     */
    private boolean barometerChanged = false;
    private boolean barometerReturned = false;
    /**
     * Latched in states 3 to 5 whenever charging is reported, and cleared outside them.
     */
    private boolean chargingWhileParked = false;
    /**
     * Latched in states 3 to 5 by a recent event time with both activation flags set, and cleared
     * outside them.
     */
    private boolean doorEvent = false;
    /**
     * Lets the debug sound play only once per open proximity window.
     */
    private boolean proximitySoundPlayed = false;
    /**
     * Coordinates passed to the previous run() call; -1000 makes sure the first call counts as a
     * change.
     */
    private double lastLat = -1000.0;
    private double lastLon = -1000.0;
    /**
     * Raised when the spread passed 250 m without a GPS extension; cleared by an extension, by a
     * non-positive spread, while driving and on reset.
     */
    private boolean largeSpreadPending = false;
    /**
     * Coordinate sums over the parking samples; set_state seeds them with the destination and a
     * count of 1.
     */
    private double latSum = -1000.0;
    private double lonSum = -1000.0;
    /**
     * Number of samples in latSum and lonSum, held as a double so the division gives a fractional
     * mean.
     */
    private double sampleCount = 0.0;
    private double altitudeSum = 0.0;
    /**
     * While false, run() calls extendGPSTime on every non-driving call and on every approach nudge
     * after the proximity window.
     */
    private boolean extendAllowed = true;
    /**
     * Set through setApproach; isParkingAllowed requires it unless the debug mode allows parking
     * everywhere.
     */
    private boolean approachEnabled = false;
    //accepting parking could be prohibited by toggling this flag
    private boolean wifiFilterEnabled = false;
    /**
     * Meters; the approach radius used for the approach check, the score window and the proximity
     * timing.
     */
    private int approachDistance = 100;
    /**
     * Set by setRunInterval; run() only writes it into debugLog.
     */
    private int minCount = 15;
    /**
     * Result of the last non-driving call's spread decision, read by getDrivingGps.
     */
    boolean extendRequested = false;
    /**
     * Turns on driving-distance accumulation and the GPS keep-alive in state 1.
     */
    boolean distanceTrackingEnabled = false;
    /**
     * Meters summed between driving readings and up to the parking point.
     */
    private long drivingDistance = 0L;
    /**
     * elapsedRealtime() of the last GPS reading while tracking in state 1; starts at 0.
     */
    private long lastMoveTime = 0L;
    /**
     * Last good target location taken from the HALF provider in the call that found it stopped.
     */
    private Location halfDestinationLocation = null;
    /**
     * Wall-clock time of the first parking sample; the maybe-park buffer is searched back to this
     * time.
     */
    private long firstParkTime = 0L;
    /**
     * Set when a stop is confirmed during sampling; asks run() to search the maybe-park buffer for
     * a better parking point, and cleared after the search.
     */
    private boolean refineParkPoint = false;
    /**
     * run() rebuilds debugLog and approachStatus on every call; parkingStatus holds the latest
     * decision token and is appended to debugLog near the end of run().
     */
    String debugLog = "";
    String approachStatus = "";
    String parkingStatus = "";
    /**
     * activityDriving from the previous run() call; the exit test for driving depends on it.
     */
    private boolean lastActivityDriving = false;
    /**
     * One-shot request, consumed by the next run() call that finds a state other than 1.
     */
    private boolean forceDriving = false;

	public int getGlobalState(){
		return state;
	}
	
	/**
	 * Takes effect in the next run() call that finds the state other than 1, and that call clears
	 * it.
	 */
	public void setForceDrivingState(boolean b) {
		forceDriving = b;
	}

	/**
	 * Puts every tracked value back to its starting point. distanceFromPark starts at 10000 so that
	 * the first real distance is smaller than it.
	 */
	public void init() {
		// The state itself is not reset here: it keeps its value, 0 on a new object, unless
		// set_state changes it.
		approachCompleted = 0;
		approaching = 0;
		approachScore = 0;
		parkSampleCount = 0;
		parkAccuracy = 0;
		gpsOnTicks = 0;
		gpsOnUntil = 0;
		movementCounter = 0;
		lastStablePoint = new Point(0, 0);
		lastDrivePoint = new Point(0, 0);
		firstParkPoint = new Point(0, 0);
		approachPoint = new Point(0, 0);
		parkPoint = new Point(0, 0);
		stopCounter = 0;
		// Driving time starts counting from now.
		mDriveCounter = SystemClock.elapsedRealtime();
		mLastDriveState = 0;
		distanceToCar = -1;
		approachDistanceMark = -1;
		previousDistanceToCar = 0;
		stopStartElapsed = 0;
		distanceToPark = -1;
		distanceFromPark = 10000;
		newParkingSample = 0;
		noFixDuringStop = false;
		approachReason = -1;
		approachPointSet = 0;
		networkOn = false;
		proximityUntil = 0;
		// Fresh buffers; run() needs these and the point objects above before its first call.
		coarseLocations = new Vector<Location>();
		fineLocations = new Vector<Location>();
		
		distanceTrackingEnabled = false;
		// The new buffers stay empty, but minLocationTime is set, so locations stamped before
		// init() never enter them.
		flushLocations();
	}

	/**
	 * Restores the algorithm from saved values without running any transition. Each argument goes
	 * into the field named on its line, which is not always the one its parameter name suggests:
	 * for example accuracyMeters fills parkSampleCount, lastDriveTime fills distanceToPark and
	 * isCharging fills refineParkPoint. It seeds the coordinate sums with the destination and a
	 * count of 1, derives stopSeconds from the saved parking time and restarts the on-time clock.
	 * It does not create the buffers, so init() must still have run.
	 */
	public void set_state(int state, int localState, float latDest,
			float longDest, long elapsed, long deltaElapsed,
			int accuracyMeters, long lastSuccessTimeParking,
			int appChange, boolean driveConfirmed2, int approachR2,
			int lastDriveTime, int goodLocationCount2,boolean drivingDistanceEnabled,
			long drivingDistance, int accuracyThreshold,long lockTime, double averageSpeed2,double deltaSample, long firstParkTime,
			boolean isCharging,double averageSpeed) {
		this.state = state;
		this.localState = localState;
		this.destinationPoint = new Point(latDest, longDest);
		this.firstParkTime = firstParkTime;
		this.refineParkPoint = isCharging;
		this.latSum = latDest;
		this.lonSum = longDest;

		this.sampleCount = 1;
		this.lastElapsedTime = SystemClock.elapsedRealtime();
		this.approachUntil = 0;
		this.parkSampleCount = accuracyMeters;
		// Example: a saved parking time 300000 ms in the past gives stopSeconds of 300.
		this.stopSeconds = (System.currentTimeMillis() - lastSuccessTimeParking) / 1000L;

		this.stopStartTime = lastSuccessTimeParking;
		this.locationSpread = appChange;
		
		this.noFixDuringStop = driveConfirmed2;
		this.lastDistanceToCar = approachR2;
		distanceToPark = lastDriveTime;
		this.lastGoodLocationCount = goodLocationCount2;
		this.proximityUntil = 0;
		
		this.distanceTrackingEnabled = drivingDistanceEnabled;
		this.drivingDistance = drivingDistance;
		this.parkAccuracy = accuracyThreshold;
		this.parkDelaySeconds = lockTime;
		this.stopBarometer = averageSpeed2;
		this.barometerDelta = deltaSample;
		this.parkAltitude = averageSpeed;
	}
	
	public boolean isNetworkOn(){
		return networkOn;
	}
	
	public String getStatus() {
		return debugLog;
	}

	public String getUndergroundParkingStatus() {
		String status;
		// The leading text depends only on whether the stop had no GPS reception.
		if (noFixDuringStop) {
			status = decodeString((short) stringKey, (short) 3168, stringData[365]);
			// advances the decoder's rotation counter
			int next = rotationB + 109;
			cycleIndex = next % 128;
		} else {
			status = decodeString((short) (stringKey - 4), (short) 1069, stringData[40]);
			int next = rotationB + 3;
			cycleIndex = next % 128;
		}
		// parkDelaySeconds is a long, so concatenation appends it as plain decimal digits after the chosen
		// text.
		return status + decodeString((short) (stringKey + 5), (short) 1733, stringData[47]) + parkDelaySeconds;
	}

	public String getApproachStatus() {
		return approachStatus;
	}

	boolean isParkingAllowed() {
		// Parking needs either a detected approach or the park-all-over debug bit, and also
		// requires wifiFilterEnabled to be false and parkAccuracy to be zero or more.
		return (approachEnabled || (MobilityService.mDebugMode&MobilityService.DEBUG_PARK_ALL_OVER)>0)
				&& !wifiFilterEnabled && parkAccuracy >= 0;
	}

	/**
	 * A distanceToPark of -1 means no coarse distance yet and never counts as within the limit.
	 * Example: with approachDistance 100, a distance of 80 passes and 100 does not.
	 */
	boolean isApproachWithinLimit() {
		return (distanceToPark != -1 && distanceToPark < approachDistance);
	}

    /**
     * Advances the algorithm by one step from the latest inputs, and the order matters. Status
     * strings restart, the movement and stop counters update, GPS windows adjust, the buffers are
     * fed and trimmed, the spread is judged, the drive triggers apply, and the HALF provider is
     * checked. Driving distance and barometer are tracked next, then the per-state switch runs,
     * followed by the approach score and reasons, which use the distances it computed. Inputs such
     * as extra1 to extra4 appear only in the closing log line.
     */
    public void run(boolean activityDriving, boolean poweredUp, boolean walking, boolean charging, int mLastDriveState,
            int stopEvent, int stopEventConfidence, int provider, double lat, double lon, double gpsAltitude,
            double gpsSpeed, int gpsFix, int running, float accuracy, boolean logDataFlag, int gpsEnabled,
            Location currentLocation, boolean newProvider, int destinationConfidence, int bootTime, int cacheStatus,
            boolean customSettings, int firstConfirm, boolean secondConfirm, long stopEventTs,
            double barometerAltitude, double stopEventLat, int activationTime, int sleepTime, String eventTime,
            int extra1, int extra2, String scenarioName, int extra3, int extra4) {
        // debugLog starts over on each call, so getStatus shows only the latest step; it opens
        // with minCount and approachDistance.
        debugLog = minCount + decodeString((short) 198, (short) 2634, (byte) stringData[15]) + approachDistance
                + decodeString((short) 198, (short) 2634, (byte) stringData[15])
                + approachEnabled + decodeString((short) 196, (short) 1074, (byte) stringData[47]);
        // approachStatus also restarts here and grows through the call as triples of token, value
        // and separator.
        approachStatus = decodeString((short) stringKey, (short) stringData[2502], (byte) stringData[53])
                + approachEnabled + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        approachStatus = approachStatus + decodeString((short) 168, (short) 3218, (byte) stringData[53])
                + approachDistance + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        approachStatus = approachStatus + decodeString((short) 171, (short) 1417, (byte) stringData[53])
                + minCount + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        approachStatus = approachStatus + decodeString((short) 173, (short) 1862, (byte) stringData[53])
                + wifiFilterEnabled + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        approachStatus = approachStatus + decodeString((short) 171, (short) 2912, (byte) stringData[53])
                + parkAccuracy + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        // A new Point is made on each call, so the references kept in firstParkPoint or
        // lastDrivePoint are not changed by later calls.
        Point currentPoint = new Point(-1000.0, -1000.0);
        currentPoint.Lat = lat;
        currentPoint.Long = lon;

        // count fixes that moved while driving fast, decay the count while slow
        if (gpsSpeed > 6.0) {
            // Only a reading whose coordinates changed since the last call counts; speeds from 3
            // to 6 leave the counter as it is. Example: six fast readings that change position
            // take it from 0 to 6, enough for the driving switch further down.
            if (gpsFix == 1 && (lastLat != lat || lastLon != lon)) {
                movementCounter++;
            }
        } else if (gpsSpeed < 3.0 && gpsFix == 1) {
            movementCounter--;
            if (movementCounter < 0) {
                movementCounter = 0;
            }
        }
        lastLon = lon;
        lastLat = lat;

        int stopFlag;
        // Example: after fifteen strong readings the sixteenth pushes the counter past 15, so it
        // is held at 15 and stopFlag becomes 1 even when stopEvent is 0.
        if (stopEventConfidence > 12 || stopEvent == 1) {
            stopCounter++;
            if (stopCounter > 15) {
                stopCounter = 15;
                stopFlag = 1;
            } else {
                stopFlag = stopEvent;
            }
        } else {
            if (stopCounter > 0) {
                stopCounter--;
            }
            stopFlag = stopEvent;
        }
        // A stop is ignored while the activity reports driving.
        int stopDetected = activityDriving ? 0 : stopFlag;
        // Seconds in drive state 1 after which the spread logic asks for more GPS time.
        int driveTimeout = activityDriving ? 90 : 120;

        // The parameter shadows the field, so this compares the new drive state with the one from
        // the last call; a 0→1 change restarts the drive timer.
        if (mLastDriveState == 1 && this.mLastDriveState == 0) {
            mDriveCounter = SystemClock.elapsedRealtime();
        }
        this.mLastDriveState = mLastDriveState;
        // While the drive state is 0 the timer keeps following now, so getDrivingCounter reads 0.
        if (this.mLastDriveState == 0) {
            mDriveCounter = SystemClock.elapsedRealtime();
        }

        // This counts calls, not seconds; getGpsOnTimePercent divides it by elapsed seconds.
        if (gpsOnUntil > SystemClock.elapsedRealtime()) {
            gpsOnTicks += 1L;
        }
        // A GPS reading while driving closes the window by putting the deadline 1 s in the past,
        // and the distance tracking further down may reopen it in the same call. extendGPSTime
        // then does nothing for the next 4 s, since it acts only on a deadline more than 5 s old.
        if (state == 1 && gpsFix == 1) {
            gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
        }
        if (gpsFix == 1 && accuracy < 50.0F && (state == 4 || state == 5)) {
            // Example: 400 m from parkPoint with approachDistance 100 gives a margin of 300 and so
            // a 150 s window; inside approachDistance the margin is 0.
            int margin = (int) getAbsDistance(currentPoint, parkPoint) - approachDistance;
            if (margin < 0) {
                margin = 0;
            }
            long window = margin / 2 * 1000L;
            // While the approach timer runs, the window is at least 60 s.
            if (approachUntil > SystemClock.elapsedRealtime() && window < 60000L) {
                window = 60000L;
            }
            proximityUntil = window + SystemClock.elapsedRealtime();
        }
        approachStatus = approachStatus + decodeString((short) (stringKey - 3), (short) 2735, (byte) stringData[40])
                + (proximityUntil - SystemClock.elapsedRealtime()) / 1000L
                + decodeString((short) 198, (short) 2281, (byte) stringData[17]);

        boolean addedFine = false;
        boolean addedCoarse = false;
        // Locations are split at 200 m accuracy. A location enters an empty buffer if it is newer
        // than minLocationTime; otherwise it must also be newer than the buffer's last entry and
        // more than 50 m from it. Only that second case sets addedCoarse or addedFine, so the
        // spread is judged only when a buffer grew past one entry.
        if (currentLocation != null && currentLocation.getAccuracy() > 200.0F) {
            if (coarseLocations.size() == 0) {
                if (currentLocation.getTime() > minLocationTime) {
                    coarseLocations.add(currentLocation);
                }
            } else if (currentLocation.getTime() > minLocationTime) {
                Location last = coarseLocations.lastElement();
                if (currentLocation.getTime() > last.getTime() && getAbsDistance(currentLocation, last) > 50.0) {
                    coarseLocations.add(currentLocation);
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decodeString((short) 174, (short) (174 | 0xb01), (byte) stringData[444]),
                            decodeString((short) (stringKey + 5), (short) 3288, (byte) stringData[57]),
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            currentLocation.getTime(),
                            currentLocation.getAccuracy());
                    addedCoarse = true;
                }
            }
        } else if (currentLocation != null && currentLocation.getAccuracy() <= 200.0F) {
            if (fineLocations.size() == 0) {
                if (currentLocation.getTime() > minLocationTime) {
                    fineLocations.add(currentLocation);
                }
            } else if (currentLocation.getTime() > minLocationTime) {
                Location last = fineLocations.lastElement();
                if (currentLocation.getTime() > last.getTime() && getAbsDistance(currentLocation, last) > 50.0) {
                    fineLocations.add(currentLocation);
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decodeString((short) 173, (short) 663, (byte) stringData[444]),
                            decodeString((short) (stringKey + 5), (short) 3288, (byte) stringData[57]),
                            currentLocation.getLatitude(),
                            currentLocation.getLongitude(),
                            currentLocation.getTime(),
                            currentLocation.getAccuracy());
                    addedFine = true;
                }
            }
        }

        // drop locations older than 15 minutes, keep at most 60
        if (coarseLocations.size() > 1) {
            Location oldest = coarseLocations.firstElement();
            int size = coarseLocations.size();
            // The loop removes from the front while the oldest entry is over 15 minutes old or the
            // buffer holds more than 60, and it always leaves one entry. Example: 62 fresh entries
            // lose 2.
            while (oldest.getTime() + 900000L < System.currentTimeMillis() || coarseLocations.size() > 60) {
                coarseLocations.remove(0);
                if (coarseLocations.size() == 1) {
                    break;
                }
                oldest = coarseLocations.firstElement();
            }
            // Logs the sizes before and after, only when something was removed.
            if (size != coarseLocations.size()) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decodeString((short) 171, (short) (171 & 0x3df), (byte) stringData[516]),
                        decodeString((short) (stringKey | 0xb), (short) (stringKey | 0x909), (byte) stringData[768]),
                        size,
                        decodeString((short) (stringKey | 0xb), (short) 2836, (byte) stringData[557]),
                        coarseLocations.size());
            }
        }
        // The fine buffer is pruned by the same rules.
        if (fineLocations.size() > 1) {
            int size = fineLocations.size();
            Location oldest = fineLocations.firstElement();
            while (oldest.getTime() + 900000L < System.currentTimeMillis() || fineLocations.size() > 60) {
                fineLocations.remove(0);
                if (fineLocations.size() == 1) {
                    break;
                }
                oldest = fineLocations.firstElement();
            }
            if (size != fineLocations.size()) {
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                        decodeString((short) 170, (short) (170 | 0xc14), (byte) stringData[2385]),
                        decodeString((short) (stringKey | 0xb), (short) (stringKey | 0x909), (byte) stringData[768]),
                        size,
                        decodeString((short) (stringKey | 0xb), (short) 2836, (byte) stringData[557]),
                        fineLocations.size());
            }
        }

        boolean driveDetected = false;
        // The spread is judged only outside driving.
        if (state != 1) {
            double fineSpread = -9999.0;
            double coarseSpread = -9999.0;
            // The coarse spread is the largest value, over all pairs including each entry with
            // itself, of the distance minus both accuracies; the !(a > b) test keeps the larger
            // value. Example: two entries 600 m apart with accuracies 250 and 300 give 50.
            if (coarseLocations.size() > 1) {
                for (int first = 0; first < coarseLocations.size(); first++) {
                    for (int second = 0; second < coarseLocations.size(); second++) {
                        double spread = getAbsDistance(coarseLocations.get(first), coarseLocations.get(second))
                                - coarseLocations.get(first).getAccuracy()
                                - coarseLocations.get(second).getAccuracy();
                        if (!(coarseSpread > spread)) {
                            coarseSpread = spread;
                        }
                    }
                }
            }
            // The fine spread compares only the newest entry with each older one. Example:
            // readings 300 m apart with accuracies 20 and 30 give 250.
            if (fineLocations.size() > 1) {
                for (int index = 0; index < fineLocations.size() - 1; index++) {
                    double spread = getAbsDistance(fineLocations.lastElement(), fineLocations.get(index))
                            - fineLocations.lastElement().getAccuracy()
                            - fineLocations.get(index).getAccuracy();
                    if (!(fineSpread > spread)) {
                        fineSpread = spread;
                    }
                }
            }
            // For the decision, only the buffer that grew in this call counts; when neither grew
            // the spread is 0.
            locationSpread = 0.0;
            if (addedFine) {
                locationSpread = fineSpread;
            }
            if (addedCoarse) {
                locationSpread = locationSpread > coarseSpread ? locationSpread : coarseSpread;
            }
            extendRequested = false;
            boolean confirmedDrive = false;
            // All three flags together count as a confirmed drive, which switches the state to
            // driving further down.
            if (walking && logDataFlag && activityDriving) {
                parkingStatus = decodeString((short) 170, (short) stringData[1829], (byte) stringData[177]);
                confirmedDrive = true;
            } else if (locationSpread > 250.0) {
                parkingStatus = decodeString((short) 173, (short) 1104, (byte) stringData[177]);
                if (stopEventTs == 1L) {
                    extendRequested = true;
                } else {
                    largeSpreadPending = true;
                }
                if (mLastDriveState == 1 || cacheStatus > 50 && customSettings) {
                    extendRequested = true;
                }
            } else if (mLastDriveState != 1 && (cacheStatus <= 50 || !customSettings) || !largeSpreadPending) {
                // A positive spread of 250 m or less, together with driving or walking activity,
                // asks for GPS.
                if (locationSpread > 0.0 && (activityDriving || walking)) {
                    parkingStatus = decodeString((short) (stringKey - 5), (short) (stringKey | 0x201),
                            (byte) stringData[177]);
                    extendRequested = true;
                } else if (mLastDriveState != 1 && (cacheStatus <= 50 || !customSettings) || state != 2) {
                    // Example: with activityDriving false the timeout is 120 s, so 121 s in drive
                    // state 1 asks for GPS unless the device is powered up.
                    if (mLastDriveState == 1
                            && SystemClock.elapsedRealtime() - mDriveCounter > driveTimeout * 1000) {
                        parkingStatus = decodeString((short) 174, (short) 2517, (byte) stringData[504]);
                        if (!poweredUp) {
                            extendRequested = true;
                        }
                    } else if (mLastDriveState == 1) {
                        if (walking) {
                            parkingStatus = decodeString((short) 168, (short) 1289, (byte) stringData[504]);
                            extendRequested = true;
                        }
                    }
                } else {
                    parkingStatus = decodeString((short) 165, (short) (stringKey | 0x942), (byte) stringData[504]);
                    extendRequested = true;
                }
            } else {
                parkingStatus = decodeString((short) 165, (short) 289, (byte) stringData[177]);
                extendRequested = true;
            }
            // The extension is withheld only when the wifi filter is on and neither the
            // portable-hotspot check nor the driving-during-wifi check holds.
            boolean extendPermitted = !(wifiFilterEnabled
                    && !MobilityService.isConnectedToPortableHotspot()
                    && !MobilityService.DrivingDuringWifiConnection());
            // This reads as (extendRequested && extendPermitted) || !extendAllowed; extending also
            // clears the pending request.
            if (extendRequested && extendPermitted || !extendAllowed) {
                largeSpreadPending = false;
                extendGPSTime(45);
            }
            // The reported spread is then replaced by the larger of the two buffer spreads,
            // whichever buffer grew, and a tie keeps the fine value. With fewer than two entries
            // in each buffer it stays at -9999, which clears the pending request.
            locationSpread = !(coarseSpread > fineSpread) ? fineSpread : coarseSpread;
            if (locationSpread <= 0.0) {
                largeSpreadPending = false;
            }
            driveDetected = confirmedDrive;
        } else {
            // While driving the pending request is dropped, and locationSpread keeps its previous
            // value.
            largeSpreadPending = false;
        }

        // A latitude of -1000 marks no parking point. The distance is updated only from coarse
        // locations, so buffers holding only fine locations leave the previous distanceToPark.
        if (parkPoint.Lat != -1000.0 && (fineLocations.size() > 0 || coarseLocations.size() > 0)) {
            if (coarseLocations.size() > 0) {
                distanceToPark = (int) getAbsDistance(coarseLocations.lastElement(), parkPoint);
                distanceToPark = (int) (distanceToPark - coarseLocations.lastElement().getAccuracy());
            }
            // Example: 120 m away with 300 m accuracy gives -180, which is clamped to 0.
            distanceToPark = Math.max(0, distanceToPark);
            if (isApproachPossible()) {
                debugLog = debugLog + decodeString((short) (stringKey - 3), (short) 2322, (byte) stringData[47]);
            } else {
                debugLog = debugLog + decodeString((short) (stringKey - 4), (short) 1126, (byte) stringData[47]);
            }
        }
        approachStatus = approachStatus + decodeString((short) (stringKey + 1), (short) 1646, (byte) stringData[525])
                + stopCounter
                + decodeString((short) 195, (short) 1134, (byte) stringData[47])
                + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        approachStatus = approachStatus + decodeString((short) (stringKey | 0xa), (short) 2634, (byte) stringData[504])
                + (gpsOnUntil - SystemClock.elapsedRealtime()) / 1000L
                + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        // Back near the car, with a stop counted and an approach possible: while the proximity
        // window is open, the sound plays once when the logcat debug bit is set. After the window
        // closes, GPS is extended by 30 s when the car is within approachDistance or extendAllowed
        // is false.
        if (stopCounter > 0 && (state == 4 || state == 5) && isApproachPossible()) {
            debugLog = debugLog + decodeString((short) (stringKey + 5), (short) 1629, (byte) stringData[244]);
            if (proximityUntil > SystemClock.elapsedRealtime()) {
                if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0 && !proximitySoundPlayed) {
                    MobilityService.playSound(8);
                    proximitySoundPlayed = true;
                }
            } else {
                proximitySoundPlayed = false;
                if (distanceToPark < approachDistance && distanceToPark != -1 || !extendAllowed) {
                    extendGPSTime(30);
                    parkingStatus = decodeString((short) (stringKey + 5), (short) 1259, (byte) stringData[504]);
                }
            }
        }
        // Outside states 1 and 2 a stop flushes the buffers, so the spread restarts from the
        // newest locations; in states 1 and 2 they are kept, since stop sampling may fall back on
        // them.
        if (stopDetected == 1) {
            stopConfirmed = true;
            mDriveCounter = SystemClock.elapsedRealtime();
            movementCounter = 0;
            if (state != 1 && state != 2) {
                flushLocations();
            }
        }
        if (newProvider) {
            mDriveCounter = SystemClock.elapsedRealtime();
        }
        if (state != 1) {
            // Three separate triggers switch to driving: a fast, accurate reading after more than
            // 5 moving readings, a confirmed drive from the spread step, or a forced request.
            // Coming from state 0, 4 or 5 clears the previous trip first; coming from 2 or 3 keeps
            // the parking data.
            if (gpsSpeed > 6.0 && gpsFix == 1 && accuracy < 50.0F && movementCounter > 5) {
                if (state == 5 || state == 4 || state == 0) {
                    resetState();
                }
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                        decodeString((short) 197, (short) 1658, (byte) stringData[461]),
                        1,
                        decodeString((short) 195, (short) 1321, (byte) stringData[457]),
                        state,
                        decodeString((short) stringData[74], (short) 3150, (byte) stringData[244]),
                        decodeString((short) 194, (short) 256, (byte) stringData[1299]),
                        gpsSpeed,
                        decodeString((short) 193, (short) 1079, (byte) stringData[504]),
                        gpsFix,
                        decodeString((short) (stringKey | 0xb), (short) 488, (byte) stringData[53]), accuracy,
                        decodeString((short) (stringKey + 4), (short) 1837, (byte) stringData[444]),
                        movementCounter);
                state = 1;
                stopPhase = 0;
            }
            if (driveDetected) {
                if (state == 5 || state == 4 || state == 0) {
                    resetState();
                }
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                        decodeString((short) 197, (short) 1658, (byte) stringData[461]),
                        1,
                        decodeString((short) 195, (short) 1321, (byte) stringData[457]),
                        state,
                        decodeString((short) (stringKey + 1), (short) 3311, (byte) stringData[244]),
                        decodeString((short) (stringKey - 1), (short) 3028, (byte) stringData[36]), driveDetected);
                state = 1;
                stopPhase = 0;
            }
            // The state test skips the forced switch when one of the two triggers above already
            // made it.
            if (forceDriving && state != 1) {
                if (state == 5 || state == 4 || state == 0) {
                    resetState();
                }
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                        decodeString((short) 197, (short) 1658, (byte) stringData[461]),
                        1,
                        decodeString((short) 195, (short) 1321, (byte) stringData[457]),
                        state,
                        decodeString((short) 129, (short) 1488, (byte) stringData[244]),
                        decodeString((short) (stringKey + 2), (short) 3234, (byte) stringData[457]), forceDriving);
                state = 1;
                stopPhase = 0;
            }
            // The request is consumed here; one made while driving waits for the next call outside
            // state 1.
            forceDriving = false;
            // Only the scenario whose name matches the one passed to startNotifications when a
            // stop begins goes through these stop checks. The labeled block lets each check stop
            // the provider and skip the rest.
            if (HALFLocationProvider.getInstance().isProviderRunning()) {
                if (HALFLocationProvider.getInstance().getScenario()
                        .equalsIgnoreCase(decodeString((short) stringKey, (short) 901, (byte) stringData[177]))) {
                    long currentTimeMillis = System.currentTimeMillis();
                    Location firstPickedLocation = HALFLocationProvider.getInstance().getFirstPickedLocation();
                    Location lastGoodEnoughLocation = HALFLocationProvider.getInstance().getLastGoodEnoughLocation();
                    stopChecks: {
                        // These checks run only when all stop conditions are activated: a timeout,
                        // the first and latest good locations over 1000 m apart beyond their
                        // accuracies, no movement over three minutes, or a long full activation
                        // with a detected stop.
                        if (HALFLocationProvider.getInstance().isActivateAllStopConditions()) {
                            if (HALFLocationProvider.getInstance().lastHALFResponse != null
                                    && HALFLocationProvider.getInstance().lastHALFResponse.wasTimeout) {
                                short reasonSeed = (short) (stringKey & 0x3df);
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                                        decodeString((short) (stringKey + 2), (short) 2686, (byte) stringData[1299]),
                                        decodeString((short) (stringKey + 5), (short) 1367, (byte) stringData[27]),
                                        decodeString(reasonSeed, (short) (reasonSeed | 0x34b), (byte) stringData[768]));
                                HALFLocationProvider.getInstance()
                                        .setStopReason(decodeString((short) 151, (short) 431, (byte) stringData[569]));
                                HALFLocationProvider.getInstance().stopNotifications();
                                break stopChecks;
                            }
                            // Example: locations 1200 m apart with accuracies 50 and 100 give
                            // 1050, which stops the provider.
                            if (firstPickedLocation != null && lastGoodEnoughLocation != null
                                    && firstPickedLocation.distanceTo(lastGoodEnoughLocation)
                                    - (firstPickedLocation.getAccuracy() + lastGoodEnoughLocation.getAccuracy())
                                    >= 1000.0F) {
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                                        decodeString((short) (stringKey + 2), (short) 2686, (byte) stringData[1299]),
                                        decodeString((short) (stringKey + 5), (short) 1367, (byte) stringData[27]),
                                        decodeString((short) (stringKey - 5), (short) 1390, (byte) stringData[444]));
                                HALFLocationProvider.getInstance().setStopReason(
                                        decodeString((short) (stringKey - 5), (short) 1390, (byte) stringData[444]));
                                HALFLocationProvider.getInstance().stopNotifications();
                                break stopChecks;
                            }
                            Location locationAt3MinutesAgo = HALFLocationProvider.getInstance().getLocationAt3MinutesAgo();
                            // Every 180 s the reference location moves forward, and if the device
                            // is not walking and moved no more than 50 m beyond both accuracies in
                            // that time, the provider stops.
                            if (locationAt3MinutesAgo != null && lastGoodEnoughLocation != null
                                    && (lastGoodEnoughLocation.getTime() - locationAt3MinutesAgo.getTime()) / 1000L
                                    >= 180L) {
                                HALFLocationProvider.getInstance().setLocationAt3MinutesAgo(lastGoodEnoughLocation);
                                if (!HALFLocationProvider.getInstance().isWalking()
                                        && locationAt3MinutesAgo.distanceTo(lastGoodEnoughLocation)
                                        - (locationAt3MinutesAgo.getAccuracy() + lastGoodEnoughLocation.getAccuracy())
                                        <= 50.0F) {
                                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                                            decodeString((short) (stringKey + 2), (short) 2686, (byte) stringData[1299]),
                                            decodeString((short) (stringKey + 5), (short) 1367, (byte) stringData[27]),
                                            decodeString((short) 149, (short) 2885, (byte) stringData[1299]));
                                    HALFLocationProvider.getInstance().setStopReason(
                                            decodeString((short) 149, (short) 2885, (byte) stringData[1299]));
                                    HALFLocationProvider.getInstance().stopNotifications();
                                    break stopChecks;
                                }
                            }
                            // This needs the scenario name to match, at least halfActivationLimit
                            // ms since full activation, and a stop detected while fully active.
                            if (scenarioName.equalsIgnoreCase(decodeString((short) (stringKey | 9),
                                    (short) (stringKey | 0x340), (byte) stringData[1299]))
                                    && System.currentTimeMillis()
                                    - HALFLocationProvider.getInstance().getHALFFullActivationTime() >= halfActivationLimit
                                    && HALFLocationProvider.getInstance().getStopDetectedWhileHALFWasFullyActive()) {
                                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                                        decodeString((short) (stringKey + 2), (short) 2686, (byte) stringData[1299]),
                                        decodeString((short) (stringKey + 5), (short) 1367, (byte) stringData[27]),
                                        decodeString((short) 170, (short) 347, (byte) stringData[1299]));
                                HALFLocationProvider.getInstance().setStopReason(
                                        decodeString((short) 170, (short) 347, (byte) stringData[1299]));
                                HALFLocationProvider.getInstance().stopNotifications();
                                break stopChecks;
                            }
                        }
                        // The state can already be 1 here because the drive triggers above ran in
                        // this same call; a resumed drive, or a stop older than 900 s, ends the
                        // provider.
                        if (state == 1) {
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                                    decodeString((short) (stringKey + 2), (short) 2686, (byte) stringData[1299]),
                                    decodeString((short) (stringKey + 5), (short) 1367, (byte) stringData[27]),
                                    decodeString((short) (stringKey + 3), (short) 2026, (byte) stringData[244]));
                            HALFLocationProvider.getInstance().setStopReason(
                                    decodeString((short) 192, (short) (192 | 0xc0b), (byte) stringData[177]));
                            HALFLocationProvider.getInstance().stopNotifications();
                        } else if ((currentTimeMillis - stopStartTime) / 1000L > 900L) {
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                                    decodeString((short) (stringKey + 2), (short) 2686, (byte) stringData[1299]),
                                    decodeString((short) (stringKey + 5), (short) 1367, (byte) stringData[27]),
                                    decodeString((short) 149, (short) 2626, (byte) stringData[22]));
                            HALFLocationProvider.getInstance().setStopReason(
                                    decodeString((short) 149, (short) 2626, (byte) stringData[22]));
                            HALFLocationProvider.getInstance().stopNotifications();
                        }
                    }
                    // This sits inside the isProviderRunning() branch, so it runs only in a call
                    // that found the provider running and now finds it stopped. The last good
                    // target is kept and the barometer delta captured; if a target exists it is
                    // sent as an update and then paired with the parking location in a
                    // destination-locked intent.
                    if (!HALFLocationProvider.getInstance().isProviderRunning() && state != 1) {
                        String halfResult = decodeString((short) 195, (short) 1072, (byte) stringData[557]);
                        halfDestinationLocation = HALFLocationProvider.getInstance().getLastGoodTargetLocation();
                        lastBarometerDelta = barometerDelta;
                        if (halfDestinationLocation != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(decodeString((short) 195, (short) 3185, (byte) stringData[461]),
                                    decodeString((short) 187, (short) 1246, (byte) stringData[36]));
                            halfDestinationLocation.setExtras(bundle);
                            MobilityService.sendUpdateLocationIntent(halfDestinationLocation);
                            Location garageLocation = new Location(decodeString((short) 195, (short) 319,
                                    (byte) stringData[411]));
                            garageLocation.setLatitude(parkPoint.Lat);
                            garageLocation.setLongitude(parkPoint.Long);
                            // A parking accuracy that is not positive (0, -1 or -2) is sent as 10
                            // m.
                            garageLocation.setAccuracy(parkAccuracy > 0 ? parkAccuracy : 10.0F);
                            garageLocation.setTime(stopStartTime);
                            String provider1 = halfDestinationLocation.getProvider();
                            String providerName = provider1 == null
                                    ? decodeString((short) 195, (short) 3188, (byte) stringData[557]) : provider1;
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decodeString((short) (stringKey | 8), (short) 1498, (byte) stringData[53]),
                                    decodeString((short) 196, (short) 1291, (byte) stringData[569]),
                                    halfDestinationLocation.getLatitude(),
                                    decodeString((short) 195, (short) 1865, (byte) stringData[569]),
                                    halfDestinationLocation.getLongitude(),
                                    decodeString((short) (stringKey | 0xb), (short) 3269, (byte) stringData[105]),
                                    halfDestinationLocation.getAccuracy(),
                                    decodeString((short) 195, (short) stringData[105], (byte) stringData[461]),
                                    halfDestinationLocation.getTime(),
                                    decodeString((short) (stringKey | 0xa), (short) (stringKey | 0x849),
                                            (byte) stringData[105]),
                                    state,
                                    decodeString((short) (stringKey + 3), (short) 1764, (byte) stringData[569]),
                                    providerName,
                                    decodeString((short) 192, (short) (192 | 0xb1a), (byte) stringData[314]),
                                    decodeString((short) 195, (short) 3171, (byte) stringData[2385]),
                                    decodeString((short) (stringKey + 4), (short) 2714, (byte) stringData[244]),
                                    0,
                                    decodeString((short) 186, (short) (stringKey | 0x841), (byte) stringData[244]),
                                    1);
                            MobilityService.sendDestinationLockedIntent(garageLocation, halfDestinationLocation);
                            halfResult = decodeString((short) (stringKey | 0xb), (short) 670, (byte) stringData[557]);
                        }
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                                decodeString((short) (stringKey + 2), (short) 2686, (byte) stringData[1299]),
                                decodeString((short) 167, (short) 378, (byte) stringData[1906]), halfResult);
                    }
                } else if (HALFLocationProvider.getInstance().getScenario()
                        .equalsIgnoreCase(decodeString((short) (stringKey + 2), (short) (stringKey | 8),
                                (byte) stringData[53]))) {
                    // The other scenario ends when the last response timed out or reports no
                    // movement since the last alarm, and this also clears the approach timer.
                    if (HALFLocationProvider.getInstance().lastHALFResponse.wasTimeout
                            || !HALFLocationProvider.getInstance().lastHALFResponse.movedSinceLastAlarm) {
                        approachUntil = 0L;
                        HALFLocationProvider.getInstance().stopNotifications();
                    }
                    Location locationAt5MinutesAgo = HALFLocationProvider.getInstance().getLocationAt5MinutesAgo();
                    Location lastGoodEnoughLocation = HALFLocationProvider.getInstance().getLastGoodEnoughLocation();
                    // Once the reference is five minutes old, the provider stops if the device got
                    // less than 50 m closer to parkPoint over that time. Example: 400 m and then
                    // 380 m is 20 m closer, so it stops. Either way the reference moves forward.
                    if (locationAt5MinutesAgo != null && lastGoodEnoughLocation != null
                            && lastGoodEnoughLocation.getTime() - locationAt5MinutesAgo.getTime() >= 300000L) {
                        Location parkLocation = new Location(decodeString((short) (stringKey | 8), (short) 1774,
                                (byte) stringData[365]));
                        parkLocation.setLatitude(parkPoint.Lat);
                        parkLocation.setLongitude(parkPoint.Long);
                        parkLocation.setAccuracy(parkAccuracy);
                        if ((double) locationAt5MinutesAgo.distanceTo(parkLocation)
                                - lastGoodEnoughLocation.distanceTo(parkLocation) < 50.0) {
                            approachUntil = 0L;
                            HALFLocationProvider.getInstance().stopNotifications();
                        }
                        HALFLocationProvider.getInstance().setLocationAt5MinutesAgo(lastGoodEnoughLocation);
                    }
                }
            }
        }
        if (distanceTrackingEnabled && state == 1) {
            if (addedCoarse) {
                // When a coarse location was added and there is no valid last drive point, GPS
                // opens for 15 s.
                if (lastDrivePoint.Lat > 0.0 && lastDrivePoint.Long > 0.0 && coarseLocations.size() > 0) {
                    // Example: with the default threshold of 250 m, a coarse location 300 m from
                    // the last drive point opens GPS for 15 s.
                    if (getAbsDistance(coarseLocations.get(coarseLocations.size() - 1), lastDrivePoint)
                            > driveDistanceThreshold) {
                        gpsOnUntil = SystemClock.elapsedRealtime() + 15000L;
                    }
                } else {
                    gpsOnUntil = SystemClock.elapsedRealtime() + 15000L;
                }
            }
            // A gap of more than driveTimeoutSeconds without a reading also opens GPS, and 0 turns
            // this check off. Example: with 120 the gap must exceed 120000 ms.
            if (lastMoveTime < SystemClock.elapsedRealtime() - driveTimeoutSeconds * 1000 && driveTimeoutSeconds > 0) {
                gpsOnUntil = SystemClock.elapsedRealtime() + 15000L;
            }
            // Each reading adds the straight distance from the last drive point and then becomes
            // the new one.
            if (gpsFix == 1) {
                lastMoveTime = SystemClock.elapsedRealtime();
                if (lastDrivePoint.Lat > 0.0 && lastDrivePoint.Long > 0.0) {
                    drivingDistance += (long) getAbsDistance(lastDrivePoint, currentPoint);
                }
                lastDrivePoint = currentPoint;
            }
        }
        // Cleared on every call, so getNewParkingSpotAquired reports 1 only in the call that took
        // the first sample.
        newParkingSample = 0;
        if (stopBarometer != 0.0) {
            barometerDelta = barometerAltitude - stopBarometer;
            if (state == 4 || state == 5) {
                // Example: a reference of 100 m and a reading of 108 m set barometerChanged, and a
                // later 101.5 m sets barometerReturned; both stay latched until they are reset.
                if (barometerDelta > 7.0 || barometerDelta < -7.0) {
                    barometerChanged = true;
                }
                if (barometerChanged && barometerDelta < 3.0 && barometerDelta > -3.0) {
                    barometerReturned = true;
                }
            }
        } else {
            // With no reference there is no barometer result.
            barometerDelta = 0.0;
            barometerChanged = false;
            barometerReturned = false;
        }
        // These flags are cleared outside the parked states and latched inside them.
        if (state != 3 && state != 4 && state != 5) {
            chargingWhileParked = false;
            barometerReturned = false;
            barometerChanged = false;
            doorEvent = false;
        } else {
            if (charging) {
                chargingWhileParked = true;
            }
            // eventTime is parsed with the pattern given by the token; if parsing fails, the
            // current time minus 60 s is used instead.
            SimpleDateFormat format = new SimpleDateFormat(decodeString((short) (stringKey - 1), (short) 941,
                    (byte) stringData[36]));
            Date date = new Date();
            long timeShift = 0L;
            try {
                date = format.parse(eventTime);
            } catch (ParseException e) {
                timeShift = -60000L;
            }
            long eventMillis = timeShift + date.getTime();
            // Example: an unparseable eventTime counts as 60 s old, under the 600 s limit, so
            // doorEvent is set when activationTime and sleepTime are both 1.
            if (activationTime == 1 && sleepTime == 1 && (System.currentTimeMillis() - eventMillis) / 1000L < 600L) {
                doorEvent = true;
            }
        }
        // Each case sees the state as set by the drive triggers above.
        switch (state) {
            case 1:
                {
                    // While driving, the parking counters stay cleared.
                    stopSeconds = 0L;
                    parkDelaySeconds = -1L;
                    short delaySeed = (short) (stringKey | 0xa);
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decodeString((short) 186, (short) 1003, (byte) stringData[177]),
                            decodeString(delaySeed, (short) (delaySeed & 0x3ed), (byte) stringData[444]),
                            parkDelaySeconds);
                    parkSampleCount = 0;
                    movementCounter = 0;
                    // The state stays driving if the activity says driving, or if none of these
                    // holds: newProvider, a detected stop, or driving activity in the last call.
                    // Example: activityDriving true in the last call and false now starts stop
                    // sampling.
                    if (!newProvider && stopDetected != 1 && !lastActivityDriving || activityDriving) {
                        break;
                    }
                    stopSummary = new StringBuilder()
                            .append(newProvider
                                    ? decodeString((short) stringKey, (short) 1030, (byte) stringData[53]) : "")
                            .append(stopDetected == 1
                                    ? decodeString((short) (stringKey - 2), (short) 481, (byte) stringData[53]) : "")
                            .append(lastActivityDriving
                                    ? decodeString((short) (stringKey - 3), (short) 2262, (byte) stringData[27]) : "")
                            .append(decodeString((short) (stringKey - 1), (short) 1720, (byte) stringData[27]))
                            .toString();
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                            decodeString((short) 197, (short) 1658, (byte) stringData[461]), 2,
                            decodeString((short) 195, (short) 1321, (byte) stringData[457]), state,
                            decodeString((short) (stringData[1829] + 1), (short) 883, (byte) stringData[314]),
                            decodeString((short) (stringKey + 1), (short) 1047, (byte) stringData[53]), newProvider,
                            decodeString((short) 187, (short) (stringKey | 0x48), (byte) stringData[53]), stopDetected,
                            decodeString((short) (stringKey | 9), (short) 1657, (byte) stringData[516]),
                            lastActivityDriving,
                            decodeString((short) (stringKey | 9), (short) (stringData[244] + 1), (byte) stringData[0]),
                            activityDriving);
                    // Entering stop sampling starts the HALF provider, opens GPS for 60 s, and
                    // captures the stop time and the barometer reference.
                    state = 2;
                    HALFLocationProvider.getInstance().startNotifications(60, 0, 60, 120,
                            decodeString((short) stringKey, (short) 901, (byte) stringData[177]), poweredUp,
                            stopDetected == 1);
                    stopPhase = 1;
                    stopConfirmed = false;
                    stopSeconds = 0L;
                    gpsOnUntil = SystemClock.elapsedRealtime() + 60000L;
                    parkingStatus = decodeString((short) stringKey, (short) 461, (byte) stringData[504]);
                    stopStartElapsed = SystemClock.elapsedRealtime();
                    stopStartTime = System.currentTimeMillis();
                    barometerDelta = 0.0;
                    lastBarometerDelta = 0.0;
                    stopBarometer = barometerAltitude;
                    barometerReturned = false;
                    barometerChanged = false;
                    // A slow reading straight away becomes the first parking sample and shortens
                    // the GPS window to 10 s.
                    if (gpsFix == 1 && gpsSpeed < 2.0) {
                        parkDelaySeconds = 0L;
                        firstParkPoint = currentPoint;
                        parkSampleCount = 1;
                        latSum = currentPoint.Lat;
                        lonSum = currentPoint.Long;
                        sampleCount = 1.0;
                        altitudeSum = gpsAltitude;
                        newParkingSample = 1;
                        firstParkTime = System.currentTimeMillis();
                        parkPoint.Lat = currentPoint.Lat;
                        parkPoint.Long = currentPoint.Long;
                        parkAccuracy = (int) accuracy;
                        parkAltitude = gpsAltitude;
                        averageAccuracy = (int) accuracy;
                        gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;
                        distanceFromPark = 0.0;
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decodeString((short) (stringKey | 8), (short) 1498, (byte) stringData[53]),
                                decodeString((short) 196, (short) 1291, (byte) stringData[569]),
                                parkPoint.Lat,
                                decodeString((short) 195, (short) 1865, (byte) stringData[569]),
                                parkPoint.Long,
                                decodeString((short) (stringKey | 0xb), (short) 3269, (byte) stringData[105]),
                                parkAccuracy,
                                decodeString((short) 195, (short) stringData[105], (byte) stringData[461]),
                                -1,
                                decodeString((short) (stringKey | 0xa), (short) (stringKey | 0x849),
                                        (byte) stringData[105]),
                                2,
                                decodeString((short) (stringKey + 3), (short) 1764, (byte) stringData[569]),
                                decodeString((short) 195, (short) 3188, (byte) stringData[557]),
                                decodeString((short) 192, (short) (192 | 0xb1a), (byte) stringData[314]),
                                decodeString((short) 187, (short) 3182, (byte) stringData[359]),
                                decodeString((short) (stringKey + 5), (short) 1616, (byte) stringData[557]),
                                1);
                    }
                    break;
                }
            case 2:
                {
                    // Seconds since the stop began, taken from the wall clock.
                    stopSeconds = (System.currentTimeMillis() - stopStartTime) / 1000L;
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                            decodeString((short) (stringKey - 2), (short) 112, (byte) stringData[0]),
                            decodeString((short) (stringKey + 5), (short) 922, (byte) stringData[444]), stopSeconds,
                            decodeString((short) (stringKey + 5), (short) stringData[57], (byte) stringData[444]), gpsFix,
                            decodeString((short) 194, (short) 256, (byte) stringData[1299]), gpsSpeed,
                            decodeString((short) (stringKey + 5), (short) 201, (byte) stringData[444]), parkSampleCount,
                            decodeString((short) 193, (short) 1131, (byte) stringData[444]), gpsOnUntil);
                    // The first confirmed stop while sampling asks for a search of the maybe-park
                    // buffer.
                    if (!refineParkPoint && stopConfirmed) {
                        refineParkPoint = true;
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decodeString((short) 158, (short) 241, (byte) stringData[529]));
                    }
                    if (gpsFix == 1 && gpsSpeed < 2.0) {
                        // The first slow reading records, in parkDelaySeconds, how long the stop
                        // took to get a position.
                        if (parkSampleCount == 0) {
                            parkDelaySeconds = stopSeconds;
                            firstParkTime = System.currentTimeMillis();
                            short delaySeed = (short) (stringKey + 4);
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decodeString(delaySeed, (short) (delaySeed | 0xa05), (byte) stringData[1299]),
                                    stopSeconds);
                            parkSampleCount = 1;
                            firstParkPoint = currentPoint;
                            latSum = currentPoint.Lat;
                            lonSum = currentPoint.Long;
                            sampleCount = 1.0;
                            altitudeSum = gpsAltitude;
                            newParkingSample = 1;
                            parkPoint.Lat = currentPoint.Lat;
                            parkPoint.Long = currentPoint.Long;
                            parkAccuracy = (int) accuracy;
                            parkAltitude = gpsAltitude;
                            averageAccuracy = (int) accuracy;
                            gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;
                        } else if (parkSampleCount < 5) {
                            latSum += currentPoint.Lat;
                            lonSum += currentPoint.Long;
                            altitudeSum += gpsAltitude;
                            sampleCount += 1.0;
                            parkSampleCount++;
                            parkAccuracy += (int) accuracy;
                            averageAccuracy += (int) accuracy;
                            parkPoint.Lat = latSum / sampleCount;
                            parkPoint.Long = lonSum / sampleCount;
                            parkAltitude = altitudeSum / sampleCount;
                            averageAccuracy = (int) (averageAccuracy / sampleCount);
                            // Keeps GPS on while samples are still needed, once the window has
                            // been closed for more than 2 s.
                            if (gpsOnUntil < SystemClock.elapsedRealtime() - 2000L) {
                                gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;
                            }
                        }
                        // Distance from the first sample, which shows how far the readings drift.
                        distanceFromPark = getAbsDistance(currentPoint, firstParkPoint);
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decodeString((short) (stringKey | 8), (short) 1498, (byte) stringData[53]),
                                decodeString((short) 196, (short) 1291, (byte) stringData[569]),
                                currentPoint.Lat,
                                decodeString((short) 195, (short) 1865, (byte) stringData[569]),
                                currentPoint.Long,
                                decodeString((short) (stringKey | 0xb), (short) 3269, (byte) stringData[105]),
                                accuracy,
                                decodeString((short) 195, (short) stringData[105], (byte) stringData[461]),
                                -1,
                                decodeString((short) (stringKey | 0xa), (short) (stringKey | 0x849),
                                        (byte) stringData[105]),
                                2,
                                decodeString((short) (stringKey + 3), (short) 1764, (byte) stringData[569]),
                                decodeString((short) 195, (short) 3188, (byte) stringData[557]),
                                decodeString((short) 192, (short) (192 | 0xb1a), (byte) stringData[314]),
                                decodeString((short) 187, (short) 3182, (byte) stringData[359]),
                                decodeString((short) (stringKey + 5), (short) 1616, (byte) stringData[557]),
                                parkSampleCount);
                    }
                    int refinedIndex = -1;
                    // With five samples and the search requested, the buffer is walked from its
                    // newest entry toward index 1 while entries are newer than the first sample.
                    // An entry more than 100 m from the mean, with accuracy of 50 m or better, is
                    // taken at once if older than 20 s; otherwise its index is remembered and the
                    // walk goes on.
                    if (refineParkPoint && parkSampleCount >= 5) {
                        Location parkLocation = new Location("");
                        parkLocation.setLatitude(parkPoint.Lat);
                        parkLocation.setLongitude(parkPoint.Long);
                        parkLocation.setAccuracy(parkAccuracy);
                        ArrayList<Location> maybeParkBuffer = MobilityService.getMaybeParkBuffer();
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decodeString((short) (stringKey | 8), (short) 1749, (byte) stringData[57]),
                                maybeParkBuffer.size(),
                                decodeString((short) 172, (short) (172 | 0x240), (byte) stringData[444]),
                                firstParkTime);
                        // search backwards for an accurate location far enough from the averaged parking point
                        int index = maybeParkBuffer.size() - 1;
                        while (index > 0 && maybeParkBuffer.get(index).getTime() > firstParkTime) {
                            Location candidate = maybeParkBuffer.get(index);
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decodeString((short) 171, (short) 316, (byte) stringData[27]),
                                    candidate.getLatitude(),
                                    candidate.getLongitude(),
                                    candidate.getAccuracy(),
                                    candidate.getTime());
                            double distance = parkLocation.distanceTo(candidate);
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decodeString((short) (stringKey - 3), (short) 2967, (byte) stringData[177]),
                                    distance);
                            if (distance > 100.0 && candidate.getAccuracy() <= 50.0F) {
                                if ((System.currentTimeMillis() - candidate.getTime()) / 1000L > 20L) {
                                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                            decodeString((short) 150, (short) 2829, (byte) stringData[359]));
                                    parkPoint.Lat = candidate.getLatitude();
                                    parkPoint.Long = candidate.getLongitude();
                                    parkAccuracy = (int) candidate.getAccuracy();
                                    refineParkPoint = false;
                                    refinedIndex = index;
                                    break;
                                }
                                refinedIndex = index;
                            }
                            index--;
                        }
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                decodeString((short) 162, (short) 2670, (byte) stringData[53]));
                        // If nothing old enough was found, the last remembered index, which is the
                        // oldest qualifying entry visited, is used; the flag is cleared either
                        // way.
                        if (refineParkPoint && refinedIndex != -1) {
                            parkPoint.Lat = maybeParkBuffer.get(refinedIndex).getLatitude();
                            parkPoint.Long = maybeParkBuffer.get(refinedIndex).getLongitude();
                            parkAccuracy = (int) maybeParkBuffer.get(refinedIndex).getAccuracy();
                            short pointSeed = (short) (stringKey + 4);
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decodeString((short) (stringKey - 3), (short) 1886, (byte) stringData[359]),
                                    decodeString(pointSeed, (short) (pointSeed | 0x644), (byte) stringData[365]),
                                    parkPoint.Lat,
                                    parkPoint.Long,
                                    parkAccuracy);
                        }
                        refineParkPoint = false;
                    }
                    // No GPS reading more than 20 s into the stop, no sample yet, and GPS on: the
                    // stop is marked as one without reception.
                    if (gpsFix != 1 && stopSeconds > 20L && parkSampleCount == 0 && !noFixDuringStop
                            && gpsOnUntil > SystemClock.elapsedRealtime()) {
                        noFixDuringStop = true;
                    }
                    // Parking is decided with five samples on a confirmed stop or after 900 s, and
                    // the accuracy sum becomes a mean. Example: 8, 10, 12, 10 and 10 sum to 50 and
                    // give 10.
                    if ((stopConfirmed || stopSeconds > 900L) && parkSampleCount >= 5) {
                        parkAccuracy = (int) (parkAccuracy / sampleCount);
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                                decodeString((short) 197, (short) 1658, (byte) stringData[461]),
                                3,
                                decodeString((short) 195, (short) 1321, (byte) stringData[457]),
                                state,
                                decodeString((short) stringData[57], (short) ((short) stringData[57] | 0x994),
                                        (byte) stringData[314]),
                                decodeString((short) stringKey, (short) 1518, (byte) stringData[444]),
                                stopConfirmed,
                                decodeString((short) (stringKey + 5), (short) 922, (byte) stringData[444]),
                                stopSeconds,
                                decodeString((short) (stringKey + 5), (short) 201, (byte) stringData[444]),
                                parkSampleCount);
                        StringBuilder builder = new StringBuilder();
                        String confirmedText;
                        if (stopConfirmed) {
                            confirmedText = decodeString((short) 192, (short) (192 << 1), (byte) stringData[1060]);
                        } else {
                            confirmedText = "";
                        }
                        parkSummary = builder.append(confirmedText)
                                .append(stopSeconds > 900L
                                        ? decodeString((short) (stringKey + 1), (short) 2241, (byte) stringData[22]) : "")
                                .append(decodeString((short) (stringKey - 3), (short) stringData[369],
                                        (byte) stringData[274]))
                                .append(parkSampleCount).toString();
                        state = 3;
                        gpsOnUntil = SystemClock.elapsedRealtime() + 10000L;
                        // The last leg up to the parking point is added to drivingDistance.
                        if (lastDrivePoint.Lat > 0.0 && lastDrivePoint.Long > 0.0) {
                            drivingDistance += (long) getAbsDistance(lastDrivePoint, parkPoint);
                        }
                        lastDrivePoint = parkPoint;
                        if (noFixDuringStop) {
                            parkAccuracy = -2;
                        }
                    }
                    // Deciding parking with fewer than five samples also needs the stop to be more
                    // than 60 s old.
                    if ((stopConfirmed || stopSeconds > 900L) && stopSeconds > 60L && parkSampleCount < 5) {
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                                decodeString((short) 197, (short) 1658, (byte) stringData[461]),
                                3,
                                decodeString((short) 195, (short) 1321, (byte) stringData[457]),
                                state,
                                decodeString((short) stringData[47], (short) ((short) stringData[47] | 0x8b0),
                                        (byte) stringData[314]),
                                decodeString((short) stringKey, (short) 1518, (byte) stringData[444]),
                                stopConfirmed,
                                decodeString((short) (stringKey + 5), (short) 922, (byte) stringData[444]),
                                stopSeconds,
                                decodeString((short) (stringKey + 5), (short) 201, (byte) stringData[444]),
                                parkSampleCount);
                        StringBuilder builder = new StringBuilder();
                        String confirmedText;
                        if (stopConfirmed) {
                            confirmedText = decodeString((short) 192, (short) (192 << 1), (byte) stringData[1060]);
                        } else {
                            confirmedText = "";
                        }
                        parkSummary = builder.append(confirmedText)
                                .append(stopSeconds > 900L
                                        ? decodeString((short) (stringKey + 1), (short) 2241, (byte) stringData[22]) : "")
                                .append(decodeString((short) (stringKey - 3), (short) stringData[369],
                                        (byte) stringData[274]))
                                .append(parkSampleCount).toString();
                        state = 3;
                        // With some samples, the accuracy is averaged as in the five-sample case.
                        if (parkSampleCount > 0) {
                            gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
                            parkAccuracy = (int) (parkAccuracy / sampleCount);
                            if (lastDrivePoint.Lat > 0.0 && lastDrivePoint.Long > 0.0) {
                                drivingDistance += (long) getAbsDistance(lastDrivePoint, parkPoint);
                            }
                            lastDrivePoint = parkPoint;
                            if (noFixDuringStop) {
                                parkAccuracy = -2;
                            }
                        } else {
                            // With no samples, a zero accuracy marks no point (-1, latitude -1000)
                            // and a stop without reception gives -2. A buffered location then
                            // overrides both: the newest fine one first, or else the newest coarse
                            // one with a positive time.
                            if (parkAccuracy == 0) {
                                parkAccuracy = -1;
                                parkPoint.Lat = -1000.0;
                                parkPoint.Long = -1000.0;
                            }
                            if (noFixDuringStop) {
                                parkAccuracy = -2;
                            }
                            if (fineLocations.size() > 0 || coarseLocations.size() > 0) {
                                if (fineLocations.size() > 0) {
                                    parkPoint.Lat = fineLocations.lastElement().getLatitude();
                                    parkPoint.Long = fineLocations.lastElement().getLongitude();
                                    parkAccuracy = (int) fineLocations.lastElement().getAccuracy();
                                    fineLocations.lastElement().getTime();
                                } else if (coarseLocations.size() > 0 && coarseLocations.lastElement().getTime() > 0L) {
                                    parkPoint.Lat = coarseLocations.lastElement().getLatitude();
                                    parkPoint.Long = coarseLocations.lastElement().getLongitude();
                                    parkAccuracy = (int) coarseLocations.lastElement().getAccuracy();
                                }
                            }
                        }
                        // Logs the buffer entries newer than the first sample when no refinement
                        // index was found.
                        if (state == 3 && refinedIndex == -1) {
                            ArrayList<Location> maybeParkBuffer = MobilityService.getMaybeParkBuffer();
                            int lastIndex = maybeParkBuffer.size() - 1;
                            String positions = "";
                            for (int index = lastIndex; index > 1
                                    && maybeParkBuffer.get(index).getTime() > firstParkTime; index--) {
                                positions = positions
                                        + maybeParkBuffer.get(index).getLatitude()
                                        + decodeString((short) 198, (short) (stringKey | 0x648),
                                                (byte) (stringData[1829] + 1))
                                        + maybeParkBuffer.get(index).getLongitude()
                                        + decodeString((short) 198, (short) (stringKey | 0x648),
                                                (byte) (stringData[1829] + 1))
                                        + maybeParkBuffer.get(index).getAccuracy()
                                        + decodeString((short) 198, (short) (stringKey | 0x648),
                                                (byte) (stringData[1829] + 1))
                                        + maybeParkBuffer.get(index).getTime()
                                        + decodeString((short) 198, (short) 2634, (byte) stringData[274]);
                            }
                            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                                    decodeString((short) (stringKey - 3), (short) 1886, (byte) stringData[359]),
                                    decodeString((short) 168, (short) 518, (byte) stringData[57]), positions);
                        }
                        // On the path with samples, lastDrivePoint already is parkPoint, so after
                        // the long cast this adds 0.
                        if (lastDrivePoint.Lat > 0.0 && lastDrivePoint.Long > 0.0) {
                            drivingDistance += (long) getAbsDistance(lastDrivePoint, parkPoint);
                        }
                        lastDrivePoint = parkPoint;
                        gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
                    }
                    // A stop that was never confirmed is abandoned after 1800 s: the state goes to
                    // 0, the trip is cleared and the buffers are flushed.
                    if (!stopConfirmed && stopSeconds > 1800L) {
                        mDriveCounter = SystemClock.elapsedRealtime();
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                                decodeString((short) 197, (short) 1658, (byte) stringData[461]),
                                0,
                                decodeString((short) 195, (short) 1321, (byte) stringData[457]),
                                state,
                                decodeString((short) stringData[557], (short) ((short) stringData[557] | 0x230),
                                        (byte) stringData[314]),
                                decodeString((short) stringKey, (short) 1518, (byte) stringData[444]),
                                stopConfirmed,
                                decodeString((short) (stringKey + 5), (short) 922, (byte) stringData[444]),
                                stopSeconds);
                        state = 0;
                        gpsOnUntil = SystemClock.elapsedRealtime() - 1000L;
                        resetState();
                        flushLocations();
                    }
                    // case 2 runs only when the state was 2 on entry, so this publishes the
                    // parking location once, in the call that decided parking.
                    if (state == 3) {
                        Location garageLocation = new Location(decodeString((short) 195, (short) 319,
                                (byte) stringData[411]));
                        garageLocation.setLatitude(parkPoint.Lat);
                        garageLocation.setLongitude(parkPoint.Long);
                        garageLocation.setAccuracy(parkAccuracy > 0 ? parkAccuracy : 10.0F);
                        garageLocation.setTime(stopStartTime);
                        Bundle bundle = new Bundle();
                        String extraKey = decodeString((short) 195, (short) 3185, (byte) stringData[461]);
                        bundle.putString(extraKey,
                                decodeString((short) 192, (short) (192 | 0xc1e), (byte) stringData[411]));
                        garageLocation.setExtras(bundle);
                        MobilityService.sendUpdateLocationIntent(garageLocation);
                    }
                    break;
                }
            case 3:
                stopSeconds = (System.currentTimeMillis() - stopStartTime) / 1000L;
                if (gpsFix == 1) {
                    distanceFromPark = getAbsDistance(currentPoint, parkPoint);
                }
                // Three minutes after the stop began, the parked state moves to near the car.
                if (stopSeconds > 180L) {
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                            decodeString((short) 197, (short) 1658, (byte) stringData[461]), 5,
                            decodeString((short) 195, (short) 1321, (byte) stringData[457]), state,
                            decodeString((short) 123, (short) 1603, (byte) stringData[314]),
                            decodeString((short) (stringKey + 5), (short) 922, (byte) stringData[444]), stopSeconds);
                    state = 5;
                    mDriveCounter = SystemClock.elapsedRealtime();
                    flushLocations();
                }
                break;
            case 4:
                stopSeconds = (System.currentTimeMillis() - stopStartTime) / 1000L;
                if (gpsFix == 1) {
                    distanceFromPark = getAbsDistance(currentPoint, parkPoint);
                    // The states use two thresholds: state 4 returns to 5 within 30 m, and state 5
                    // goes to 4 only beyond 50 m, so readings in between keep the current state.
                    if (distanceFromPark < 30.0) {
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                                decodeString((short) 197, (short) 1658, (byte) stringData[461]), 5,
                                decodeString((short) 195, (short) 1321, (byte) stringData[457]), state,
                                decodeString((short) stringData[2502], (short) 2011, (byte) stringData[314]),
                                decodeString((short) (stringKey + 5), (short) stringData[57], (byte) stringData[444]),
                                gpsFix,
                                decodeString((short) 187, (short) 2281, (byte) stringData[444]), distanceFromPark);
                        state = 5;
                    }
                }
                break;
            case 5:
                stopSeconds = (System.currentTimeMillis() - stopStartTime) / 1000L;
                if (gpsFix == 1) {
                    distanceFromPark = getAbsDistance(currentPoint, parkPoint);
                    // Dropping back to 4 clears approachCompleted, so a new return can be counted.
                    if (distanceFromPark > 50.0) {
                        approachCompleted = 0;
                        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ALGORITHM_STATE_CHANGE,
                                decodeString((short) 197, (short) 1658, (byte) stringData[461]), 4,
                                decodeString((short) 195, (short) 1321, (byte) stringData[457]), state,
                                decodeString((short) 97, (short) 1235, (byte) stringData[314]),
                                decodeString((short) (stringKey + 5), (short) stringData[57], (byte) stringData[444]),
                                gpsFix,
                                decodeString((short) 187, (short) 2281, (byte) stringData[444]), distanceFromPark);
                        state = 4;
                    }
                }
                break;
            // State 0, at the start and after an abandoned stop, has no work here; only the drive
            // triggers above leave it.
            default:
                break;
        }
        // Kept for the next call's exit test in case 1.
        lastActivityDriving = activityDriving;
        debugLog = debugLog + parkingStatus;
        debugLog = debugLog + decodeString((short) 196, (short) 1074, (byte) stringData[47]);
        // A first valid distance also becomes the previous one, so the first approach step is 0.
        if (gpsFix == 1 && parkAccuracy >= 0) {
            if (distanceToCar == -1.0) {
                previousDistanceToCar = distanceFromPark;
                distanceToCar = distanceFromPark;
            } else {
                previousDistanceToCar = distanceToCar;
                distanceToCar = distanceFromPark;
            }
            lastDistanceToCar = (int) distanceFromPark;
        } else {
            distanceToCar = -1.0;
        }
        approachStatus = approachStatus + decodeString((short) (stringKey + 1), (short) 1701, (byte) stringData[356])
                + stopSeconds
                + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        approachStatus = approachStatus + decodeString((short) (stringKey + 4), (short) 2700, (byte) stringData[27])
                + distanceToCar
                + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        // The score runs only in states 4 and 5 with a usable parking accuracy.
        if (state != 4 && state != 5 || parkAccuracy < 0) {
            approachScore = 0.0;
        } else {
            // Within 1.5 times approachDistance (150 m for 100, in integer math), each reading
            // with accuracy under 100 and a stop counted adds the meters closed since the last
            // call, clamped to ±3. Other readings inside that range leave the score as it is;
            // outside it, or with no reading, the score decays by 5%.
            if (distanceToCar < approachDistance * 3 / 2 && gpsFix == 1) {
                if (gpsFix == 1 && accuracy < 100.0F && stopCounter > 0) {
                    double step = previousDistanceToCar - distanceToCar;
                    if (step > 3.0) {
                        step = 3.0;
                    } else if (step < -3.0) {
                        step = -3.0;
                    }
                    approachScore = step + approachScore;
                }
            } else {
                approachScore = 0.95 * approachScore;
            }
            if (approachScore < -15.0) {
                approachScore = -15.0;
            }
            approachStatus = approachStatus + decodeString((short) stringKey, (short) 3009, (byte) stringData[53])
                    + approachScore
                    + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
            // Example: 14 m from the car with a score of 9 passes, since 9 > 7 and 9 > 7.5.
            if (gpsFix == 1 && distanceToCar < approachDistance && approachScore > distanceToCar / 2.0
                    && approachScore > 7.5) {
                approaching = 1;
                approachReason = 0;
                approachStatus = approachStatus + decodeString((short) 171, (short) 1318, (byte) stringData[53]);
            } else {
                approaching = 0;
            }
            // The score is capped at the current distance, so it cannot run ahead of a close
            // approach.
            if (approachScore > distanceToCar && distanceToCar != -1.0) {
                approachScore = distanceToCar;
            }
            if (approachScore == 0.0) {
                approaching = 0;
            }
        }
        // An approach counts as completed when this call moved from 4 to 5 more than 180 s into
        // the stop.
        if (previousState == 4 && state == 5 && stopSeconds > 180L) {
            approachCompleted = 1;
        }
        if ((state == 4 || state == 5) && parkAccuracy >= 0) {
            // Reason 1 needs a distance under 15 m while the approach timer runs; reason 2 needs
            // walking with no approach timer ever started. Either one overrides the score result
            // above.
            if (stopSeconds > 180L && approachUntil > SystemClock.elapsedRealtime()
                    && stopCounter > 0 && gpsFix == 1 && distanceToCar < 15.0) {
                approaching = 1;
                approachReason = 1;
                approachStatus = approachStatus + decodeString((short) 166, (short) 2781, (byte) stringData[53]);
            }
            if (stopSeconds > 180L && approachUntil == 0L && walking) {
                approaching = 1;
                approachReason = 2;
                approachStatus = approachStatus + decodeString((short) 172, (short) 1684, (byte) stringData[53]);
            }
        }
        approachStatus = approachStatus + decodeString((short) 171, (short) 2577, (byte) stringData[356])
                + (approachUntil - SystemClock.elapsedRealtime()) / 1000L
                + decodeString((short) 198, (short) 2281, (byte) stringData[17]);
        // approachReason is reset only by init() and resetState(), so this reflects the last reason set since then.
        if (approachReason == 2) {
            debugLog = debugLog + decodeString((short) 173, (short) 2946, (byte) stringData[516]);
        } else if (approachReason == 1) {
            debugLog = debugLog + decodeString((short) 169, (short) 722, (byte) stringData[516]);
        } else if (approachReason == 0) {
            debugLog = debugLog + decodeString((short) 165, (short) 1354, (byte) stringData[516]);
        }
        // An approach keeps the approach timer 10 minutes ahead and records the approach point the
        // first time.
        if (approaching == 1) {
            approachUntil = SystemClock.elapsedRealtime() + 600000L;
            if (approachDistanceMark == -1.0 && gpsFix == 1) {
                approachDistanceMark = distanceToCar;
                approachPointSet = 1;
                approachPoint.Lat = currentPoint.Lat;
                approachPoint.Long = currentPoint.Long;
            }
        }
        // Later readings move the approach point when the distance changes by more than 10 m; a
        // distance or mark that is not positive clears it.
        if (approachDistanceMark > 0.0 && distanceToCar > 0.0) {
            if (Math.abs(approachDistanceMark - distanceToCar) > 10.0 && gpsFix == 1) {
                approachDistanceMark = distanceToCar;
                approachPointSet = 1;
                approachPoint.Lat = currentPoint.Lat;
                approachPoint.Long = currentPoint.Long;
            }
        } else {
            approachDistanceMark = -1.0;
        }
        // Kept so the next call can detect a 4→5 change.
        previousState = state;
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL,
                decodeString((short) (stringKey - 1), (short) 1905, (byte) stringData[359]),
                decodeString((short) 193, (short) 909, (byte) stringData[504]),
                parkingStatus,
                decodeString((short) (stringKey | 9), (short) 2921, (byte) stringData[27]),
                locationSpread,
                decodeString((short) (stringKey | 9), (short) 1823, (byte) stringData[525]),
                wifiFilterEnabled,
                decodeString((short) 196, (short) (196 | 0x518), (byte) stringData[177]),
                extra1,
                decodeString((short) 195, (short) 904, (byte) stringData[525]),
                extra2,
                decodeString((short) 173, (short) (173 & 0x3f6), (byte) stringData[444]),
                coarseLocations.size(),
                decodeString((short) 172, (short) 1814, (byte) stringData[444]),
                fineLocations.size(),
                decodeString((short) 196, (short) 1419, (byte) stringData[504]),
                extra3,
                decodeString((short) 196, (short) 1648, (byte) stringData[40]),
                extra4);
    }

    // Trims both location buffers down to their newest fix and records when that happened.
    private void flushLocations() {
        if (this.coarseLocations.size() > 0) {
            Location localLocation = this.coarseLocations.lastElement();
            this.coarseLocations.removeAllElements();
            this.coarseLocations.add(localLocation);
        }
        if (this.fineLocations.size() > 0) {
            Location localLocation = this.fineLocations.lastElement();
            this.fineLocations.removeAllElements();
            this.fineLocations.add(localLocation);
        }
        // Later additions must be newer than this moment, so no older location can follow the
        // entries kept.
        this.minLocationTime = System.currentTimeMillis();
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((short) (stringKey | 8), (short) 1528, stringData[74]));
    }

    /**
     * Clears the trip: approach values, sampling counters, barometer, driving distance and
     * summaries. It leaves state, parkAccuracy, stopStartTime, the GPS deadline and the buffers
     * alone, and its callers set those themselves where needed.
     */
    private void resetState() {
        this.approachCompleted = 0;
        this.approaching = 0;
        this.approachScore = 0.0D;
        this.previousDistanceToCar = 0.0D;
        this.distanceFromPark = 10000.0D;
        this.parkSampleCount = 0;
        this.stopSeconds = 0L;
        this.stopStartElapsed = 0L;
        this.approachDistanceMark = -1.0D;
        this.lastDistanceToCar = -1;
        this.distanceToPark = -1;
        this.approachUntil = 0L;
        this.approachReason = -1;
        this.approachPointSet = 0;
        this.noFixDuringStop = false;
        this.firstParkPoint.Lat = -1000.0D;
        this.firstParkPoint.Long = -1000.0D;
        this.lastDrivePoint.Lat = -1000.0D;
        this.lastDrivePoint.Long = -1000.0D;
        this.lastLat = -1000.0D;
        this.lastLon = -1000.0D;
        this.largeSpreadPending = false;
        // This assigns the reference, not a copy: later in-place changes to lastStablePoint, such
        // as in resetParking, also show through parkPoint.
        this.parkPoint = this.lastStablePoint;
        this.drivingDistance = 0L;
        this.stopBarometer = 0.0D;
        this.barometerDelta = 0.0D;
        this.parkAltitude = 0.0D;
        this.lastBarometerDelta = 0.0D;
        this.barometerChanged = false;
        this.barometerReturned = false;
        this.stopSummary = "";
        this.averageAccuracy = 0;
    }

    /**
     * Wraps both locations as Points and uses the great-circle formula below; their accuracy is
     * not used.
     */
    public static double getAbsDistance(Location paramLocation1, Location paramLocation2) {
        Point localPoint1 = new Point(paramLocation1.getLatitude(), paramLocation1.getLongitude());
        Point localPoint2 = new Point(paramLocation2.getLatitude(), paramLocation2.getLongitude());
        return getAbsDistance(localPoint1, localPoint2);
    }

    public static double getAbsDistance(Location paramLocation, Point paramPoint) {
        Point localPoint = new Point(paramLocation.getLatitude(), paramLocation.getLongitude());
        return getAbsDistance(localPoint, paramPoint);
    }

    // Great-circle distance; a flat estimate (111120 m per degree) is kept alongside for debugging.
    public static double getAbsDistance(Point paramPoint1, Point paramPoint2) {
        // Degrees to radians.
        double d1 = paramPoint1.Lat / 180.0D * 3.141592653589793D;
        double d3 = paramPoint2.Lat / 180.0D * 3.141592653589793D;
        double d4 = paramPoint1.Long / 180.0D * 3.141592653589793D;
        double d2 = paramPoint2.Long / 180.0D * 3.141592653589793D;
        double d5 = Math.sin(d1) * Math.sin(d3);
        // Spherical law of cosines: the cosine of the central angle is sin φ1 sin φ2 + cos φ1 cos
        // φ2 cos Δλ.
        double cosAngle = Math.cos(d1) * Math.cos(d3) * Math.cos(d2 - d4) + d5;
        // Rounding can push the value just past ±1, where acos would return NaN, most often for
        // identical points.
        if (cosAngle > 1.0D) {
            cosAngle = 1.0D;
        }
        if (cosAngle < -1.0D) {
            cosAngle = -1.0D;
        }
        // The central angle is in radians, so the result is in whatever unit EARTH_RADIUS_METERS is held
        // in.
        double distance = Math.acos(cosAngle) * EARTH_RADIUS_METERS;
        double dLat = paramPoint1.Lat - paramPoint2.Lat;
        double dLong = paramPoint1.Long - paramPoint2.Long;
        // Example: points one degree of latitude apart give 111120 m here and about 111195 m from
        // the great-circle formula.
        double flatDistance = Math.sqrt(dLat * dLat + dLong * dLong) * 111120.0D;
        // Each call overwrites the shared pair, so getDebugDistance shows the latest call in the
        // process.
        mDebugDistance[1] = flatDistance;
        mDebugDistance[0] = Math.abs(distance);
        return Math.abs(distance);
    }

    /**
     * Fills mDebugDistance with the same pair that getAbsDistance computes, without returning it.
     */
    public static void CalcDebugDistance(Point paramPoint1, Point paramPoint2) {
        double d1 = paramPoint1.Lat / 180.0D * 3.141592653589793D;
        double d2 = paramPoint2.Lat / 180.0D * 3.141592653589793D;
        double d3 = paramPoint1.Long / 180.0D * 3.141592653589793D;
        double d4 = paramPoint2.Long / 180.0D * 3.141592653589793D;
        d1 = Math.acos(Math.cos(d1) * Math.cos(d2) * Math.cos(d4 - d3) + Math.sin(d1) * Math.sin(d2)) * EARTH_RADIUS_METERS;
        d3 = paramPoint1.Lat - paramPoint2.Lat;
        d2 = paramPoint1.Long - paramPoint2.Long;
        d2 = Math.sqrt(d3 * d3 + d2 * d2) * 111120.0D;
        mDebugDistance[1] = d2;
        mDebugDistance[0] = Math.abs(d1);
    }

    /**
     * Returns the shared array itself, so later distance calls change what the caller holds.
     */
    public static double[] getDebugDistance() {
        return mDebugDistance;
    }

    public int getState() {
        return this.state;
    }

    public int getApproachingToCarState() {
        return this.approachCompleted;
    }

    public int getApproachingToCarState2() {
        return this.approaching;
    }

    /**
     * -1 when the last call had no usable distance.
     */
    public int getDistanceFromCar() {
        return (int) this.distanceToCar;
    }

    /**
     * Read and clear: returns 1 once for each change of the approach point.
     */
    public int getApproachChange() {
        if (this.approachPointSet == 1) {
            this.approachPointSet = 0;
            return 1;
        }
        return 0;
    }

    /**
     * -1 when no approach mark is set.
     */
    public int getMaxDistanceFromCar() {
        return (int) this.approachDistanceMark;
    }

    /**
     * 1 while the GPS deadline lies in the future.
     */
    public int getGpsControlCommand() {
        if (this.gpsOnUntil > SystemClock.elapsedRealtime()) {
            return 1;
        }
        return 0;
    }

    /**
     * Seconds left in the GPS window, negative once it has passed.
     */
    public long getGpsOn() {
        return (this.gpsOnUntil - SystemClock.elapsedRealtime()) / 1000L;
    }

    public int getApproachingToCarCounter() {
        return (int) this.approachScore;
    }

    public int getGpsOnTimePercent() {
        long l = (SystemClock.elapsedRealtime() - this.lastElapsedTime) / 1000L;
        // The guard avoids dividing by zero in the first second after set_state.
        if (l == 0L) {
            l = 1L;
        }
        // Example: gpsOnTicks of 30 against 120 elapsed seconds gives 25.
        return (int) (this.gpsOnTicks * 100L / l);
    }

    public long getTotalGpsOnTime() {
        return this.gpsOnTicks;
    }

    public long getTotalOnTime() {
        // Seconds since set_state, or since boot if it has not been called.
        return (SystemClock.elapsedRealtime() - this.lastElapsedTime) / 1000L;
    }

    public double getParkingSpotLat() {
        return this.lastStablePoint.Lat;
    }

    public double getParkingSpotLong() {
        return this.lastStablePoint.Long;
    }

    public double getApproachLat() {
        return this.approachPoint.Lat;
    }

    public double getApproachLong() {
        return this.approachPoint.Long;
    }

    /**
     * Number of parking samples taken so far.
     */
    public int getParkingStored() {
        return this.parkSampleCount;
    }

    public long getTimeInParking() {
        return this.stopSeconds;
    }

    public long getParkingTime() {
        return this.stopStartTime;
    }

    /**
     * -1 while driving.
     */
    public long getLockTime() {
        return this.parkDelaySeconds;
    }

    public double getParkingAltitude() {
        // Returns the barometric reference from the start of the stop, not parkAltitude.
        return this.stopBarometer;
    }

    public double getParkingElevation() {
        // Barometric change since the stop began.
        return this.barometerDelta;
    }

    public boolean getBarApproach() {
        // Stays latched until ResetBarometer.
        return this.barometerReturned;
    }

    public boolean getWifiApproach() {
        // Reports the chargingWhileParked field; ResetWifiApproach clears the same field.
        return this.chargingWhileParked;
    }

    public boolean getWifiNearCarApproach() {
        // Reports the doorEvent field; ResetWifiNearCarApproach clears it.
        return this.doorEvent;
    }

    public void ResetBarometer() {
        this.barometerReturned = false;
        this.barometerChanged = false;
    }

    public void ResetWifiApproach() {
        this.chargingWhileParked = false;
    }

    public void ResetWifiNearCarApproach() {
        this.doorEvent = false;
    }

    public boolean getBarTrigger() {
        return this.barometerChanged;
    }

    public int getParkingAccuracy() {
        return this.parkAccuracy;
    }

    public long getDrivingCounter() {
        // Seconds since mDriveCounter was last moved.
        return (SystemClock.elapsedRealtime() - this.mDriveCounter) / 1000L;
    }

    public int getLastKnownDistanceFromCar() {
        return this.lastDistanceToCar;
    }

    public int getLastKnownNetworkDistanceFromCar() {
        // Distance taken from coarse locations, or -1 when unknown.
        return this.distanceToPark;
    }

    public int getNewParkingSpotAquired() {
        return this.newParkingSample;
    }

    public boolean getWalkingWasDetected() {
        return this.stopConfirmed;
    }

    public long getTimerSinceApproach1() {
        // An elapsedRealtime() deadline in milliseconds rather than a duration; 0 when no approach
        // has started.
        return this.approachUntil;
    }

    public int getApproachReason() {
        return this.approachReason;
    }

    public String getApproachReasonText() {
        // One token for each approach reason, and a fourth for -1 or any other value.
        if (this.approachReason == 2) {
            return decodeString((short) (stringKey | 0xa), (short) 2270, stringData[57]);
        }
        if (this.approachReason == 1) {
            String localObject = decodeString((short) 186, (short) (186 | 0x101), stringData[1299]);
            return localObject;
        }
        if (this.approachReason == 0) {
            String localObject = decodeString((short) (stringKey + 2), (short) stringData[47], stringData[53]);
            return localObject;
        }
        String localObject = decodeString((short) 192, (short) (192 | 0x60b), stringData[154]);
        return localObject;
    }

    public long getNextGpsOnTime1() {
        long l = this.proximityUntil - SystemClock.elapsedRealtime();
        // Milliseconds left before proximityUntil, never below 0.
        if (l >= 0L) {
            return l;
        }
        return 0L;
    }

    public int getCurrentlyInMAYBE_PARKED() {
        // A static value shared by every instance.
        return stopPhase;
    }

    public void resetCurrentlyInMAYBE_PARKED() {
        stopPhase = -1;
    }

    public int getParkAccuracy() {
        return this.parkAccuracy;
    }

    public double getCellTravel() {
        // The larger buffer spread from the last non-driving call, or -9999 when neither buffer
        // had two entries.
        return this.locationSpread;
    }

    public boolean getDrivingGps() {
        return this.extendRequested;
    }

    public boolean getNeedAcc() {
        return this.largeSpreadPending;
    }

    public long getParkCandidateTime1() {
        // After resetState sets stopStartElapsed to 0, this reports seconds since boot.
        return (SystemClock.elapsedRealtime() - this.stopStartElapsed) / 1000L;
    }

    public void setApproach(boolean paramBoolean) {
        // Feeds isParkingAllowed.
        this.approachEnabled = paramBoolean;
    }

    public void SetDrivingDistance(boolean paramBoolean) {
        this.distanceTrackingEnabled = paramBoolean;
        // Turning tracking off also zeroes the distance.
        if (!this.distanceTrackingEnabled) {
            this.drivingDistance = 0L;
        }
    }

    public void setWifiState(boolean paramBoolean) {
        this.wifiFilterEnabled = paramBoolean;
    }

    public Boolean getWifiState() {
        return Boolean.valueOf(this.wifiFilterEnabled);
    }

    public void setApproachDistance(int paramInt) {
        // Meters; changes the approach radius, the score window and the proximity timing from the
        // next run() call on.
        this.approachDistance = paramInt;
    }

    public void setRunInterval(int paramInt) {
        // Only shown in debugLog.
        this.minCount = paramInt;
    }

    long getDrivingDistance() {
        return this.drivingDistance;
    }

    public void resetParking() {
        // Writes in place, so when parkPoint shares this object after resetState it loses its
        // position too, and run() stops updating distanceToPark.
        this.lastStablePoint.Lat = -1000.0D;
        this.lastStablePoint.Long = -1000.0D;
        this.parkSampleCount = 0;
    }

    public Location getHALFDestinationLocation() {
        return this.halfDestinationLocation;
    }

    void setLastCodes(int paramInt1, int paramInt2) {
        // Static: sets the drive distance threshold in meters and the no-reading timeout in
        // seconds for every instance.
        driveDistanceThreshold = paramInt1;
        driveTimeoutSeconds = paramInt2;
    }

    public String getMaybeParkReason() {
        return this.stopSummary;
    }

    public int getCalcMaybeParkAccuracy() {
        return this.averageAccuracy;
    }

    public String getParkReason() {
        return this.parkSummary;
    }

    public double getParkingLocationAltitude() {
        return this.parkAltitude;
    }

    public void setParkReason(String paramString) {
        this.parkSummary = paramString;
    }

    public double getHALFBarometerElevation() {
        return this.lastBarometerDelta;
    }

    public long getMaybeParkFitstLocationTime() {
        return this.firstParkTime;
    }

    public void setMaybeParkFitstLocationTime(long paramLong) {
        this.firstParkTime = paramLong;
    }

    public boolean isWalkingDetectedFirstTimeAfterMaybePark() {
        return this.refineParkPoint;
    }

    public void setWalkingDetectedFirstTimeAfterMaybePark(boolean paramBoolean) {
        this.refineParkPoint = paramBoolean;
    }

    public void extendGPSTime(int paramInt) {
        // Extends only a GPS window that ended more than 5 s ago, leaving an open or just-ended
        // window alone. Example: a deadline 10 s in the past becomes now plus paramInt seconds,
        // while one 3 s in the past is unchanged.
        if (this.gpsOnUntil < SystemClock.elapsedRealtime() - 5000L) {
            this.gpsOnUntil = (SystemClock.elapsedRealtime() + paramInt * 1000);
        }
    }
    // An approach back to the car counts only while parking is allowed and the car lies within
    // the approach distance.
    boolean isApproachPossible() {
        return isParkingAllowed() && isApproachWithinLimit();
    }

    // The hidden table is not read: the result is a token made from the arguments alone.
    private static String decodeString(short a, short b, byte c) {
        return "s" + a + "." + b + "." + c;
    }

    // The table gets its full length at its declaration; nothing is decoded here.
    private static void initStringTable() {
    }
}
