package fenronor.mobility.internal;

import fenronor.pd.service.api.userstate.location.UserStateLocationType;

/**
 * Weighted sample identified only by location type for equality and hashing. A null type makes
 * hashCode throw.
 */
public final class LocationStateEvent extends WeightedSample
{

    UserStateLocationType locationType;

    public LocationStateEvent(long timestamp, float weight, UserStateLocationType locationType)
    {
        super(timestamp, weight);
        this.locationType = locationType;
    }

    @Override
    public boolean equals(Object o)
    {
        // The exact class check keeps subclasses and other sample kinds unequal.
        return o != null && o.getClass() == LocationStateEvent.class && ((LocationStateEvent) o).locationType == locationType;
    }

    @Override
    public int hashCode()
    {
        return locationType.hashCode();
    }
}
