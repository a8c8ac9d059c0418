/*
 * Obtains the Android sensor and location managers and builds eight ResultCache instances from one
 * shared ServiceComponents. A caller changes cache membership by wrapping an add or remove
 * Callable in a FutureTask and passing it to submit, which hands it to
 * PermissionUtil.runOnMainThread and waits for its value. The tasks reach the caches through this
 * executor's package-private fields, and the boolean that comes back is the cache's put or remove
 * result, or false when the task fails. The request and remove methods are thin wrappers of this
 * kind, and StartTask and StopTask are two more such tasks for the activity cache.
 */
package fenronor.mobility.internal;

import fenronor.pd.internal.PermissionUtil;
import fenronor.pd.service.MobilityService;

import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class TaskExecutor {
    private static final byte[] encodedBytes = {6, 91, -107, -50, -16, 7, 3, -6, 1, 25, 6, 1, -9, -3, -70, 82, -7, -81, 63, 0, 15, -13, 11, -23, 17, -17, -71, 81, -16, 7, 3, -6, 1, 1, -14, -4, 17, -13, 4, -3};
    /**
     * cursorB's parity picks between decodeString paths that write the same bytes, and cursorA
     * only feeds one constructor argument; this class never writes either.
     */
    private static int cursorB = 1;
    private static int cursorA = 116;
    private SensorManager sensorManager;
    private LocationManager locationManager;
    /**
     * The same registry object is also handed to ServiceComponents.
     */
    public ProviderRegistry providerRegistry;
    private ServiceComponents components;
    /**
     * Package-private and assigned once in the constructor; the add and remove task classes read
     * these fields when their call runs, so tasks must not run before construction ends.
     */
    ResultCache<LocationListener> locationCache;
    ResultCache<LocationListener> forwarderCache;
    ResultCache<GpsStatus.Listener> gpsStatusCache;
    ResultCache<SensorEventListener> accelerometerCache;
    ResultCache<LocationListener> providerCache;
    ResultCache<SensorEventListener> pressureCache;
    ResultCache<ActivitySink> activityCache;
    ResultCache<StateCallback> stateCache;

    public TaskExecutor(MobilityService service) {

        // Both managers are fetched before ServiceComponents is built, since it is given them; the
        // service names come from decodeString.
        this.sensorManager = (SensorManager) service.getSystemService(decodeString((byte) encodedBytes[19], (byte) encodedBytes[19], (byte) encodedBytes[19]).intern());
        this.locationManager = (LocationManager) service.getSystemService(decodeString((byte) encodedBytes[5], (byte) (encodedBytes[5] - 5), (byte) (cursorA >>> 2)).intern());
        this.providerRegistry = new ProviderRegistry();
        // ServiceComponents receives this executor while every cache field is still null.
        this.components = new ServiceComponents(service, this.locationManager, this, this.sensorManager, this.providerRegistry);
        ServiceComponents c = this.components;
        // Each cache pairs a source with a dispatcher built from the shared settings, and the
        // source is given that same dispatcher. The three LocationListener caches use
        // MeasurementRangeCalculator, the GPS status, accelerometer and pressure caches use
        // LatestWinsResolver, activity uses MinimumSelector and state uses NonEmptyResolver.
        LocationDispatcher continuousLocationSubject = new LocationDispatcher(c.settings);
        LocationSourceAdapter continuousLocationProvider = new LocationSourceAdapter(c.service, c.locationManager, continuousLocationSubject);
        this.locationCache = new ResultCache<>(continuousLocationProvider, continuousLocationSubject, new MeasurementRangeCalculator());
        ServiceComponents forwarderComponents = this.components;
        LocationForwarder continuousForwarderSubject = new LocationForwarder(forwarderComponents.settings);
        LocationProviderSource forwarderProvider = new LocationProviderSource(forwarderComponents.service, forwarderComponents.locationManager, continuousForwarderSubject);
        this.forwarderCache = new ResultCache<>(forwarderProvider, continuousForwarderSubject, new MeasurementRangeCalculator());
        ServiceComponents gpsStatusComponents = this.components;
        GpsStatusDispatcher continuousGpsStatusSubject = new GpsStatusDispatcher(gpsStatusComponents.settings);
        GpsProviderMonitor gpsStatusProvider = new GpsProviderMonitor(gpsStatusComponents.service, gpsStatusComponents.locationManager, continuousGpsStatusSubject);
        this.gpsStatusCache = new ResultCache<>(gpsStatusProvider, continuousGpsStatusSubject, new LatestWinsResolver());
        ServiceComponents accelerometerComponents = this.components;
        SensorDispatcher continuousAccelerometerSubject = new SensorDispatcher(accelerometerComponents.settings);
        // The two sensor sources get the SensorManager in place of the service and
        // LocationManager.
        AccelerometerSource accelerometerProvider = new AccelerometerSource(accelerometerComponents.sensorManager, continuousAccelerometerSubject);
        this.accelerometerCache = new ResultCache<>(accelerometerProvider, continuousAccelerometerSubject, new LatestWinsResolver());
        ServiceComponents providerComponents = this.components;
        LocationDispatcherAlt continuousProviderSubject = new LocationDispatcherAlt(providerComponents.settings);
        ProviderLocationSource continuousOsLocationProvider = new ProviderLocationSource(providerComponents.service, providerComponents.locationManager, continuousProviderSubject);
        this.providerCache = new ResultCache<>(continuousOsLocationProvider, continuousProviderSubject, new MeasurementRangeCalculator());
        ServiceComponents pressureComponents = this.components;
        AltitudeSensorListener continuousAltitudeSubject = new AltitudeSensorListener(pressureComponents.settings);
        PressureSensorSource altitudeProvider = new PressureSensorSource(pressureComponents.sensorManager, continuousAltitudeSubject);
        this.pressureCache = new ResultCache<>(altitudeProvider, continuousAltitudeSubject, new LatestWinsResolver());
        ServiceComponents activityComponents = this.components;
        ProviderHolder continuousActivitySubject = new ProviderHolder(activityComponents.settings);
        // The activity source gets the settings twice, inside its dispatcher and directly.
        ActivityRecognitionTracker activityRecognitionProvider = new ActivityRecognitionTracker(activityComponents.service, continuousActivitySubject, activityComponents.settings);
        this.activityCache = new ResultCache<>(activityRecognitionProvider, continuousActivitySubject, new MinimumSelector());
        ServiceComponents stateComponents = this.components;
        StateDispatcher continuousStateSubject = new StateDispatcher(stateComponents.settings);
        // Only the state source is given the shared scheduler.
        MobilityTracker stateTransitionMonitor = new MobilityTracker(stateComponents.service, continuousStateSubject, stateComponents.scheduler, stateComponents.settings);
        this.stateCache = new ResultCache<>(stateTransitionMonitor, continuousStateSubject, new NonEmptyResolver());
    }

    /**
     * Blocks the calling thread in get until the task has run; get rethrows an exception from the
     * task wrapped in ExecutionException.
     */
    public final boolean submit(FutureTask<Boolean> task) {
        // Final copy so the anonymous Runnable can capture it.
        final FutureTask<Boolean> futureTask = task;
        PermissionUtil.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                futureTask.run();
            }
        });
        boolean b = false;
        // Any failure here, whether an exception from the task, an interrupt or a null result
        // unboxed by booleanValue, is logged at ERROR with the exception and yields false, so
        // false can mean either a failed task or a cache that answered false.
        try {
            b = task.get().booleanValue();
        } catch (Exception e) {
            Logger.getInstance().log(EventTypes.EventType.ERROR, decodeString((byte) 45, 19, (byte) (encodedBytes[0] - 1)).intern(), e);
        }
        return b;
    }

    /**
     * GPS updates for the listener, through the location cache.
     */
    public final boolean requestGpsLocationsUpdates(LocationListener listener) {
        return submit(new FutureTask<Boolean>(new LocationAddTask(this, listener)));
    }

    /**
     * Submits a LocationRemoveTask and blocks until it has run, returning the location cache's
     * remove result or false on failure.
     */
    public final boolean removeLocationsUpdates(LocationListener listener) {
        return submit(new FutureTask<Boolean>(new LocationRemoveTask(this, listener)));
    }

    /**
     * Network updates for the listener, through the forwarder cache, with its own interval and
     * distance.
     */
    public final boolean requestNetworkLocationsUpdates(LocationListener listener, long minTime, float minDistance) {
        // minTime becomes the TimestampedScore time and minDistance its score, inside
        // ForwarderAddTask.
        return submit(new FutureTask<Boolean>(new ForwarderAddTask(this, listener, minTime, minDistance)));
    }

    /**
     * Works on the forwarder cache, the one requestNetworkLocationsUpdates adds to, not the
     * location cache.
     */
    public final boolean removeNetworkLocationsUpdates(LocationListener listener) {
        return submit(new FutureTask<Boolean>(new ForwarderRemoveTask(this, listener)));
    }

    /**
     * Subscribes the counter to activity samples, asking for updates at the given interval.
     */
    final class StartTask implements Callable<Boolean> {
        private final EventCounter counter;
        /**
         * Wrapped in a TimestampSample, the same sample type ActivityAddTask stores.
         */
        private final long intervalMillis;

        StartTask(EventCounter counter, long intervalMillis) {
            this.counter = counter;
            this.intervalMillis = intervalMillis;
        }

        @Override
        public final Boolean call() throws Exception {
            // As an inner class it reads the enclosing executor's activityCache at call time, and
            // unlike the standalone tasks it returns a typed Boolean.
            return activityCache.put(counter, new TimestampSample(intervalMillis));
        }
    }

    /**
     * Removes the counter from the activity samples.
     */
    final class StopTask implements Callable<Boolean> {
        private final EventCounter counter;

        StopTask(EventCounter counter) {
            this.counter = counter;
        }

        @Override
        public final Boolean call() throws Exception {
            return activityCache.remove(counter);
        }
    }

    // Builds a string from the encoded byte table.
    private static String decodeString(byte offset, int length, short shift) {
        byte[] encoded = encodedBytes;
        // The first byte is 115 - offset; each later byte adds the table byte at the current index
        // plus 2, starting at index 4 + shift, so a previous value of 100 and a table byte of 5
        // give 107.
        int outLength = 6 + length;
        byte[] output = new byte[outLength];
        int value = 115 - offset;
        int srcIndex = 4 + shift;
        int outIndex = 0;
        outer:
        while (true) {
            int nextOut = outIndex + 1;
            output[outIndex] = (byte) value;
            if (nextOut != outLength) {
                outIndex = nextOut;
                inner:
                while (true) {
                    byte step = encoded[srcIndex];
                    int mode = 0;
                    boolean dispatch;
                    // Both modes advance the index and apply the same step, so cursorB's parity
                    // never changes the result.
                    if ((cursorB + 43) % 2 != 0) {
                        mode = 0;
                        dispatch = false;
                    } else {
                        dispatch = true;
                    }
                    while (true) {
                        if (dispatch) {
                            mode = 1;
                            dispatch = false;
                            continue;
                        }
                        switch (mode) {
                            case 0:
                                srcIndex++;
                                value = (value + step) + 2;
                                break;
                            case 1:
                                srcIndex++;
                                value = (value + step) + 2;
                                break;
                            default:
                                dispatch = true;
                                continue;
                        }
                        int mode2 = 0;
                        boolean dispatch2;
                        // Path 3 stores the byte and continues the inner loop, path 20 restarts
                        // the outer loop, which stores it the same way; either way each step
                        // writes one byte and the method returns once all outLength bytes are
                        // written.
                        if ((cursorB + 91) % 2 != 0) {
                            mode2 = 3;
                            dispatch2 = false;
                        } else {
                            dispatch2 = true;
                        }
                        while (true) {
                            if (dispatch2) {
                                mode2 = 20;
                                dispatch2 = false;
                                continue;
                            }
                            switch (mode2) {
                                case 3:
                                    int nextOut2 = outIndex + 1;
                                    output[outIndex] = (byte) value;
                                    if (nextOut2 != outLength) {
                                        outIndex = nextOut2;
                                        continue inner;
                                    }
                                    break inner;
                                case 20:
                                    continue outer;
                                default:
                                    dispatch2 = true;
                                    continue;
                            }
                        }
                    }
                }
            }
            // String(byte[], int) with a high byte of 0 makes each char the unsigned value of its
            // byte.
            return new String(output, 0);
        }
    }
}
