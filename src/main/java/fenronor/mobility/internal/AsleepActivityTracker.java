/*
 * Turns sleep and wake activity reports into ASLEEP state events. On construction it subscribes to
 * SLEEPING and AWAKE, and each report becomes a timestamped event sent to the inherited registry
 * along with the original arguments.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class AsleepActivityTracker extends AbstractEventSubscriber {

  public AsleepActivityTracker(@NonNull EventDispatcher eventRegistry, @NonNull UserStateHandler userStateProvider, PoiServiceCallback poiService) {
    super(eventRegistry, userStateProvider, poiService);
    ArrayList subscriptions = new ArrayList<>();
    subscriptions.add(ActivityType.SLEEPING);
    subscriptions.add(ActivityType.AWAKE);
    subscribeTo(subscriptions);
  }

  @Override
  public final void report(ActivityType type, Object... objects) {
    // objects[0] must be a boxed Float. SLEEPING passes it through and AWAKE inverts it, so an
    // AWAKE value of 0.8 gives 0.2. Any other type gives 0 and never reads objects.
    final float value = type == ActivityType.SLEEPING
            ? 0 + (float) objects[0] : type == ActivityType.AWAKE
            ? 0 + (1 - (float) objects[0]) : 0;
    ActivityStateEvent event = new ActivityStateEvent(System.currentTimeMillis(), 0 + value, UserStateActivityType.ASLEEP);
    registry.report(event, objects);
  }
}
