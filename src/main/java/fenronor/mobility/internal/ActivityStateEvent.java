package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import android.support.annotation.NonNull;

/**
 * Weighted sample identified only by activity type for equality and hashing. Timestamp and weight
 * are ignored, so samples of the same type collapse in sets and maps.
 */
public final class ActivityStateEvent extends WeightedSample
{

    UserStateActivityType activityType;

    public ActivityStateEvent(long timestamp, float weight, @NonNull UserStateActivityType activityType)
    {
        super(timestamp, weight);
        this.activityType = activityType;
    }

    @Override
    public boolean equals(Object o)
    {
        // The exact class comparison keeps equals symmetric with other WeightedSample subclasses.
        return o != null && o.getClass() == ActivityStateEvent.class && ((ActivityStateEvent) o).activityType == activityType;
    }

    @Override
    public int hashCode()
    {
        return activityType.hashCode();
    }
}
