package fenronor.pd.service;

import fenronor.pd.service.util.Point;

import android.location.Location;
import android.os.SystemClock;
import java.util.Vector;

public class MainAlgorithm
{
	public static final int APPROACH_REASON_APPROACHING = 0;
	public static final int APPROACH_REASON_SUDDENLY_NEAR = 1;
	public static final int APPROACH_REASON_BT = 2;
	public static final int APPROACH_REASON_CHARGER = 3;
	private static final int SHORT_WAIT_SECONDS = 120;
	private static final int LONG_WAIT_SECONDS = 900;
	public static final int MIN_GPS_ON_DRIVE_PERIOD = 45;
	private static final double SPEED_FACTOR = 2;
	private static final double MIN_SPEED_KMH = 50.0;
	private static final int MIN_APPROACH_DISTANCE = 250;
	private static final int MAX_APPROACH_DISTANCE = 200;
	private static final int MIN_DRIVE_DISTANCE = 50;
	private static final int MIN_STOP_DISTANCE = 50;
	private static final int MIN_ACCURACY_METERS = 30;
	/**
	 * 15 * 60 * 1000 = 900000 ms, the same span as LONG_WAIT_SECONDS, and well within int range.
	 */
	private static final int PARKING_TIMEOUT_MS = 15 * 60 * 1000;
	private static final int MIN_SAMPLE_COUNT = 20;
	private static final int FIRST_SAMPLE_COUNT = 5;
	private static final int SECOND_SAMPLE_COUNT = 5;
	
	public static final double DRIVING_SPEED = 6.0;
	/**
	 * 1852 m per arc minute times 60 gives 111120 m per degree of latitude.
	 */
	private static final double METERS_PER_DEGREE = 1852.0 * 60.0;
	private static final int BEARING_TOLERANCE = 90;
	private static final int HALF_CIRCLE_DEGREES = 180;
	private static final double MAX_ACCURACY_METERS = 30.0;
	
	private static final int DRIVE_TIMEOUT_SECONDS = 600;
	private static final int STOP_TIMEOUT_SECONDS = 60;
	
	private static final byte[] encodedStrings = null;
	private static int baseOffset;
	private static int cycleIndex;
	private static int rotationB;
	private static double EARTH_RADIUS_METERS;
	private static int PARKED_DISTANCE_LIMIT;
	private static int PARKED_TIME_LIMIT;
	private static int DRIVE_PERIOD_MS;
	public static double[] mDebugDistance;
	private static int currentlyInMaybeParked;

	// the string table is prepared before the counters are reset
	static {
		initStringTable();
		cycleIndex = 0;
		rotationB = 1;
		EARTH_RADIUS_METERS = 6.371E06;
		PARKED_DISTANCE_LIMIT = 250;
		PARKED_TIME_LIMIT = 120;
		// 120000 ms equals the 120 s of SHORT_WAIT_SECONDS.
		DRIVE_PERIOD_MS = 120000;
		mDebugDistance = new double[2];
		currentlyInMaybeParked = -1;
	}
	
	private long lastCheckTimeMs;
	private int pendingCount;
	public int mLastDriveState;
	public long mDriveCounter;
	
	private boolean networkOn = false;
	
	private String driveSummary = "";
	private int stateCode;
	private String lastApproachStatus = "";
	private int maybeParkAccuracy = 0;
	private boolean longStopFlag = false;
	
	private double distanceFromCar;
	private double previousAccuracy;
	private double appChange;
	private int accuracyThreshold;
	private int goodLocationCount;
	private double averageSpeed2 = 0;
	private double deltaSample = 0;
	private double barometerElevation = 0;
	private boolean barTrigger = false;
	private boolean barApproach = false;
	
	private double approachingDistanceSum;
	
	private double approachingToCarCount;
	private int approachingToCarState;
	private int approachingToCarState2;
	private int approachIndex;
	private int driveState;
	
	private boolean bluetoothOn = false;
	private boolean chargerConnected = false;
	private boolean parkingDetected = false;
	/**
	 * -1000 lies outside every valid latitude and longitude, so it marks that no coordinate is
	 * stored yet.
	 */
	private double lastLatitude = -1000;
	private double lastLongitude = -1000;
	private boolean hasPendingStop = false;
	private int approachReason;
	private double startLatitude = -1000;
	private double startLongitude = -1000;
	private double sampleCount = 0;
	private double bearingSum = 0;
	private double approachSpeed;
	private double averageSpeed = 0;
	private double closestDistance;
	private long gpsOnUntil;
	private long totalGpsOnTime;
	private boolean extendAllowed = true;
	private long lastElapsedTime;
	private boolean approach = false;
	private int newParkingSpotAcquired = 0;
	private int localState;
	private boolean driveConfirmed;
	private int approachDistance = 100;
	private long parkingTime;
	private long lockTime;
	private long lastGoodLocationCount;
	private long driveDuration;
	private long elapsedSeconds;
	private long gpsDeadlineMs;

	boolean destinationLocked = false;
	boolean drivingDistanceEnabled = false;
	private long drivingDistance = 0;
	private long lastMoveTime = 0;
	private Location halfDestinationLocation = null;
	private long firstParkTime = 0;
	private boolean isCharging = false;

	String debugLog = "";

	String approachStatus = "";
	String parkingStatus = "";

	private boolean autoPark = false;

	//accepting parking could be prohibited by toggling this flag
	private boolean parkingDisabled = false;
	private int minCount = 15;
	private boolean forceDriving = false;
	
	private Point lastStablePoint;
	private Point lastPointB;
	private Point candidatePoint;
	private Point destinationPoint;
	private Point approachPoint;
	private Point parkingPoint;
	private int approachReason2;
	private int approachChange;
	Vector<Location> locationHistory;

	Vector<Location> parkLocationHistory;

	public int getGlobalState(){
		return driveState;
	}
	
	public void setForceDrivingState(boolean b) {
		forceDriving = b;
	}

	/**
	 * Puts every tracked value back to its starting point. closestDistance starts at 10000 so that
	 * the first real distance is smaller than it.
	 */
	public void init() {
		approachingToCarState = 0;
		approachingToCarState2 = 0;
		approachingToCarCount = 0;
		goodLocationCount = 0;
		accuracyThreshold = 0;
		totalGpsOnTime = 0;
		gpsOnUntil = 0;
		stateCode = 0;
		lastStablePoint = new Point(0, 0);
		lastPointB = new Point(0, 0);
		candidatePoint = new Point(0, 0);
		approachPoint = new Point(0, 0);
		parkingPoint = new Point(0, 0);
		pendingCount = 0;
		// elapsedRealtime() is counted from boot and is unaffected by wall-clock changes.
		mDriveCounter = SystemClock.elapsedRealtime();
		mLastDriveState = 0;
		distanceFromCar = -1;
		previousAccuracy = -1;
		approachingDistanceSum = 0;
		lastCheckTimeMs = 0;
		approachIndex = -1;
		closestDistance = 10000;
		newParkingSpotAcquired = 0;
		driveConfirmed = false;
		approachReason2 = -1;
		approachChange = 0;
		networkOn = false;
		gpsDeadlineMs = 0;
		// The history vectors are created before flushLocations() runs, so they already exist at
		// that point.
		locationHistory = new Vector<Location>();
		parkLocationHistory = new Vector<Location>();
		
		drivingDistanceEnabled = false;
		flushLocations();
	}

	/**
	 * Restores a saved state into this instance. The destination also becomes the start point, and
	 * sampleCount restarts at 1.
	 */
	public void set_state(int state, int localState, float latDest,
			float longDest, long elapsed, long deltaElapsed,
			int accuracyMeters, long lastSuccessTimeParking,
			int appChange, boolean driveConfirmed2, int approachR2,
			int lastDriveTime, int goodLocationCount2,boolean drivingDistanceEnabled,
			long drivingDistance, int accuracyThreshold,long lockTime, double averageSpeed2,double deltaSample, long firstParkTime,
			boolean isCharging,double averageSpeed) {
		this.driveState = state;
		this.localState = localState;
		this.destinationPoint = new Point(latDest, longDest);
		this.firstParkTime = firstParkTime;
		this.isCharging = isCharging;
		this.startLatitude = latDest;
		this.startLongitude = longDest;

		this.sampleCount = 1;
		this.lastElapsedTime = SystemClock.elapsedRealtime();
		this.driveDuration = 0;
		this.goodLocationCount = accuracyMeters;
		// lastSuccessTimeParking must be wall-clock milliseconds. For example, a value 90000 ms in
		// the past gives 90. A time in the future gives a negative result.
		this.elapsedSeconds = (System.currentTimeMillis() - lastSuccessTimeParking) / 1000L;

		this.parkingTime = lastSuccessTimeParking;
		this.appChange = appChange;
		
		this.driveConfirmed = driveConfirmed2;
		this.approachReason = approachR2;
		approachIndex = lastDriveTime;
		this.lastGoodLocationCount = goodLocationCount2;
		this.gpsDeadlineMs = 0;
		
		this.drivingDistanceEnabled = drivingDistanceEnabled;
		this.drivingDistance = drivingDistance;
		this.accuracyThreshold = accuracyThreshold;
		this.lockTime = lockTime;
		this.averageSpeed2 = averageSpeed2;
		this.deltaSample = deltaSample;
		this.averageSpeed = averageSpeed;
	}
	
	public boolean isNetworkOn(){
		return networkOn;
	}
	
	public String getStatus() {
		return debugLog;
	}

	public String getUndergroundParkingStatus() {
		String status;
		if (longStopFlag) {
			status = decodeString((short) baseOffset, (short) 3168, encodedStrings[365]);
			// advances the decoder's rotation counter
			int next = rotationB + 109;
			cycleIndex = next % 128;
		} else {
			status = decodeString((short) (baseOffset - 4), (short) 1069, encodedStrings[40]);
			// With rotationB still 1 from the static block, this branch leaves cycleIndex at 4 and
			// the other leaves it at 110; rotationB itself is never changed here.
			int next = rotationB + 3;
			cycleIndex = next % 128;
		}
		// lockTime is a long, so concatenation appends it as plain decimal digits after the chosen
		// text.
		return status + decodeString((short) (baseOffset + 5), (short) 1733, encodedStrings[47]) + lockTime;
	}

	public String getApproachStatus() {
		return approachStatus;
	}

	boolean isParkingAllowed() {
		// Parking needs either a detected approach or the park-all-over debug bit, and also
		// requires parkingDisabled to be false and accuracyThreshold to be zero or more.
		return (approach || (MobilityService.mDebugMode&MobilityService.DEBUG_PARK_ALL_OVER)>0)
				&& !parkingDisabled && accuracyThreshold >= 0;
	}

	boolean isApproachWithinLimit() {
		// -1 means no value, and init() sets it. The upper bound is strict, so with the default
		// limit of 100, 99 passes and 100 fails.
		return (approachIndex != -1 && approachIndex < approachDistance);
	}

}
