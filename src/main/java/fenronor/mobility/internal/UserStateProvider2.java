package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.UserStateData;

import java.util.ArrayList;

/**
 * Source of user states derived from weighted activity samples, along with the store they persist
 * to.
 */
public interface UserStateProvider2
{
    PersistedUserState getStore();

    ArrayList<UserStateData> getUserStates();

    UserStateData getUserState(WeightedSample activityEvent);
}
