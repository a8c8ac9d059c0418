/*
 * Routes activity events to reporters registered per ActivityType in a public multimap. At
 * construction it creates eight activity and place handlers, each given this dispatcher, the
 * shared state handler and the service callback. dispatch hands the event type and arguments to
 * every reporter listed for that type, in list order.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventDispatcher
{
  private UserStateHandler stateTracker;
  /**
   * Public so that outside code can register reporters; a type with no list entry has no
   * reporters, and dispatch does nothing for it.
   */
  public MultiMap<ActivityType, EventReporter> listeners = new MultiMap();

  private ArrayList handlers = new ArrayList();
  private PoiServiceCallback serviceCallback;

  public EventDispatcher(UserStateHandler userStateTracker, PoiServiceCallback poiServiceCallback)
  {
    this.stateTracker = userStateTracker;
    this.serviceCallback = poiServiceCallback;

    this.handlers.add(new DrivingActivityDetector(this, this.stateTracker, this.serviceCallback));
    this.handlers.add(new WalkingActivityListener(this, this.stateTracker, this.serviceCallback));
    this.handlers.add(new RunningActivityListener(this, this.stateTracker, this.serviceCallback));
    this.handlers.add(new CyclingActivityDetector(this, this.stateTracker, this.serviceCallback));
    this.handlers.add(new AsleepActivityTracker(this, this.stateTracker, this.serviceCallback));
    this.handlers.add(new HomeLocationEstimator(this, this.stateTracker, this.serviceCallback));
    this.handlers.add(new OfficeLocationEstimator(this, this.stateTracker, this.serviceCallback));
    this.handlers.add(new PoiLocationHandler(this, this.stateTracker, this.serviceCallback));
  }

  public final void dispatch(ActivityType eventType, Object... args)
  {
    List reporters = (List)this.listeners.map.get(eventType);
    if (reporters != null)
    {
      Iterator iterator = reporters.iterator();
      while (iterator.hasNext())
      {
        EventReporter reporter = (EventReporter)iterator.next();
        reporter.report(eventType, args);
      }
    }
  }
}
