package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.location.UserStateLocationType;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores OFFICE from WORKPLACE and OFFICE events; each event adds only its own branch.
 */
public final class OfficeLocationEstimator extends AbstractEventSubscriber {

    public OfficeLocationEstimator(
            @NonNull EventDispatcher registry,
            @NonNull UserStateHandler listenerContext, PoiServiceCallback upcall) {
        super(registry, listenerContext, upcall);
        List<ActivityType> sources = new ArrayList<>();
        sources.add(ActivityType.WORKPLACE);
        sources.add(ActivityType.OFFICE);
        subscribeTo(sources);
    }

    @Override
    public final void report(ActivityType type, Object... args) {
        float probability = 0.0f;
        long ts = System.currentTimeMillis();
        float workplaceProb = 0.0F;
        float officeProb = 0.0F;

        // evaluate workplace prob
        if (type == ActivityType.WORKPLACE) {
            // args[0] must be a Float; a missing or other type throws.
            float workplaceDistanceProb = (Float) args[0];
            // Worst case 0.7 * 1 + 0.8 = 1.5 if the distance value is at most 1, so the score is
            // not capped at 1.
            workplaceProb += 0.7f * workplaceDistanceProb;

            if (listenerContext.hasWorkplaceSignal()) {
                workplaceProb += 0.8f;
            }
        }

        probability += workplaceProb;

        // evaluate office prob
        if (type == ActivityType.OFFICE) {
            float officeDistanceProb = (Float) args[0];
            // Weights are swapped relative to workplace: 0.8 on distance and 0.7 on the signal, at
            // most 1.5 for a distance value up to 1.
            officeProb += 0.8f * officeDistanceProb;

            if (listenerContext.hasOfficeSignal()) {
                officeProb += 0.7f;
            }
        }

        probability += officeProb;

        // report
        LocationStateEvent loc = new LocationStateEvent(ts, probability, UserStateLocationType.OFFICE);
        // Reports a score for every event, even zero, along with the original args.
        registry.report(loc, args);
    }
}
