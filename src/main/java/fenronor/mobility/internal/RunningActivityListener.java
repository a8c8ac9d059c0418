/*
 * Listens for activity-state events and reports each one as a running-activity event whose value
 * is the current altitude. The constructor subscribes this instance to ACTIVITY_STATE only. report
 * builds an event stamped with the current time and hands it, with the caller's parameters, to the
 * registry.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class RunningActivityListener
  extends AbstractEventSubscriber
{
  public RunningActivityListener(@NonNull EventDispatcher dispatcher, @NonNull UserStateHandler registry, PoiServiceCallback callback)
  {
    super(dispatcher, registry, callback);
    ArrayList<ActivityType> types = new ArrayList<ActivityType>();
    types.add(ActivityType.ACTIVITY_STATE);
    subscribeTo(types);
  }
  
  private static final byte[] encodedKeys =
  {
    75, -34, -102, -87, -5, -7, 11, -15, 1, -16, -18, 12, -22, -8, -43, 43, -4, -14, -7, -12, -2, -14
  };
  
  @Override
  public final void report(ActivityType eventType, Object... parameters)
  {
    float cValue = 0.0F;
    // Because cValue starts at 0, it simply equals computeValue's result.
    cValue += computeValue(eventType);
    
    ActivityStateEvent event = new ActivityStateEvent(System.currentTimeMillis(), cValue, UserStateActivityType.RUNNING);
    registry.report(event, parameters);
  }
  
  private static int callCount = 1;
  
  private float computeValue(ActivityType event)
  {
    float value = 0.0F;
    if (event == ActivityType.ACTIVITY_STATE)
    {
      // The debug log reads altitude again, so the logged number comes from a separate call.
      value += listenerContext.getAltitude();
      Logger.getInstance().log(EventTypes.EventType.DEBUG,
                              new Object[]
      {
        decodeString((byte) (encodedKeys[8] - 1), (byte) (encodedKeys[8] - 1), (byte) ((byte) (encodedKeys[8] - 1))).intern(),
        Float.valueOf(listenerContext.getAltitude())
      });
    }
    else if ((callCount + 89) % 2 == 0)
    {
      value = 0.0F;
    }
    else
    {
      value = 0.0F;
    }
    return value;
  }

  // Rebuilds an obfuscated string from the key table.
  private static String decodeString(byte offsetKey, byte lengthKey, byte startKey)
  {
    byte[] buffer = encodedKeys;
    // Length is three times one argument plus 19. Each next character adds the current table byte
    // and 7 to the previous value.
    int length = lengthKey * 3 + 19;
    byte[] result = new byte[length];
    int position = offsetKey * 4 + 4;
    int value = 65 - startKey * 4;
    int index = 0;
    while (true)
    {
      int next = index + 1;
      result[index] = (byte) value;
      if (next == length)
      {
        return new String(result, 0);
      }
      int sum = buffer[position] + value;
      position++;
      value = sum + 7;
      index = next;
    }
  }
}
