package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores HOME from HOME_COMMUTE and HOME events; each event adds only its own branch.
 */
public final class HomeLocationEstimator extends AbstractEventSubscriber {

    public HomeLocationEstimator(@NonNull EventDispatcher registry,
                                 @NonNull UserStateHandler listenerContext,
                                 PoiServiceCallback upcall) {
        super(registry, listenerContext, upcall);
        List<ActivityType> sources = new ArrayList<>();
        sources.add(ActivityType.HOME_COMMUTE);
        sources.add(ActivityType.HOME);
        subscribeTo(sources);
    }

    @Override
    public final void report(ActivityType type, Object... args) {
        float probability = 0.0f;
        long ts = System.currentTimeMillis();
        float homeCommuteProb = 0.0F;
        float homeProb = 0.0f;

        // evaluate home commute prob
        if (type == ActivityType.HOME_COMMUTE) {
            // args[0] must be a Float; anything else throws ClassCastException.
            float homeCommuteDistanceProb = (Float) args[0];
            // Commute weights 0.7 on distance plus 0.8 for the signal: distance 0.5 with the
            // signal gives 1.15.
            homeCommuteProb += 0.7f * homeCommuteDistanceProb;

            if (listenerContext.hasHomeCommuteSignal()) {
                homeCommuteProb += 0.8f;
            }
        }

        probability += homeCommuteProb;

        // evaluate home prob
        if (type == ActivityType.HOME) {
            float homeDistanceProb = (Float) args[0];
            // Home weights 0.8 on distance plus 0.7 for the signal, at most 1.5 for a distance
            // value up to 1.
            homeProb += 0.8f * homeDistanceProb;

            if (listenerContext.hasHomeSignal()) {
                homeProb += 0.7f;
            }
        }

        probability += homeProb;

        // report
        LocationStateEvent loc = new LocationStateEvent(ts, probability, UserStateLocationType.HOME);
        // Reported for every subscribed event, including a zero score.
        registry.report(loc, args);
    }
}
