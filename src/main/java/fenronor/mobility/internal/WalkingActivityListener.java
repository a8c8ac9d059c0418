/*
 * Turns walking events into WALKING user-state scores. The constructor subscribes to
 * WALKING_LOITER and WALKING through the superclass. report() computes a score for each event and
 * forwards an ActivityStateEvent, stamped with the current time, to the registry together with the
 * original event data. Both paths use computeScore, which weights the listener context's level by
 * 0.6 and logs that level at debug level.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class WalkingActivityListener extends AbstractEventSubscriber {

  private static final byte[] encodedBytes = new byte[]{12, 110, 116, 8, -7, -9, 9, -17, -1, -18, -20, 10, -24, -10, -45, 46, -31, 2, -10, -11, -4, -16};

  public WalkingActivityListener(@NonNull EventDispatcher registry, @NonNull UserStateHandler listenerContext, PoiServiceCallback listener) {
    super(registry, listenerContext, listener);
    ArrayList providedEvents = new ArrayList();
    providedEvents.add(ActivityType.WALKING_LOITER);
    providedEvents.add(ActivityType.WALKING);
    this.subscribeTo(providedEvents);
  }

  @Override
  public final void report(ActivityType eventType, Object... eventData) {
    long now = System.currentTimeMillis();
    float walkingScore = 0.0F;
    float walkingLoiterScore = 0.0F;
    if(eventType == ActivityType.WALKING) {
      // For WALKING the score is 0.6 × level, plus 0.5 while the context is active. For example,
      // level 0.5 while active gives 0.8.
      walkingScore = 0.0F + (this.computeScore() * 0.6F + 0.0F);
      if(this.listenerContext.isActive()) {
        walkingScore += 0.5F;
      }
    }

    if(eventType == ActivityType.WALKING_LOITER) {
      // eventData must have a non-null Float first element. The score is half that value plus 0.6
      // × level, so 0.4 with level 0.5 gives 0.5.
      walkingLoiterScore += (Float)eventData[0] * 0.5F + 0.0F;
      walkingLoiterScore += this.computeScore();
    }

    // Any other event type scores 0 but is still reported.
    float score = walkingScore + walkingLoiterScore;
    ActivityStateEvent event = new ActivityStateEvent(now, score, UserStateActivityType.WALKING);
    this.registry.report(event, eventData);
  }

  private float computeScore() {
    float value = 0.0F + 0.6F * this.listenerContext.getLevel();
    byte cfg = encodedBytes[8];
    byte len = (byte)(cfg + 1);
    Logger.getInstance().log(EventTypes.EventType.DEBUG, new Object[]{decodeString(cfg, len, len).intern(), Float.valueOf(this.listenerContext.getLevel())});
    return value;
  }

  // Rebuilds an obfuscated string from encodedBytes
  private static String decodeString(byte cfg, byte len, byte key) {
    // The output has 19 - 3×len bytes. Reading starts at index cfg+5, and each step adds the next
    // table entry plus 9.
    byte[] decoded = new byte[19 - len * 3];
    int lastIdx = decoded.length - 1;
    int encodedIdx = cfg + 4;
    int decodedIdx = 0;
    int currentChar = 65 - key * 4;

    while(true) {
      ++encodedIdx;
      decoded[decodedIdx] = (byte)currentChar;
      if(decodedIdx == lastIdx) {
        return new String(decoded, 0);
      }

      ++decodedIdx;
      currentChar += encodedBytes[encodedIdx] + 9;
    }
  }
}
