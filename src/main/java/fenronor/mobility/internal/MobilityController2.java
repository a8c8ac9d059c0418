/*
 * Connects a sample listener, a data collector, a preference flag store and a file store around
 * one shared TaskExecutor. The constructor registers the activity sink by submitting an
 * ActivityAddTask, and stop() submits the matching removal task. Each result the sink receives is
 * forwarded to the collector. Location fixes passed to onLocation reach the collector only while
 * it reports that it is collecting. When the collector delivers a result, storageCallback sets
 * that status's flag in preferences and appends a summary to a file. scheduleCallback turns
 * collector events into state add and remove tasks on the executor.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

public final class MobilityController2 {
    public final StateListener stateListener;
    public final ActivitySink locationListener;
    public TaskExecutor executor;
    final PreferenceFlagStore preferences;
    final DataCollector collector;
    public final LocationStore fileStore;
    /**
     * The status flag is committed before the file write, so a failed write still leaves the flag
     * set to true. Write errors are only logged and are not rethrown.
     */
    private final DataCollector.ResultCallback storageCallback = new DataCollector.ResultCallback() {
        @Override
        public final void saveResult(ArrayList arrayList, CollectionStatus collectionStatus) {
            MobilityController2 controller = MobilityController2.this;
            controller.preferences.prefs.edit().putBoolean(collectionStatus.name(), true).commit();
            LocationStore store = controller.fileStore;
            String content = LocationStore.buildSummary(arrayList, collectionStatus, DataCollector.OutputFormat.DEFAULT);
            try {
                // Mode 32768 is Context.MODE_APPEND, so each saved result is added to the end of
                // the file instead of replacing it.
                FileOutputStream stream = store.service.openFileOutput(LocationStore.decodeString((byte) -LocationStore.encodedData[3],
                        (byte) (LocationStore.encodedData[113] - 1), (short) 155), 32768);
                OutputStreamWriter writer = new OutputStreamWriter(stream);
                writer.write(content);
                writer.close();
                stream.close();
            } catch (IOException e) {
                byte b = LocationStore.encodedData[11];
                Logger.getInstance().log(EventTypes.EventType.DEBUG,
                        LocationStore.decodeString(b, (byte) (b | 0x29), (short) 116), e.getMessage());
            }
        }
    };
    /**
     * Each callback wraps a task in a FutureTask and submits it to the executor instead of running
     * it on the caller's thread.
     */
    private final StateCallback2 scheduleCallback = new StateCallback2() {
        @Override
        public final void onEvent(int i, int i2, long j) {
            // The executor field is read on every call, so reassigning the public executor changes
            // where later events are submitted.
            TaskExecutor taskExecutor = MobilityController2.this.executor;
            StateListener stateListener = MobilityController2.this.stateListener;
            taskExecutor.submit(new FutureTask(new StateAddTask(taskExecutor, stateListener, i, i2, j)));
        }

        @Override
        public final void reset() {
            TaskExecutor taskExecutor = MobilityController2.this.executor;
            StateListener stateListener = MobilityController2.this.stateListener;
            taskExecutor.submit(new FutureTask(new StateRemoveTask(taskExecutor, stateListener)));
        }

        @Override
        public final boolean isActive() {
            // Collection counts as active only while the TOGGLE_STATE toggle is on in the
            // executor config.
            return ((ToggleState) MobilityController2.this.executor.providerRegistry.providers.get(BucketKey.TOGGLE_STATE)).enabled;
        }
    };
    /**
     * Builds LocationRecord objects from the raw values that onLocation receives.
     */
    private final FixFactory runner;

    /**
     * Field initializers run before this body, so both callbacks already exist when the collector
     * is built. stateListener and preferences are created before the collector because the
     * collector needs them.
     */
    public MobilityController2(MobilityService service, TaskExecutor taskExecutor, TripStats trip) {
        this.stateListener = new StateListener(this);
        this.locationListener = new ActivitySink() {
            @Override
            public final void onResult(long j, int[] iArr) {
                MobilityController2.this.collector.onSample(j, iArr);
            }
        };
        this.runner = new FixFactory(taskExecutor);
        this.executor = taskExecutor;
        this.preferences = new PreferenceFlagStore(service);
        this.collector = new DataCollector(this.storageCallback, this.preferences, this.scheduleCallback, trip, this.executor.providerRegistry);
        this.fileStore = new LocationStore(service);
        long j = trip.startTime;
        // The sink is registered using the trip's start time.
        taskExecutor.submit(new FutureTask(new ActivityAddTask(taskExecutor, this.locationListener, j)));
    }

    /**
     * Fixes that arrive while the collector is not collecting are dropped. The timestamp j is used
     * both to build the record and to add it to the collector.
     */
    public final void onLocation(double d, double d2, double d3, long j) {
        if (this.collector.isCollecting()) {
            LocationRecord record = this.runner.createLocation(d, d2, d3, j);
            this.collector.addLocation(record, j);
        }
    }

    public final void updateTrip(TripStats tripStats) {
        this.collector.updateTrip(tripStats);
    }

    /**
     * Clears the collector, every flag in the preference store (including those storageCallback
     * set) and the file store's data.
     */
    public final void clear() {
        this.collector.clear();
        this.preferences.prefs.edit().clear().commit();
        this.fileStore.deleteData();
    }

    /**
     * Only unregisters the sink. The collector's data and the preference flags are kept.
     */
    public final void stop() {
        TaskExecutor taskExecutor = this.executor;
        ActivitySink sampleListener = this.locationListener;
        taskExecutor.submit(new FutureTask(new ActivityRemoveTask(taskExecutor, sampleListener)));
    }
}
