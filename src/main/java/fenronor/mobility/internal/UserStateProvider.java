/*
 * Answers user-state queries from a PersistedUserState loaded once from the store at construction.
 * Each lookup keys the store's entries map with a probe event built from a type plus zero values.
 * A missing entry becomes an UNKNOWN record created by the factory. getUserStates covers every
 * activity and location type except ALL. getEnteredActivities and getEnteredLocations list only
 * the types whose stored status is Enter.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.UserStateData;
import fenronor.pd.service.api.userstate.UserStateStatus;
import fenronor.pd.service.api.userstate.activity.ActivityUserStateData;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;
import fenronor.pd.service.api.userstate.location.LocationUserStateData;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import java.util.ArrayList;

public final class UserStateProvider implements UserStateProvider2 {
    PersistedUserState _store;
    private UserStateStore service;
    private UserStateThresholds thresholds;
    private UserStateFactory factory;

    public UserStateProvider(UserStateStore userStateStore, UserStateThresholds userStateThresholds, UserStateFactory userStateFactory) {
        this.service = userStateStore;
        // The state is read only here; this class never reloads it from the store.
        this._store = this.service.loadState();
        this.thresholds = userStateThresholds;
        this.factory = userStateFactory;
    }

    @Override
    public final PersistedUserState getStore() {
        return this._store;
    }

    @Override
    public final ArrayList<UserStateData> getUserStates() {
        // Activity types come first, then location types, each in enum declaration order.
        ArrayList<UserStateData> arrayList = new ArrayList();
        for (UserStateActivityType userStateActivityType : UserStateActivityType.values()) {
            if (userStateActivityType != UserStateActivityType.ALL) {
                // The probe uses 0 and 0.0f, so a stored entry is found only if the map's key
                // equality matches this probe for the same type.
                arrayList.add(getUserState(new ActivityStateEvent(0, 0.0f, userStateActivityType)));
            }
        }
        for (UserStateLocationType userStateLocationType : UserStateLocationType.values()) {
            if (userStateLocationType != UserStateLocationType.ALL) {
                arrayList.add(getUserState(new LocationStateEvent(0, 0.0f, userStateLocationType)));
            }
        }
        return arrayList;
    }

    @Override
    public final UserStateData getUserState(WeightedSample weightedSample) {
        // The UNKNOWN fallback is not stored back, so each miss creates a new object.
        UserStateData userStateData = (UserStateData) this._store.entries.get(weightedSample);
        if (userStateData == null) {
            return this.factory.createUserState(new UserStateRecord(weightedSample, UserStateStatus.UNKNOWN));
        }
        return userStateData;
    }

    public final ArrayList<UserStateActivityType> getEnteredActivities() {
        ArrayList<UserStateActivityType> arrayList = new ArrayList();
        for (UserStateActivityType userStateActivityType : UserStateActivityType.values()) {
            if (userStateActivityType != UserStateActivityType.ALL) {
                ActivityUserStateData activityUserStateData = (ActivityUserStateData) this._store.entries.get(new ActivityStateEvent(0, 0.0f, userStateActivityType));
                // Missing entries, and entries with any status other than Enter, are skipped.
                if (activityUserStateData != null && activityUserStateData.getUserStateStatus() == UserStateStatus.Enter) {
                    arrayList.add(activityUserStateData.getType());
                }
            }
        }
        return arrayList;
    }

    public final ArrayList<UserStateLocationType> getEnteredLocations() {
        ArrayList<UserStateLocationType> arrayList = new ArrayList();
        for (UserStateLocationType userStateLocationType : UserStateLocationType.values()) {
            if (userStateLocationType != UserStateLocationType.ALL) {
                LocationUserStateData locationUserStateData = (LocationUserStateData) this._store.entries.get(new LocationStateEvent(0, 0.0f, userStateLocationType));
                if (locationUserStateData != null && locationUserStateData.getUserStateStatus() == UserStateStatus.Enter) {
                    arrayList.add(locationUserStateData.getType());
                }
            }
        }
        return arrayList;
    }
}
