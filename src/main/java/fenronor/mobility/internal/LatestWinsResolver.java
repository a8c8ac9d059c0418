/*
 * Always returns the incoming sample as both worst and best. The existing collection never affects
 * the result.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.Collection;

/**
 * Picks the new element
 */
public final class LatestWinsResolver implements RecordSelector {
    @Override
    public final Rankable selectWorst(@NonNull Collection<Rankable> rankableCollection, @NonNull Rankable newWeightedSample) {
        return newWeightedSample;
    }

    @Override
    public final Rankable selectBest(@NonNull Collection<Rankable> rankableCollection, @NonNull Rankable newWeightedSample) {
        return newWeightedSample;
    }
}
