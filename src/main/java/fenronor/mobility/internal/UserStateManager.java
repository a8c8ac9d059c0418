/*
 * Coordinates user-state tracking. dispatch passes events to an EventDispatcher that feeds a
 * UserStateHandler. notify, the EventCallback2 entry, stores each new UserStateData and rewrites
 * the whole store to a private file. On a real status change it also records the change, counts
 * activity entries, broadcasts an Intent and logs. The constructor builds one UserStateStore,
 * UserStateThresholds and UserStateProvider and hands the same instances to every collaborator.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;
import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.UserStateCategory;
import fenronor.pd.service.api.userstate.UserStateConfig;
import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public final class UserStateManager implements EventCallback2 {

    private MobilityService service;

    public UserStateProvider stateRepository;

    public EventDispatcher dispatcher;

    private UserStateStore fileStore;

    private UserStateHandler eventSink;

    private UserStateFactory dataFactory;

    private BroadcastSender broadcaster;

    private UserStateThresholds configHolder;

    public UserStateManager(MobilityService mobilityService, PoiServiceCallback callback) {
        this.service = mobilityService;
        // Each object is built after the ones it takes, so the store and thresholds exist before
        // the provider, broadcaster and handler receive them.
        dataFactory = new UserStateFactory(callback);
        fileStore = new UserStateStore(this.service);

        configHolder = new UserStateThresholds(fileStore);

        stateRepository = new UserStateProvider(fileStore, configHolder, dataFactory);

        broadcaster = new BroadcastSender(this.service, configHolder, stateRepository);

        // The handler gets this manager as its EventCallback2, which lets it call back into
        // notify.
        eventSink = new UserStateHandler(stateRepository, configHolder, this);

        dispatcher = new EventDispatcher(eventSink, callback);
    }

    public final void applyConfig(@NonNull UserStateConfig userStateConfig) {
        // Both configs are persisted before being copied into the shared thresholds object that
        // the provider, broadcaster and handler were given.
        fileStore.saveActivityConfig(userStateConfig);

        fileStore.saveLocationConfig(userStateConfig);


        configHolder.activityThresholds = userStateConfig.getActivityConfig();

        configHolder.locationThresholds = userStateConfig.getLocationConfig();
    }

    public final void dispatch(ActivityType activityType, Object... objects) {
        dispatcher.dispatch(activityType, objects);
    }

    public final void start() {
        broadcaster.broadcastPayloads();
    }

    public final void requestLocationState(UserStateLocationType userstateLocationType) {
        // The event carries only the requested type, with zero long and float arguments.
        broadcaster.broadcastEntry(new LocationStateEvent(0L, 0.0F, userstateLocationType));
    }

    public final void requestActivityState(UserStateActivityType activityType) {
        broadcaster.broadcastEntry(new ActivityStateEvent(0L, 0.0F, activityType));
    }

    @Override
    public final void notify(UserStateRecord userStateRecord, Object... objects) {

        UserStateStatus previousState;

        ActivityStateEvent activityEvent;

        // Read before the put below; reading afterwards would compare the record with the data
        // just created for it.
        UserStateData data = (UserStateData) stateRepository.getStore().entries.get(userStateRecord.source);

        UserStateData createdUserState = dataFactory.createUserState(userStateRecord, objects);

        stateRepository.getStore().entries.put(userStateRecord.source, createdUserState);

        // Persist the whole state store to the app's private file
        FileOutputStream fileStream = null;
        ObjectOutputStream objectStream = null;
        try {
            // Mode 0 is Context.MODE_PRIVATE, which truncates the file, so each call saves the
            // complete store rather than only this entry. A missing file prints a stack trace, and
            // other write errors are dropped.
            fileStream = fileStore.service.openFileOutput(UserStateStore.decodeString((byte) -UserStateStore.encodedBytes[8],
                    (byte) UserStateStore.encodedBytes[2], (byte) (UserStateStore.keyOffset | 0x21)), 0);
            objectStream = new ObjectOutputStream(fileStream);
            objectStream.writeObject(stateRepository.getStore());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // write failures are ignored
        } finally {
            // Closing the object stream first flushes its buffer into the file stream; the nested
            // finally still closes the file stream if that close throws.
            try {
                if (objectStream != null) {
                    objectStream.close();
                }
            } catch (IOException e) {
                // ignored
            } finally {
                try {
                    if (fileStream != null) {
                        fileStream.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        // A source with no previous entry counts as Exit, so a first Enter is a change and a first
        // Exit is not.
        previousState = data == null ? UserStateStatus.Exit : data.getUserStateStatus();

        if (!userStateRecord.status.equals(previousState)) {
            // Everything below runs only on a status change. A repeated status still updates the
            // store and file, but nothing is recorded, counted, broadcast or logged.
            service.recordUserStates(userStateRecord.source.weight);

            if (userStateRecord.getCategory() == UserStateCategory.Activity && userStateRecord.status == UserStateStatus.Enter) {

                activityEvent = (ActivityStateEvent) userStateRecord.source;

                // Only Enter transitions of these five activity types are counted; other types
                // match no case and add nothing.
                switch (activityEvent.activityType) {

                    case DRIVING:
                        CounterStore.incrementCounter(ActivityKind.DRIVING);
                        break;
                    case WALKING:
                        CounterStore.incrementCounter(ActivityKind.WALKING);
                        break;
                    case RUNNING:
                        CounterStore.incrementCounter(ActivityKind.RUNNING);
                        break;
                    case CYCLING:
                        CounterStore.incrementCounter(ActivityKind.CYCLING);
                        break;
                    case ASLEEP:
                        CounterStore.incrementCounter(ActivityKind.ASLEEP);
                        break;
                }
            }

            // Broadcast the new state when its type is enabled in the thresholds
            if (userStateRecord.source instanceof ActivityStateEvent
                    ? broadcaster.source.isActivityEnabled(((ActivityStateEvent) userStateRecord.source).activityType)
                    : broadcaster.source.isLocationEnabled(((LocationStateEvent) userStateRecord.source).locationType)) {
                Intent intent = new Intent();
                // Location and activity states get different actions but the same type extra key.
                if (!(userStateRecord.source instanceof ActivityStateEvent)) {
                    byte actionSeed = (byte) BroadcastSender.encodedKeys[16];
                    byte actionLength = (byte) (actionSeed | 0x20);
                    intent.setAction(BroadcastSender.decodeString(actionSeed, actionLength, (short) (actionLength | 0x50)));
                    byte typeSeed = (byte) BroadcastSender.encodedKeys[15];
                    intent.putExtra(BroadcastSender.decodeString(typeSeed, (byte) typeSeed, (short) -BroadcastSender.encodedKeys[236]),
                            ((LocationStateEvent) userStateRecord.source).locationType);
                } else {
                    intent.setAction(BroadcastSender.decodeString((byte) BroadcastSender.encodedKeys[16], (byte) 40, 173));
                    byte typeSeed = (byte) BroadcastSender.encodedKeys[15];
                    intent.putExtra(BroadcastSender.decodeString(typeSeed, (byte) typeSeed, (short) -BroadcastSender.encodedKeys[236]),
                            ((ActivityStateEvent) userStateRecord.source).activityType);
                }
                // The new state is attached as a Parcelable, so createUserState must return a
                // Parcelable implementation or this cast throws.
                intent.putExtra(BroadcastSender.decodeString((byte) BroadcastSender.encodedKeys[171], (byte) BroadcastSender.encodedKeys[35],
                        (short) BroadcastSender.encodedKeys[11]), (Parcelable) createdUserState);
                broadcaster.service.sendBroadcast(intent);
            }

            byte tagSeed = (byte) (ENCODED_KEY[9] + 1);
            // The record's category must match its source class, ActivityStateEvent for Activity
            // and LocationStateEvent otherwise, or the casts here throw.
            Logger.getInstance().log(EventTypes.EventType.INFO, decodeString(tagSeed, tagSeed, tagSeed).intern(), userStateRecord.getCategory() == UserStateCategory.Activity ? ((ActivityStateEvent) userStateRecord.source).activityType.name() : ((LocationStateEvent) userStateRecord.source).locationType.name(), userStateRecord.status, objects);
        }
    }

    /**
     * This table also supplies tagSeed for the log call, so it gives both the seeds and the deltas
     * for that text.
     */
    private static final byte[] ENCODED_KEY = new byte[]{52, -49, 60, 82, 2, 14, -13, 50, -51, -1, 19, -19, 15, 37, -35, -5, 7, -13, 7, 2};

    // Decodes a string from the encoded table
    private static String decodeString(int offsetSeed, short valueSeed, byte lengthSeed) {
        // Output has lengthSeed*2+17 bytes. The first is valueSeed*3+85, and each next one
        // subtracts table[offset], starting at offsetSeed*4+4. Example: lengthSeed 1 and
        // offsetSeed 0 give 19 bytes with deltas from indices 4 through 21, each value cast down
        // to a byte.
        int offset = offsetSeed * 4 + 4;
        int position = -1;
        int value = valueSeed * 3 + 85;
        byte[] table = ENCODED_KEY;
        int length = lengthSeed * 2 + 17;
        byte[] out = new byte[length];
        int last = length - 1;
        while (true) {
            position += 1;
            out[position] = (byte) value;
            if (position == last) {
                return new String(out, 0);
            }

            int delta = table[offset];
            ++offset;
            value -= delta;
        }
    }
}
