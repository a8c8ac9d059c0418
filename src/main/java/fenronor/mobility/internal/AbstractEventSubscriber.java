/*
 * Registers a reporter as a listener for activity types in the dispatcher's shared
 * type-to-listeners map, and keeps its report sink and location context for subclasses.
 */
package fenronor.mobility.internal;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractEventSubscriber
  implements EventReporter
{
  private EventDispatcher dispatcher;
  ReportSink registry;
  protected LocationState2 listenerContext;
  
  public AbstractEventSubscriber(@NonNull EventDispatcher dispatcher, @NonNull UserStateHandler registry, LocationState2 listenerContext)
  {
    this.dispatcher = dispatcher;
    this.registry = registry;
    this.listenerContext = listenerContext;
  }
  
  protected final void subscribeTo(List<ActivityType> types)
  {   
	  Iterator<ActivityType> eventTypesIterator = types.iterator();
	  while (eventTypesIterator.hasNext()) {   
	    ActivityType eventType = eventTypesIterator.next();
		List <EventReporter>  less = dispatcher.listeners.map.get(eventType);
		// True when no list exists yet for this type or the list lacks this instance, so a
		// repeated or duplicate type never adds it twice.
		boolean containsMyEvents = less == null ? true : !less.contains(this);
		if(containsMyEvents) 
		{
			List <EventReporter> eventMap = dispatcher.listeners.map.get(eventType);
		    if (eventMap == null)
		    {
		      // The first subscriber for a type creates the list and stores it in the map.
		      eventMap = new LinkedList<EventReporter>();
		      dispatcher.listeners.map.put(eventType, eventMap);
		    }
		    
		    eventMap.add(this);	
		}
	    
	  }
    
  }
}
