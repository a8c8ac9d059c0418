/*
 * Scores how likely the user is driving and reports it as UserStateActivityType.DRIVING. The
 * constructor subscribes to IN_VEHICLE, ON_FOOT, STILL and WALKING. report adds fixed per-event
 * weights to bonuses from listenerContext for bearing, signal strength and speed, then sends one
 * ActivityStateEvent with the event's extras to registry. The sum is not clamped, so the score can
 * exceed 1.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.PoiServiceCallback;
import fenronor.pd.service.api.userstate.activity.UserStateActivityType;

import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * Subscribes to activity recognition system detection events and reports a driving activity score.
 */
public final class DrivingActivityDetector extends AbstractEventSubscriber {
    private final static byte[] encodedBytes = {36, 100, -108, 32, 2, 0, 18, -8, 8, -9, -11, 19, -15, -1, -36, 36, 14, -9, 13, -13, 5, -7};
    /**
     * Read only inside decodeString, where its parity picks between two equivalent write paths;
     * nothing in this class writes it.
     */
    private static int counter = 1;

    /**
     * Constructor.
     *
     * @param eventDispatcher dispatcher to subscribe to for events.
     * @param userStateHandler handler to report the activity and its recognition score to.
     * @param poiServiceCallback service callback handed to the base class.
     */
    public DrivingActivityDetector(@NonNull EventDispatcher eventDispatcher, @NonNull UserStateHandler userStateHandler, PoiServiceCallback poiServiceCallback)
    {
        super(eventDispatcher, userStateHandler, poiServiceCallback);

        ArrayList<ActivityType> events = new ArrayList<>();
        events.add(ActivityType.IN_VEHICLE);
        events.add(ActivityType.ON_FOOT);
        events.add(ActivityType.STILL);
        events.add(ActivityType.WALKING);

        subscribeTo(events);
    }

    @Override
    public final void report(ActivityType event, Object... extra) {
        long currentTime = System.currentTimeMillis();
        float traitsWeight = 0.0f;
        float dynamicsWeight = 0.0f;

        // STILL adds 0.2 times the first extra argument, which must be a Float: a missing extra
        // throws ArrayIndexOutOfBoundsException and another type throws ClassCastException. For
        // example, extra 0.5, a strong signal only, and speed 2 give 0.1 + 0.8 + 0.4 = 1.3.
        if (event == ActivityType.STILL) {
            traitsWeight += 0.2f * (float) extra[0];
            traitsWeight += getSignalBonus();
            traitsWeight += getSpeedBonus();
        } else if (event == ActivityType.ON_FOOT) {
            // The speed bonus is scaled by 0.2 again here, so speed contributes 0.04 per unit for
            // ON_FOOT.
            dynamicsWeight += 0.2f * getSpeedBonus();

            if (listenerContext.hasBearing()) {
                dynamicsWeight += 0.2f;
            }

            dynamicsWeight += getSignalBonus();
        }

        final float finalWeight;

        // IN_VEHICLE, WALKING and RUNNING go through the context branch, while STILL and ON_FOOT
        // use only their own weights. WALKING has no base weight, so it scores only bearing plus
        // speed. IN_VEHICLE with a bearing and speed 10 gives 0.8 + 0.2 + 2.0 = 3.0.
        if (event != ActivityType.IN_VEHICLE && event != ActivityType.WALKING && event != ActivityType.RUNNING) {
            finalWeight = traitsWeight + dynamicsWeight;
        } else {
            float activityContextWeight = 0.0f;

            switch (event) {
                case IN_VEHICLE: {
                    activityContextWeight += 0.8f;
                    break;
                }
                case RUNNING: {
                    activityContextWeight += 0.5f;
                    break;
                }
            }

            if (listenerContext.hasBearing()) {
                activityContextWeight += 0.2f;
            }

            activityContextWeight += getSpeedBonus();
            finalWeight = traitsWeight + activityContextWeight + dynamicsWeight;
        }

        registry.report(new ActivityStateEvent(currentTime, finalWeight, UserStateActivityType.DRIVING), extra);
    }

    /**
     * With neither signal flag set the bonus is 0. A strong signal alone gives 0.8. Any weak
     * signal gives 0.5.
     */
    private float getSignalBonus()
    {
        // A weak signal takes precedence over a strong one
        float signalBonus = listenerContext.hasStrongSignal() ? 0.8f : 0.0f;
        return listenerContext.hasWeakSignal() ? 0.5f : signalBonus;
    }

    /**
     * Adds 0.2 per unit of listenerContext.getSpeed(), so speed 15 gives 3.0. The raw speed is
     * also logged at INFO.
     */
    private float getSpeedBonus()
    {
        float speedBonus = 0.0f;

        // Driving increases as speed increases
        speedBonus += 0.2f * listenerContext.getSpeed();
        Logger.getInstance().log(EventTypes.EventType.INFO, decodeString((byte) encodedBytes[13], (byte) encodedBytes[5], (byte) encodedBytes[5]).intern(), listenerContext.getSpeed());

        return speedBonus;
    }

    /**
     * Produces 19 - length * 2 bytes, starting from 65 - key * 2. Each later byte adds
     * encodedBytes entries read from index start + 5 onward, because pos is bumped before the
     * first read. The counter parity only picks which of two equivalent paths writes the byte;
     * every path writes the running value and advances pos once per byte.
     */
    private static String decodeString(short start, int length, byte key) {
        byte[] data = encodedBytes;
        int size = 19 - length * 2;
        byte[] decoded = new byte[size];
        int pos = start + 4;
        int decodedVal = 65 - key * 2;
        int fill = 0;

        decode:
        while (true) {
            int next = fill + 1;
            decoded[fill] = (byte) decodedVal;
            pos++;

            if (next != size) {
                fill = next;

                step:
                while (true) {
                    decodedVal += data[pos];
                    int state = 0;
                    boolean pending;

                    if ((counter + 109) % 2 != 0) {
                        state = 94;
                        pending = false;
                    } else {
                        pending = true;
                    }

                    while (true) {
                        if (pending) {
                            state = 73;
                            pending = false;
                            continue;
                        }

                        switch (state) {
                            case 73:
                                continue decode;
                            case 94: {
                                int following = fill + 1;
                                decoded[fill] = (byte) decodedVal;
                                pos++;

                                if (following != size) {
                                    fill = following;
                                    continue step;
                                }

                                break step;
                            }
                            default:
                                pending = true;
                                continue;
                        }
                    }
                }
            }

            // With high byte 0, each byte becomes the char 0–255 with the same low bits.
            return new String(decoded, 0);
        }
    }
}
