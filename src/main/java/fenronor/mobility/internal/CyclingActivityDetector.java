/*
 * Turns CYCLING activity events into a user-state report for UserStateActivityType.CYCLING, scored
 * by the cycling speed that listenerContext holds. The constructor subscribes to CYCLING only.
 * report then builds an ActivityStateEvent from the current time and that score and hands it to
 * registry together with the event's extra arguments. Any other event passed to report is scored
 * 0.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public final class CyclingActivityDetector extends AbstractEventSubscriber {
    private final static byte[] encodedBytes = {12, -52, 21, 66, -2, 0, -18, 8, -8, 9, 11, -19, 15, 1, 36, -35, -22, 22, -9, 3, -5, 7};

    /**
     * Constructor.
     *
     * @param eventDispatcher dispatcher to subscribe to for events.
     * @param userStateHandler handler to report the activity and its recognition score to.
     * @param poiServiceCallback service callback handed to the base class.
     */
    public CyclingActivityDetector(@NonNull EventDispatcher eventDispatcher, @NonNull UserStateHandler userStateHandler, PoiServiceCallback poiServiceCallback)
    {
        super(eventDispatcher, userStateHandler, poiServiceCallback);

        // CYCLING is the only type this detector registers for through subscribeTo.
        ArrayList<ActivityType> events = new ArrayList<>();
        events.add(ActivityType.CYCLING);

        subscribeTo(events);
    }

    @Override
    public final void report(ActivityType event, Object... extra) {
        long currentTime = System.currentTimeMillis();
        // The score is computed before the event is built, so the logged speed and the reported
        // weight come from the same read of listenerContext.
        float finalWeight = getCyclingWeight(event);

        registry.report(new ActivityStateEvent(currentTime, finalWeight, UserStateActivityType.CYCLING), extra);
    }

    /**
     * Returns listenerContext.getCyclingSpeed() unscaled for CYCLING and 0.0 for anything else.
     * For example, a cycling speed of 4.5 gives a weight of 4.5. The speed is also logged at INFO.
     */
    private float getCyclingWeight(ActivityType event)
    {
        float cyclingWeight = 0.0f;

        if (event == ActivityType.CYCLING) {
            cyclingWeight += listenerContext.getCyclingSpeed();
            Logger.getInstance().log(EventTypes.EventType.INFO, decodeString((byte) encodedBytes[5]).intern(), listenerContext.getCyclingSpeed());
        }

        return cyclingWeight;
    }

    /**
     * Produces seed * 4 + 19 bytes. The first is seed * 3 + 65, and each later byte subtracts the
     * next encodedBytes entry, starting at index 4 - seed * 2.
     */
    private static String decodeString(byte seed) {
        byte[] data = encodedBytes;
        byte[] decoded = new byte[seed * 4 + 19];
        int fill = 0;
        int pos = 4 - seed * 2;
        int decodedVal = seed * 3 + 65;

        while (true) {
            decoded[fill] = (byte) decodedVal;
            fill += 1;

            if (fill == decoded.length) {
                // With high byte 0, each byte becomes the char 0–255 with the same low bits.
                return new String(decoded, 0);
            }
            decodedVal -= data[pos];
            pos += 1;
        }
    }
}
