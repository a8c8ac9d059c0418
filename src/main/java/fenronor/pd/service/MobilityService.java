package fenronor.pd.service;

import fenronor.mobility.internal.AccelerometerAddTask;
import fenronor.mobility.internal.AccelerometerRemoveTask;
import fenronor.mobility.internal.ActivityAddTask;
import fenronor.mobility.internal.ActivityRemoveTask;
import fenronor.mobility.internal.ActivitySink;
import fenronor.mobility.internal.ActivityType;
import fenronor.mobility.internal.AlarmScheduler;
import fenronor.mobility.internal.AltitudeSampler;
import fenronor.mobility.internal.AltitudeSensor;
import fenronor.mobility.internal.CrashReporter;
import fenronor.mobility.internal.EmptyHolder;
import fenronor.mobility.internal.EventCallback;
import fenronor.mobility.internal.EventStore;
import fenronor.mobility.internal.EventTypes;
import fenronor.mobility.internal.GeofenceManager2;
import fenronor.mobility.internal.GeofenceManager;
import fenronor.mobility.internal.GpsStatusAddTask;
import fenronor.mobility.internal.GpsStatusRemoveTask;
import fenronor.mobility.internal.HttpClientHelper;
import fenronor.mobility.internal.IntentActions;
import fenronor.mobility.internal.LocationReporter;
import fenronor.mobility.internal.LocationTracker2;
import fenronor.mobility.internal.LocationUpdateScheduler;
import fenronor.mobility.internal.Logger;
import fenronor.mobility.internal.MobilityController;
import fenronor.mobility.internal.MobilityController2;
import fenronor.mobility.internal.NetworkInfoReader;
import fenronor.mobility.internal.PackageTracker;
import fenronor.mobility.internal.PermissionChecker;
import fenronor.mobility.internal.PoiLocationDispatcher;
import fenronor.mobility.internal.ProviderAddTask;
import fenronor.mobility.internal.ProviderRemoveTask;
import fenronor.mobility.internal.ServiceLauncher;
import fenronor.mobility.internal.ShakeDetector;
import fenronor.mobility.internal.SpeedCameraAlert;
import fenronor.mobility.internal.StateRemoveTask;
import fenronor.mobility.internal.StoredRecord;
import fenronor.mobility.internal.TaskExecutor;
import fenronor.mobility.internal.TripStats;
import fenronor.mobility.internal.UserStateManager;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;
import fenronor.pd.service.hp.HpFenceUtil;
import fenronor.pd.service.util.ServerClient;

import android.app.AlarmManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

/**
 * The background service at the heart of the app. Its anonymous parts survive as the
 * top-level {@code MobilityService$N} classes; they call back through the static bridges below.
 * Values that must outlive the process are kept in the service's SharedPreferences.
 */
public class MobilityService extends Service {

	// ---- pd-layer debug switches (bit flags tested with '&') ----
	public static final int DEBUG_LOGCAT_OUTPUT = 0x1;
	public static final int DEBUG_PARK_ALL_OVER = 0x2;
	public static int mDebugMode = 0;

	// ---- internal-layer log and feature flags (bit flags tested with '&') ----
	public static int debugMask = 0x1;
	public static int debugLogFlag = 0x2;
	public static int clusterLogFlag = 0x4;
	public static int debugFlag2 = 0x8;
	public static int debugFlags = 0;
	public static int logFlags = 0;
	/** Features on unless the settings turn them off; debugFlag2 gates reading geofence files. */
	public static int enabledFeatures = 0xFFFF;

	/** The app that hosts the service; files and resources of the host are read through it. */
	public static boolean isHostApp = true;
	public static String hostPackageName;
	/** The package that holds the speed-camera resources, and whether it is another app. */
	public static String ACTIVITY_PACKAGE;
	public static boolean EXTERNAL_PACKAGE = false;

	/** Count and text of the last exception that the server clients swallowed. */
	public static int mExceptions = 0;
	public static String mExceptionStr = "";

	/** The running service (set in onCreate); older code reads it under three names. */
	public static Context myContext;
	public static Context context;
	public static Context appContext;
	private static MobilityService instance;

	/** Details passed with problem reports (NavigateActivity's ReportSender). */
	public static String reportConfig = "";

	// ---- nested state holders, read and written by the $N classes and the receivers ----

	/** Battery, Wi-Fi and location-listener state. */
	public static final class State {
		// battery (BatteryReceiver)
		public int batteryStatus = 4;
		public boolean charging;
		public float lastLevel = 101.0f;
		public long lastLevelTime;
		public long lastUpdateTime;
		public float drainStartLevel = 101.0f;
		public long drainStartTime;
		public float windowStartLevel = 101.0f;
		public long windowStartTime;
		public float averageDrainRate = -1.0f;
		public float minDrainRate = -1.0f;
		public float maxWindowDrainRate = -1.0f;
		public long statusChangeTime;
		/** The algorithm mode: MainAlgorithm's state after each run (1 driving); wake-up requests set it in between. */
		public int mode = 1;
		public boolean resetLevelTracking = true;
		// Wi-Fi (NetworkStateReceiver)
		public boolean wifiConnected;
		public long wifiConnectedTime;
		public boolean wifiDetailsKnown;
		public String wifiName = "";
		// fixes routed by provider (MobilityLocationListener)
		public LocationListener primaryLocationListener;
		public LocationListener secondaryLocationListener;
		// Bluetooth headset and screen
		public boolean headsetConnected;
		public boolean screenOn = true;
		public boolean chargerConnected;
	}

	/** What is reported to the server. */
	public static final class ReportState {
		public boolean wifiConnected;
	}

	/** GPS provider and fix counters. */
	public static final class Stats {
		public boolean extraFlag;
		public boolean gpsActive;
		public long gpsState;
		public long lastFixMillis;
		public int retryCount;
		public int fixCount;
		public int locationCount;
		public double lastLatitude;
		public double lastLongitude;
		/** Total time spent in callbacks and how many were timed. */
		public long processingNanos;
		public int processingCount;
	}

	/** The latest GPS fix and satellite view. */
	public static final class TrackingState {
		public double latitude;
		public double longitude;
		public double altitude;
		public float speed;
		public float bearing;
		public float accuracy;
		public long fixTimeMillis;
		public Location lastLocation;
		public Location rawLocation;
		public int satelliteCount;
		public boolean hasSatelliteData;
		public String satelliteSummary = "";
	}

	public static State state = new State();
	public static ReportState reportState = new ReportState();
	public static Stats stats = new Stats();
	public static TrackingState trackingState = new TrackingState();
	/** Signal-to-noise ratio of each satellite seen, by PRN. */
	public static Map<Integer, Float> snrByPrn = new ConcurrentHashMap<Integer, Float>();

	// ---- state set by the parts the service runs ----
	private static boolean halfRunning;
	private static String halfScenario = "";
	private static boolean trackingLocation;
	private static String trackingSource = "";
	private static boolean requestPending;
	private static String algorithmStatus = "";
	private static boolean drivingDuringWifi;
	private static final ArrayList<Location> maybeParkBuffer = new ArrayList<Location>();
	/** How many fixes the maybe-park buffer keeps. */
	private static final int MAYBE_PARK_BUFFER_SIZE = 30;

	// ---- instance parts ----
	public BluetoothHeadset headset;
	public LocationManager locationManager;
	public UserStateManager userStateManager;
	/** The last battery status text that BatteryReceiver logged. */
	public String statusText = "";
	WifiManager wifiManager;
	Handler handler;
	/** Routes the listeners below to the platform managers. */
	TaskExecutor taskExecutor;
	MobilityService$6 passiveListener;
	MobilityService$9 accelerometerListener;
	MobilityService$15 gpsStatusListener;
	MobilityService$21 headsetListener;
	/** Motion wake-ups from the accelerometer samples ($9). */
	ShakeDetector shakeDetector;
	/** The runtime receivers, unregistered in onDestroy. */
	final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();

	// ---- state codes sent through notifyState ----
	static final int STATE_GPS_PROVIDER = 5;
	static final int STATE_GPS_FIX = 7;
	static final int STATE_LAST_LOCATION = 8;
	private static final int MSG_MAIN_LOOP = 100;
	private static final int MSG_TICK = 101;

	/** Alarm ids that AlarmReceiver forwards (AlarmScheduler, LocationTracker2). */
	static final int ALARM_TICK = 1234567;
	static final int ALARM_LOCATION = 1234568;
	/** Seconds between the repeating ticks; AlarmReceiver re-arms with the same period. */
	static final int TICK_PERIOD_SECONDS = 60;
	/** How often the network provider is asked for fixes, in ms. */
	static final long NETWORK_INTERVAL_MILLIS = 30000L;
	/** Label of the location bursts the service starts itself. */
	static final String SENSING_SOURCE = "sensing";

	private static final String PREFS_NAME = "MobilityService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		myContext = this;
		context = this;
		appContext = getApplicationContext();
		hostPackageName = getPackageName();
		ACTIVITY_PACKAGE = getPackageName();
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onServiceMessage(msg.what, msg.arg1);
			}
		};
		loadStateData();
		startLogger();
		startReportsAndAlerts();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		stats.gpsActive = getGpsProviderExistAndEnabled();
		state.charging = isCharging();

		registerReceivers();

		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			headsetListener = new MobilityService$21(this);
			adapter.getProfileProxy(this, headsetListener, BluetoothProfile.HEADSET);
		}

		shakeDetector = new ShakeDetector();
		shakeDetector.reset();
		taskExecutor = new TaskExecutor(this);
		LocationTracker2.getInstance().executor = taskExecutor;
		startListeners();
		startMainAlgorithm();

		// The user-state subscribers read the service through $19.
		userStateManager = new UserStateManager(this, new MobilityService$19(this));
		startUserState();
		startHistoryAndSensing();

		AlarmManager alarmManager = getSystemService(AlarmManager.class);
		AlarmScheduler.scheduleAlarm(this, TICK_PERIOD_SECONDS, alarmManager);
		AlarmScheduler.scheduleRepeatingAlarm(this, TICK_PERIOD_SECONDS, alarmManager);
		Logger.getInstance().log(EventTypes.EventType.INFO, "service created");
	}

	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		receivers.add(receiver);
	}

	/** The receivers whose actions are hidden are registered for the actions their onReceive compares with. */
	void registerReceivers() {
		register(new MobilityService$2(this), MobilityService$2.intentFilter());
		register(new MobilityService$4(this), new IntentFilter(Intent.ACTION_TIME_TICK));
		register(new MobilityService$5(this), new IntentFilter(MobilityService$5.action()));
		register(new MobilityService$10(this), new IntentFilter(MobilityService$10.action()));
		IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screen.addAction(Intent.ACTION_SCREEN_OFF);
		register(new MobilityService$24(this), screen);
		register(new MobilityService$25(this), new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
		register(new BatteryReceiver(this), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		register(new NetworkStateReceiver(this), new IntentFilter(NetworkStateReceiver.action()));
		register(new WifiScanReceiver(this), new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	/** GPS fixes to $13, network fixes to $11, other apps' fixes to $6, satellites to $15, accelerometer to $9. */
	void startListeners() {
		state.primaryLocationListener = new MobilityService$13(this);
		state.secondaryLocationListener = new MobilityService$11(this);
		passiveListener = new MobilityService$6(this);
		gpsStatusListener = new MobilityService$15(this);
		accelerometerListener = new MobilityService$9(this);
		requestLocationUpdates();
		taskExecutor.submit(new FutureTask<Boolean>(new ProviderAddTask(taskExecutor, passiveListener)));
		taskExecutor.submit(new FutureTask<Boolean>(new GpsStatusAddTask(taskExecutor, gpsStatusListener)));
		taskExecutor.submit(new FutureTask<Boolean>(new AccelerometerAddTask(taskExecutor, accelerometerListener)));
	}

	void stopListeners() {
		stopLocationUpdates();
		taskExecutor.submit(new FutureTask<Boolean>(new ProviderRemoveTask(taskExecutor, passiveListener)));
		taskExecutor.submit(new FutureTask<Boolean>(new GpsStatusRemoveTask(taskExecutor, gpsStatusListener)));
		taskExecutor.submit(new FutureTask<Boolean>(new AccelerometerRemoveTask(taskExecutor, accelerometerListener)));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentActions action = ServiceLauncher.actionOf(intent);
		Logger.getInstance().log(EventTypes.EventType.INFO, "start", action);
		if (intent != null) {
			onUserStateRequest(intent);
		}
		if (action == IntentActions.ACTION) {
			onAlarm(intent);
		} else if (action == IntentActions.START) {
			onLocationFound();
		} else if (action == null && mainAlgorithm != null) {
			// HALFLocationProvider's listener path starts the service with its result.
			runMainAlgorithm(0, 0);
		}
		return START_STICKY;
	}

	/** An alarm forwarded by AlarmReceiver, told apart by its id, or the timer's tick (no id). */
	void onAlarm(Intent intent) {
		String id = intent.getStringExtra(AlarmReceiver.idKey());
		int alarmId = id == null ? ALARM_TICK : Integer.parseInt(id);
		if (alarmId == ALARM_LOCATION) {
			LocationTracker2 tracker = LocationTracker2.getInstance();
			if (tracker.isRunning()) {
				tracker.restartUpdates();
			}
			// MainAlgorithm's location bursts (HALFLocationProvider) share this alarm id; its alarm
			// path reports a found location through the return value.
			HALFLocationProvider half = HALFLocationProvider.getInstance();
			if (half.isProviderRunning() && half.onGetLocationAlarm() && mainAlgorithm != null) {
				runMainAlgorithm(0, 0);
			}
		} else if (alarmId == ALARM_TICK) {
			handler.sendMessage(handler.obtainMessage(MSG_TICK));
		} else {
			Logger.getInstance().log(EventTypes.EventType.INFO, "alarm", alarmId, intent.getStringExtra(AlarmReceiver.descriptionKey()));
		}
	}

	/** LocationTracker2 ended a burst with a fix (found, or forced after retries). */
	void onLocationFound() {
		LocationTracker2 tracker = LocationTracker2.getInstance();
		Location fix = tracker.getAcceptedFix();
		tracker.stop();
		requestPending = false;
		if (fix != null) {
			trackingState.lastLocation = fix;
			notifyState(STATE_LAST_LOCATION);
		}
	}

	@Override
	public void onDestroy() {
		forceSaveStateData();
		stopUserState();
		for (BroadcastReceiver receiver : receivers) {
			unregisterReceiver(receiver);
		}
		receivers.clear();
		if (tripCollector != null) {
			tripCollector.stop();
			// Its schedule's watch (the activity counter) goes too, or activity updates stay requested.
			taskExecutor.submit(new FutureTask<Boolean>(new StateRemoveTask(taskExecutor, tripCollector.stateListener)));
		}
		if (taskExecutor != null) {
			stopListeners();
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && headset != null) {
			adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
		}
		LocationTracker2.getInstance().stop();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Runs on the main thread for each code sent through notifyState/onStateChanged/setMode. */
	void onServiceMessage(int code, int arg) {
		switch (code) {
		case STATE_GPS_PROVIDER:
			if (!stats.gpsActive) {
				stopGpsUpdates();
			}
			break;
		case STATE_GPS_FIX:
			stats.lastFixMillis = System.currentTimeMillis();
			requestPending = false;
			if (trackingState.rawLocation != null) {
				synchronized (maybeParkBuffer) {
					maybeParkBuffer.add(trackingState.rawLocation);
					while (maybeParkBuffer.size() > MAYBE_PARK_BUFFER_SIZE) {
						maybeParkBuffer.remove(0);
					}
				}
			}
			runMainAlgorithm(1, 0);
			onAlertFix(trackingState.rawLocation, true);
			onUserStateFix(trackingState.rawLocation, POI_SOURCE_GPS);
			onTripFix(trackingState.rawLocation);
			break;
		case STATE_LAST_LOCATION:
			onAlertFix(trackingState.lastLocation, false);
			onUserStateFix(trackingState.lastLocation, POI_SOURCE_NETWORK);
			onTripFix(trackingState.lastLocation);
			break;
		case MSG_MAIN_LOOP:
			Logger.getInstance().log(EventTypes.EventType.INFO, "main loop", arg);
			runMainAlgorithm(0, arg == WAKE_WALKING ? 1 : 0);
			requestLocationUpdates();
			break;
		case MSG_TICK:
			runMainAlgorithm(0, 0);
			// Outside mode 1 a tick asks for a fix unless one is on its way.
			if (state.mode != 1 && !requestPending) {
				startSensing();
			}
			Logger.getInstance().log(EventTypes.EventType.INFO, "tick", state.mode, state.batteryStatus, stats.gpsActive, stats.fixCount);
			onHistoryTick();
			break;
		default:
			break;
		}
		Logger.getInstance().log(EventTypes.EventType.DEBUG, "state", code);
	}

	// ---- history, uploads and sleep sensing ----

	/** User-state history (EventStore) in the service's database, rotated daily into its pending table. */
	public MobilityController mobilityController;
	/** The installed apps, scanned on each tick and uploaded compressed. */
	PackageTracker packageTracker;
	/** Asleep or awake from the time since the last motion (ShakeDetector) and the hour; run on each tick. */
	LocationUpdateScheduler sleepScheduler;

	/** Creates the history, the package tracker and the sleep scheduler (onCreate). */
	void startHistoryAndSensing() {
		mobilityController = new MobilityController(this, new MobilityController.Listener() {
			@Override
			public void onUpdated() {
				uploadPendingHistory();
			}

			@Override
			public void onCleared() {
			}
		});
		packageTracker = new PackageTracker(this);
		packageTracker.listeners.add(new EventCallback() {
			@Override
			public void onEvent(Object event) {
				postCompressed(event.toString());
			}
		});
		sleepScheduler = new LocationUpdateScheduler(new EmptyHolder(), shakeDetector, new SleepCallback());
		sleepScheduler.state.timestamp = System.currentTimeMillis();
		sleepScheduler.lastFixTime = sleepScheduler.state.timestamp;
		sleepScheduler.active = true;
		TripStats trip = new TripStats();
		trip.startTime = System.currentTimeMillis();
		tripCollector = new MobilityController2(this, taskExecutor, trip);
	}

	/** Trips: MobilityController2 collects the fixes of each trip from the activity samples, and LocationStore's file keeps each finished one. */
	public MobilityController2 tripCollector;

	void onTripFix(Location fix) {
		if (fix != null && tripCollector != null) {
			tripCollector.onLocation(fix.getLatitude(), fix.getLongitude(), fix.getAltitude(), fix.getTime());
		}
	}

	/** The main tick: scans the installed apps (the upload follows) and updates the sleep state. */
	void onHistoryTick() {
		packageTracker.scanPackages();
		sleepScheduler.update();
	}

	/**
	 * A user state was entered or left (UserStateManager): the last fix, the cell and network it was
	 * seen on and the states now entered are stored; the first store of a new day rotates the day before.
	 */
	public void recordUserStates(float confidence) {
		Location fix = new MobilityService$19(this).getLastLocation();
		if (fix == null) {
			return;
		}
		ArrayList<StoredRecord> records = new ArrayList<StoredRecord>();
		records.add(new StoredRecord(fix, NetworkInfoReader.readNetworkInfo(this, true), confidence,
				userStateManager.stateRepository.getEnteredActivities(), userStateManager.stateRepository.getEnteredLocations()));
		mobilityController.notifyIfChanged(records);
	}

	/** After a rotation: the rows moved to the pending table are uploaded. */
	void uploadPendingHistory() {
		ArrayList rows = mobilityController.sessionTracker.loadRecent(EventStore.batchSize, mobilityController.dispatcher);
		if (rows == null) {
			return;
		}
		org.json.JSONArray json = new org.json.JSONArray();
		for (Object row : rows) {
			try {
				json.put(new org.json.JSONObject((String) row));
			} catch (org.json.JSONException e) {
				Logger.getInstance().log(EventTypes.EventType.ERROR, e);
			}
		}
		postCompressed(json.toString());
	}

	/** Posts the text compressed to the upload address (HttpClientHelper.baseUrl), off the main thread. */
	void postCompressed(final String json) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClientHelper.postCompressed(MobilityService.this, HttpClientHelper.baseUrl, json, "", null);
			}
		}).start();
	}

	/**
	 * What the sleep scheduler asks of the service: whether the user is using the phone (screen on)
	 * and whether it charges; its awake (setConfidence) and asleep (setThreshold) confidences go to
	 * the user state as AWAKE and SLEEPING events.
	 */
	final class SleepCallback implements MobilityServiceCallback {
		@Override
		public void setConfidence(float confidence) {
			userStateManager.dispatch(ActivityType.AWAKE, confidence);
		}

		@Override
		public void setThreshold(float confidence) {
			userStateManager.dispatch(ActivityType.SLEEPING, confidence);
		}

		@Override
		public boolean isReady() {
			return state.screenOn;
		}

		@Override
		public boolean isEnabled() {
			return state.charging;
		}
	}

	// ---- location updates ----

	/** GPS fixes go to $13, network fixes to $11, through the TaskExecutor's caches. */
	void requestLocationUpdates() {
		if (isGpsAllowed()) {
			taskExecutor.requestGpsLocationsUpdates(state.primaryLocationListener);
		}
		if (isNetworkAllowed()) {
			taskExecutor.requestNetworkLocationsUpdates(state.secondaryLocationListener, NETWORK_INTERVAL_MILLIS, 0.0f);
		}
	}

	void stopGpsUpdates() {
		taskExecutor.removeLocationsUpdates(state.primaryLocationListener);
	}

	void stopLocationUpdates() {
		stopGpsUpdates();
		taskExecutor.removeNetworkLocationsUpdates(state.secondaryLocationListener);
	}

	// ---- server addresses, crash and permission reports, alerts ----

	/**
	 * The alert parts. Clients call them directly (no intent of the code routes to them):
	 * proximityAlerts.addAlert/removeAlert/clearAlerts, stationFences.addGeofence/removeGeofence/clearGeofences.
	 */
	public SpeedCameraAlert speedCameraAlert;
	public GeofenceManager2 proximityAlerts;
	public GeofenceManager stationFences;

	/**
	 * The server addresses are settings of the service. Each key present replaces the address that
	 * the code holds; an absent key keeps it. Full addresses: the wrapping setters are bypassed.
	 */
	static void applyServerSettings() {
		SharedPreferences p = prefs();
		String v;
		if ((v = p.getString("server_base_url", null)) != null) HttpClientHelper.setBaseUrl(v);
		if ((v = p.getString("server_url", null)) != null) HttpClientHelper.serverUrl = v;
		if ((v = p.getString("poi_server_url", null)) != null) HttpClientHelper.poiUrl = v;
		if ((v = p.getString("parking_server_addr", null)) != null) ServerClient.setPARKING_SERVER_ADDR(v);
		if ((v = p.getString("test_server_addr", null)) != null) ServerClient.TEST_SERVER_ADDR = v;
		if ((v = p.getString("keep_alive_addr", null)) != null) ServerClient.setKEEP_ALIVE_ADDR(v);
		if ((v = p.getString("parking_lots_server", null)) != null) ServerClient.PARKING_LOTS_SERVER = v;
		if ((v = p.getString("hyperlocal_server_addr", null)) != null) ServerClient.HYPERLOCAL_SERVER_ADDR = v;
		if ((v = p.getString("traffic_server_addr", null)) != null) ServerClient.setTRAFFIC_SERVER_ADDR(v);
		if ((v = p.getString("yours_server_addr", null)) != null) ServerClient.YOURS_SERVER_ADDR = v;
		if ((v = p.getString("wifi_stationary_addr", null)) != null) ServerClient.setWIFI_STATIONARY_ADDR(v);
		if ((v = p.getString("location_history_server_addr", null)) != null) ServerClient.setLOCATION_HISTORY_SERVER_ADDR(v);
		if ((v = p.getString("calendar_location_server_addr", null)) != null) ServerClient.setCALENDAR_LOCATION_SERVER_ADDR(v);
		if ((v = p.getString("accelerometer_labeling_server_addr", null)) != null) ServerClient.setACCELEROMETER_LABELING_SERVER_ADDR(v);
		if ((v = p.getString("wifi_history_server_addr", null)) != null) ServerClient.setWIFI_HISTORY_SERVER_ADDR(v);
		if ((v = p.getString("user_apps_data_server_addr", null)) != null) ServerClient.setUSERAPPSDATA_LABELING_SERVER_ADDR(v);
		if ((v = p.getString("hp_fence_server_addr", null)) != null) HpFenceUtil.SERVER_ADDR = v;
	}

	/**
	 * At start, before anything posts: the addresses, the crash reporter (it posts a trace kept by
	 * the last crash to HttpClientHelper.serverUrl, naming that endpoint), the permissions report,
	 * and the alert parts.
	 */
	void startReportsAndAlerts() {
		applyServerSettings();
		CrashReporter.getInstance(this, HttpClientHelper.serverUrl);
		PermissionChecker.checkPermissions(this);
		speedCameraAlert = new SpeedCameraAlert(this, "speed_cameras");
		proximityAlerts = new GeofenceManager2(this);
		stationFences = new GeofenceManager(this);
	}

	/** Each fix goes to the proximity alerts; GPS fixes also to the speed cameras (which alert only above a camera's limit). */
	void onAlertFix(Location fix, boolean gpsFix) {
		if (fix == null || proximityAlerts == null) {
			return;
		}
		boolean gps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
		// Its enter/exit arguments only set a flag that nothing reads.
		proximityAlerts.onLocationChanged(gps ? 1 : 0, false, false, fix);
		if (gpsFix) {
			speedCameraAlert.onLocationUpdate(this, fix.getLongitude(), fix.getLatitude(), (int) fix.getSpeed(), (int) fix.getBearing(), false);
		}
	}

	// ---- parking detection (MainAlgorithm) ----

	/** The parking state machine; created in onCreate (after myContext), run on each tick, wake-up and GPS fix. */
	MainAlgorithm mainAlgorithm;
	/** Whether GPS was turned on because MainAlgorithm asked for it (getGpsControlCommand). */
	boolean algorithmGpsOn;
	/** startMainLoop reason of the accelerometer's walking wake-up (ShakeDetector/MobilityEstimation): a stop. */
	static final int WAKE_WALKING = 15;

	/** The barometer: a reading is asked for at the start and after each run, and the next run is given its altitude. */
	AltitudeSensor altitudeSensor;

	void startMainAlgorithm() {
		mainAlgorithm = new MainAlgorithm();
		mainAlgorithm.init();
		altitudeSensor = new AltitudeSensor(this, taskExecutor);
		requestAltitude();
	}

	/** AltitudeSampler registers the barometer for one reading; AltitudeReporter removes it when the reading comes. */
	void requestAltitude() {
		taskExecutor.submit(new FutureTask<Boolean>(new AltitudeSampler(taskExecutor, altitudeSensor)));
	}

	/**
	 * One run of the parking algorithm with the values the service keeps: gpsFix is 1 when a new GPS
	 * fix came with this run, stopEvent 1 on the walking wake-up. Values the service does not keep
	 * are passed as 0/false/"". GPS is turned on while the algorithm asks for it, and off when its
	 * window closes.
	 */
	void runMainAlgorithm(int gpsFix, int stopEvent) {
		if (mainAlgorithm == null) {
			return;
		}
		TrackingState t = trackingState;
		// The latest fix of any provider: GPS ($13) or network/passive ($11, $6).
		Location current = t.rawLocation;
		if (t.lastLocation != null && (current == null || t.lastLocation.getTime() > current.getTime())) {
			current = t.lastLocation;
		}
		// Driving and walking: the most probable activity of the latest activity-recognition result.
		int[] activity = activityConfidences;
		int top = 0;
		for (int i = 1; i < activity.length; i++) {
			if (activity[i] > activity[top]) {
				top = i;
			}
		}
		boolean inVehicle = activity[top] > 0 && top == ACTIVITY_IN_VEHICLE;
		boolean onFoot = activity[top] > 0 && (top == ACTIVITY_ON_FOOT || top == ACTIVITY_WALKING);
		mainAlgorithm.setWifiState(state.wifiConnected);
		mainAlgorithm.run(inVehicle, state.screenOn, onFoot, state.charging, inVehicle ? 1 : 0,
				stopEvent, activity[ACTIVITY_ON_FOOT], 0, t.latitude, t.longitude, t.altitude,
				t.speed, gpsFix, 0, t.accuracy, false, stats.gpsActive ? 1 : 0,
				current, false, 0, 0, 0,
				false, 0, false, 0L,
				AltitudeSensor.getAltitude(), 0.0, 0, 0, "",
				0, 0, getHALFScenario(), 0, 0);
		requestAltitude();
		setDrivingDuringWifiConnection(mainAlgorithm.getState() == 1);
		setStatus(mainAlgorithm.getStatus());
		// The mode that ShakeDetector and MobilityEstimation gate their wake-ups on is the algorithm's state.
		state.mode = mainAlgorithm.getState();
		if (mainAlgorithm.getGpsControlCommand() == 1) {
			if (!algorithmGpsOn) {
				algorithmGpsOn = true;
				requestLocationUpdates();
			}
		} else if (algorithmGpsOn) {
			algorithmGpsOn = false;
			stopGpsUpdates();
		}
	}

	// ---- user state: activities, POIs, home and office ----

	/** Activity-recognition types (the DetectedActivity codes of a result) that start user-state events. */
	static final int ACTIVITY_IN_VEHICLE = 0;
	static final int ACTIVITY_ON_BICYCLE = 1;
	static final int ACTIVITY_ON_FOOT = 2;
	static final int ACTIVITY_STILL = 3;
	static final int ACTIVITY_WALKING = 7;
	static final int ACTIVITY_RUNNING = 8;
	/** The update interval asked of activity recognition: ActivityRecognitionClient's own default. */
	static final long ACTIVITY_INTERVAL_MILLIS = 600000L;
	/** The confidences (0-100) of the latest activity-recognition result, by type; $19 reads them. */
	static volatile int[] activityConfidences = new int[9];
	/** PoiLocationDispatcher's source codes: 1 to 3 select its primary POI provider, others its secondary. */
	static final int POI_SOURCE_GPS = 1;
	static final int POI_SOURCE_NETWORK = 0;

	/** POIs around the fixes, reported to the user state through $18. */
	public PoiLocationDispatcher poiDispatcher;
	/** Home and office from Wi-Fi scans and fixes. */
	public LocationReporter locationReporter;
	/** Activity-recognition results (through TaskExecutor's activity cache and ActivityRecognitionTracker). */
	final ActivitySink activityListener = (timestamp, confidences) -> onActivityResult(confidences);

	/**
	 * Starts the user-state part (onCreate). The thresholds in use are the stored config, which
	 * UserStateThresholds reads when the manager is built; a client's config replaces them
	 * (onUserStateRequest). Broadcasts the current states, asks for activity recognition, loads the
	 * cached POIs and creates the home/office reporter.
	 */
	void startUserState() {
		userStateManager.start();
		taskExecutor.submit(new FutureTask<Boolean>(new ActivityAddTask(taskExecutor, activityListener, ACTIVITY_INTERVAL_MILLIS)));
		poiDispatcher = new PoiLocationDispatcher(this, HttpClientHelper.sessionKey, new MobilityService$18(this));
		poiDispatcher.locationSource.loadCaches();
		locationReporter = new LocationReporter(this, userStateManager, new PlaceDumpToggle());
	}

	void stopUserState() {
		if (taskExecutor != null) {
			taskExecutor.submit(new FutureTask<Boolean>(new ActivityRemoveTask(taskExecutor, activityListener)));
		}
		if (poiDispatcher != null) {
			poiDispatcher.locationSource.cancelPending();
		}
	}

	/**
	 * One activity-recognition result: the most probable activity goes to the user state as its
	 * event (STILL with its confidence, 0 to 1; RUNNING as ACTIVITY_STATE, which the running
	 * subscriber scores from the confidence kept here). Unknown and tilting start no event.
	 */
	void onActivityResult(int[] confidences) {
		activityConfidences = confidences;
		int top = 0;
		for (int i = 1; i < confidences.length; i++) {
			if (confidences[i] > confidences[top]) {
				top = i;
			}
		}
		if (confidences[top] == 0) {
			return;
		}
		switch (top) {
		case ACTIVITY_IN_VEHICLE:
			userStateManager.dispatch(ActivityType.IN_VEHICLE);
			break;
		case ACTIVITY_ON_BICYCLE:
			userStateManager.dispatch(ActivityType.CYCLING);
			break;
		case ACTIVITY_ON_FOOT:
			userStateManager.dispatch(ActivityType.ON_FOOT);
			break;
		case ACTIVITY_STILL:
			userStateManager.dispatch(ActivityType.STILL, confidences[top] / 100.0f);
			break;
		case ACTIVITY_WALKING:
			userStateManager.dispatch(ActivityType.WALKING);
			break;
		case ACTIVITY_RUNNING:
			userStateManager.dispatch(ActivityType.ACTIVITY_STATE);
			break;
		default:
			break;
		}
	}

	/** A fix for the POIs (GPS fixes to the primary provider, network fixes to the secondary) and home/office. */
	void onUserStateFix(Location fix, int poiSource) {
		if (fix == null || locationReporter == null) {
			return;
		}
		poiDispatcher.onLocation(fix, poiSource);
		locationReporter.checkLocation(fix);
		locationReporter.reportLocation(fix);
	}

	/** The results of a Wi-Fi scan: the access points seen (BSSIDs) place home and office. */
	void onWifiScan(List<ScanResult> results) {
		if (locationReporter == null) {
			return;
		}
		ArrayList<String> stations = new ArrayList<String>();
		for (ScanResult result : results) {
			stations.add(result.BSSID);
		}
		locationReporter.updatePlaces(new MobilityService$19(this).getLastLocation(), stations);
	}

	/**
	 * A client's user-state request (the extras of a start intent), told by the type of its extra: an activity or location
	 * type asks for the broadcast of that state, a config replaces the thresholds (and is stored).
	 */
	void onUserStateRequest(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || userStateManager == null) {
			return;
		}
		for (String key : extras.keySet()) {
			Object value = extras.get(key);
			if (value instanceof UserStateActivityType) {
				userStateManager.requestActivityState((UserStateActivityType) value);
			} else if (value instanceof UserStateLocationType) {
				userStateManager.requestLocationState((UserStateLocationType) value);
			} else if (value instanceof UserStateConfig) {
				userStateManager.applyConfig((UserStateConfig) value);
			}
		}
	}

	/** LocationReporter's switch for its scan-dump log line: on with the debug log; the reporter turns it off. */
	static final class PlaceDumpToggle implements LocationReporter.Toggle {
		private boolean enabled = isDebugLogEnabled();

		@Override
		public boolean isEnabled() {
			return enabled;
		}

		@Override
		public void disable() {
			enabled = false;
		}
	}

	/** Wi-Fi scan results (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION) to onWifiScan. */
	static final class WifiScanReceiver extends BroadcastReceiver {
		private final MobilityService service;

		WifiScanReceiver(MobilityService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			WifiManager manager = context.getApplicationContext().getSystemService(WifiManager.class);
			List<ScanResult> results = manager == null ? null : manager.getScanResults();
			if (results != null) {
				service.onWifiScan(results);
			}
		}
	}

	// ---- static bridges used by the $N classes and the receivers ----

	/** Hands a state code to the running service's main thread. */
	public static void notifyState(int code) {
		MobilityService s = instance;
		if (s != null && s.handler != null) {
			s.handler.sendMessage(s.handler.obtainMessage(code));
		}
	}

	/** Same as notifyState; NetworkStateReceiver's name for it. */
	public static void onStateChanged(int code) {
		notifyState(code);
	}

	/** Adds the time since startNanos (System.nanoTime) to the callback processing total. */
	public static void recordTiming(long startNanos) {
		synchronized (stats) {
			stats.processingNanos += System.nanoTime() - startNanos;
			stats.processingCount++;
		}
	}

	public static void logElapsed(long startNanos) {
		recordTiming(startNanos);
	}

	public static void reportProcessingTime(long startNanos) {
		recordTiming(startNanos);
	}

	/** The timer receiver ($4): ticks the service through its launcher. */
	public static void handleTimer(MobilityService service) {
		ServiceLauncher.start(service, IntentActions.ACTION);
	}

	/** Screen on/off ($24). */
	public static void handleIntentA(MobilityService service, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			state.screenOn = true;
		} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			state.screenOn = false;
		}
	}

	/** Bluetooth headset connection changes ($25). */
	public static void handleIntentB(MobilityService service, Intent intent) {
		if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
			int s = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
			state.headsetConnected = s == BluetoothHeadset.STATE_CONNECTED;
			Logger.getInstance().log(EventTypes.EventType.INFO, "headset", state.headsetConnected);
		}
	}

	/** Called once the headset profile proxy ($21) is in service.headset. */
	public static void attachHeadset(MobilityService service) {
		BluetoothHeadset h = service.headset;
		if (h == null) {
			return;
		}
		try {
			java.util.List<BluetoothDevice> devices = h.getConnectedDevices();
			state.headsetConnected = devices != null && !devices.isEmpty();
		} catch (SecurityException e) {
			Logger.getInstance().log(EventTypes.EventType.ERROR, e);
		}
	}

	/** GPS came back on ($2): asks for fixes again and counts the retry. */
	public static void resumeSensors() {
		stats.retryCount++;
		MobilityService s = instance;
		if (s != null) {
			s.requestLocationUpdates();
		}
	}

	/** Keeps the Wi-Fi manager and reads the connected network's name. */
	public static void setWifiManager(MobilityService service, WifiManager manager) {
		service.wifiManager = manager;
		if (manager == null) {
			return;
		}
		WifiInfo info = manager.getConnectionInfo();
		if (info != null) {
			state.wifiName = info.getSSID() == null ? "" : info.getSSID();
			state.wifiDetailsKnown = true;
		}
	}

	/** Smoothed motion level, 0 (still) to 1, from the accelerometer samples. */
	static volatile float motionLevel;

	/** One accelerometer sample ($9), in m/s^2. */
	public static void onAccelerometerSample(float x, float y, float z) {
		double magnitude = Math.abs(Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		// One g off the resting magnitude counts as full motion.
		float sample = (float) Math.min(1.0, magnitude / SensorManager.GRAVITY_EARTH);
		motionLevel = 0.9f * motionLevel + 0.1f * sample;
		MobilityService s = instance;
		if (s != null && s.shakeDetector != null) {
			s.shakeDetector.processAcceleration(x, y, z);
		}
	}

	// ---- resources ----

	/** Resource id by package, type and name, through Resources.getIdentifier; 0 if none. */
	public static int getResourceId(String pkg, String type, String name) {
		return myContext.getResources().getIdentifier(name, type, pkg);
	}

	public static int getResourseIdByName(String pkg, String type, String name) {
		return getResourceId(pkg, type, name);
	}

	// ---- logging ----

	public static void SendLogToServer(String message) {
		Logger.getInstance().log(EventTypes.EventType.INFO, message);
	}

	public static void log(String message) {
		Logger.getInstance().log(EventTypes.EventType.INFO, message);
	}

	public static void logMessage(String message) {
		Logger.getInstance().log(EventTypes.EventType.INFO, message);
	}

	// ---- values kept across runs (SharedPreferences of the service) ----

	private static SharedPreferences prefs() {
		return myContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static long getLong(String key) {
		return prefs().getLong(key, 0L);
	}

	private static void putLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}

	public static long getLastRunMillis() {
		return getLong("lastRunMillis");
	}

	public static void setLastRunMillis(long millis) {
		putLong("lastRunMillis", millis);
	}

	public static long getLastResetTime() {
		return getLong("lastResetTime");
	}

	public static void setLastResetTime(long millis) {
		putLong("lastResetTime", millis);
	}

	public static long getLastTimeLocationsHistoryTableWasSwapped() {
		return getLong("locationsHistorySwapped");
	}

	public static void setLastTimeLocationsHistoryTableWasSwapped(long millis) {
		putLong("locationsHistorySwapped", millis);
	}

	public static long getLastTimeUserStateHistoryTableWasSwapped() {
		return getLong("userStateHistorySwapped");
	}

	public static void setLastTimeUserStateHistoryTableWasSwapped(long millis) {
		putLong("userStateHistorySwapped", millis);
	}

	public static long getLastTimeWifiHistoryTableWasSwapped() {
		return getLong("wifiHistorySwapped");
	}

	public static void setLastTimeWifiHistoryTableWasSwapped(long millis) {
		putLong("wifiHistorySwapped", millis);
	}

	public static long getNextAlarmTime() {
		return getLong("nextAlarmTime");
	}

	public static void setNextAlarmTime(long millis) {
		putLong("nextAlarmTime", millis);
	}

	public static long getHALFAlarmTime() {
		return getLong("halfAlarmTime");
	}

	public static void setHALFAlarmTime(long millis) {
		putLong("halfAlarmTime", millis);
	}

	public static void setHALFRunning(boolean running) {
		halfRunning = running;
		prefs().edit().putBoolean("halfRunning", running).apply();
	}

	public static boolean isHALFRunning() {
		return halfRunning;
	}

	public static void setHALFScenario(String scenario) {
		halfScenario = scenario;
		prefs().edit().putString("halfScenario", scenario).apply();
	}

	public static String getHALFScenario() {
		return halfScenario;
	}

	public static void setAcclelerometerSamplesCollectedToday(String samples) {
		prefs().edit().putString("accelerometerSamplesToday", samples).apply();
	}

	/** The history tables are rebuilt: their swap times start again. */
	public static void resetHistoryTables() {
		prefs().edit().remove("locationsHistorySwapped").remove("userStateHistorySwapped").remove("wifiHistorySwapped").apply();
	}

	/** The database was rebuilt: the times kept for its stores start again. */
	public static void clearData() {
		prefs().edit().remove("lastRunMillis").remove("lastResetTime").apply();
		resetHistoryTables();
	}

	/** Writes the state that must survive a restart, synchronously. */
	public static void forceSaveStateData() {
		prefs().edit().putBoolean("halfRunning", halfRunning).putString("halfScenario", halfScenario)
				.putInt("mode", state.mode).putBoolean("charging", state.charging)
				.putBoolean("wifiConnected", state.wifiConnected).putString("wifiName", state.wifiName).commit();
	}

	/** The debug log (a setting: debugFlags & debugMask): Logger writes to a file in the app's external files. */
	void startLogger() {
		if (isDebugLogEnabled()) {
			Logger logger = Logger.getInstance();
			logger.logDirectory = getExternalFilesDir(null);
			logger.logFile = new File(logger.logDirectory, PREFS_NAME + ".log");
			logger.setEnabled(true);
			// The pd parts (MainAlgorithm, HALFLocationProvider, ...) log through NotificationLogManager: every category on.
			NotificationLogManager pdLog = NotificationLogManager.getInstance();
			pdLog.init(PREFS_NAME + "-pd.log", "/" + PREFS_NAME);
			pdLog.setGeneralNotificationsState(true);
			pdLog.setAlgorithmStateChange(true);
			pdLog.setWifiStateChange(true);
			pdLog.setAccelerometerChange(true);
			pdLog.setHalfNotificationsState(true);
			pdLog.setEnabled(true);
		}
	}

	private static void loadStateData() {
		SharedPreferences p = prefs();
		halfRunning = p.getBoolean("halfRunning", false);
		halfScenario = p.getString("halfScenario", "");
		state.mode = p.getInt("mode", state.mode);
		enabledFeatures = p.getInt("enabledFeatures", enabledFeatures);
		debugFlags = p.getInt("debugFlags", debugFlags);
		logFlags = p.getInt("logFlags", logFlags);
		mDebugMode = p.getInt("debugMode", mDebugMode);
	}

	// ---- settings ----

	public static boolean isSoundEnabled() {
		return prefs().getBoolean("soundEnabled", false);
	}

	public static boolean getSoundNotificationStatus() {
		return isSoundEnabled();
	}

	public static boolean getAccelerometerLogType() {
		return prefs().getBoolean("accelerometerLog", false);
	}

	public static boolean isDebugLogEnabled() {
		return (debugFlags & debugMask) > 0;
	}

	public static boolean isPeakReportSuppressed() {
		return prefs().getBoolean("peakReportSuppressed", false);
	}

	// ---- algorithm mode and status ----

	public static int getMode() {
		return state.mode;
	}

	public static int getAlgorithmState() {
		return state.mode;
	}

	public static void setMode(int mode) {
		state.mode = mode;
		notifyState(MSG_MAIN_LOOP);
	}

	/** Starts the main loop (GPS tracking) for the given reason, which becomes the mode. */
	public static void startMainLoop(int reason) {
		state.mode = reason;
		MobilityService s = instance;
		if (s != null && s.handler != null) {
			s.handler.sendMessage(s.handler.obtainMessage(MSG_MAIN_LOOP, reason, 0));
		}
	}

	public static void requestMode(int mode) {
		startMainLoop(mode);
	}

	/** The parking algorithm's status text. */
	public static String getStatus() {
		return algorithmStatus;
	}

	static void setStatus(String status) {
		algorithmStatus = status == null ? "" : status;
	}

	/** Starts a burst of location requests (LocationTracker2). */
	public static void startSensing() {
		requestPending = true;
		LocationTracker2.getInstance().start(SENSING_SOURCE, isGpsAllowed(), isNetworkAllowed());
	}

	public static void notifyRequestPending() {
		requestPending = true;
	}

	public static boolean hasPending() {
		return requestPending;
	}

	public static void setTrackingLocation(boolean tracking) {
		trackingLocation = tracking;
	}

	public static void setTrackingSource(String source) {
		trackingSource = source;
	}

	/** A location update was asked for (BatteryReceiver, at most every 10 minutes). */
	public static void requestUpdate() {
		state.lastUpdateTime = System.currentTimeMillis();
		startSensing();
	}

	/** The charger was connected or disconnected (battery status 0/3 entered or left). */
	public void onChargingChanged(boolean connected) {
		state.chargerConnected = connected;
		Logger.getInstance().log(EventTypes.EventType.INFO, "charger", connected);
	}

	// ---- battery ----

	/** Reads the sticky battery broadcast: plugged in to any power source. */
	public static boolean isCharging() {
		Intent battery = myContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	public static boolean isConnectedToCharger() {
		return state.batteryStatus == 0 || state.batteryStatus == 3 || state.charging;
	}

	/** Battery at or below 15 percent and not charging. */
	public static boolean isBatteryLow() {
		return !state.charging && state.lastLevel <= 15.0f;
	}

	// ---- connectivity ----

	public static boolean isWifiConnceted() {
		return state.wifiConnected;
	}

	public static boolean getInternetConnectionStatus() {
		ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Wi-Fi through a phone's hotspot: a Wi-Fi link that the platform reports as metered. */
	public static boolean isConnectedToPortableHotspot() {
		if (!state.wifiConnected) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null && cm.isActiveNetworkMetered();
	}

	/** Driving was detected while Wi-Fi stayed connected (e.g. a car's Wi-Fi). */
	public static boolean DrivingDuringWifiConnection() {
		return drivingDuringWifi;
	}

	static void setDrivingDuringWifiConnection(boolean driving) {
		drivingDuringWifi = driving && state.wifiConnected;
	}

	// ---- providers ----

	private static boolean hasPermission(String permission) {
		return myContext.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private static boolean providerExistsAndEnabled(String provider) {
		LocationManager lm = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.getAllProviders().contains(provider) && lm.isProviderEnabled(provider);
	}

	public static boolean getGpsProviderExistAndEnabled() {
		return providerExistsAndEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean getNetworkProviderExistAndEnabled() {
		return providerExistsAndEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean isGpsAllowed() {
		return hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && getGpsProviderExistAndEnabled();
	}

	public static boolean isNetworkAllowed() {
		return (hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
				|| hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)) && getNetworkProviderExistAndEnabled();
	}

	public static boolean isGpsAvailable() {
		return stats.gpsActive || getGpsProviderExistAndEnabled();
	}

	// ---- parking results ----

	/** The latest GPS fixes, oldest first (a copy). */
	public static ArrayList<Location> getMaybeParkBuffer() {
		synchronized (maybeParkBuffer) {
			return new ArrayList<Location>(maybeParkBuffer);
		}
	}

	/** Broadcast action names of the service's results, under the app's package. */
	static String action(String name) {
		return myContext.getPackageName() + "." + name;
	}

	public static void sendUpdateLocationIntent(Location location) {
		Intent intent = new Intent(action("UPDATE_LOCATION"));
		intent.putExtra("location", location);
		myContext.sendBroadcast(intent);
	}

	public static void sendDestinationLockedIntent(Location garage, Location destination) {
		Intent intent = new Intent(action("DESTINATION_LOCKED"));
		intent.putExtra("garage", garage);
		intent.putExtra("destination", destination);
		myContext.sendBroadcast(intent);
	}

	/** Plays a short alarm tone; the argument selects the tone (ToneGenerator.TONE_*). */
	public static void playSound(int tone) {
		ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
		generator.startTone(tone, 200);
	}
}
