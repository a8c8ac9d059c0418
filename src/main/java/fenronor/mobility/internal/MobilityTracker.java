/*
 * Event reporter that drives a shared EventCounter from samples. isMatch copies a LocationSample's
 * state, step and timestamp into the counter as threshold, required count and window, then submits
 * a StartTask. isEmpty clears the counter's progress, calls its callback's onEnter and submits a
 * StopTask. Both run only after the matching AbstractEventReporter check passes, and both return
 * whether the TaskExecutor accepted the task. Readiness follows
 * ActivityRecognitionTracker.isAvailable for the service.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import java.util.concurrent.FutureTask;

public final class MobilityTracker extends AbstractEventReporter {
    private static final byte[] signature = {65, 80, -70, -61, 40, 0, -8, 5, -7, -19, 19, -2, 12, -8, 7, -5, 11, -11, 6, -1, -40, 41, 3, -15, 2, -24, 34, -11, 1};
    private MobilityService service;
    private EventCounter session;
    private StateDispatcher provider;
    private TaskExecutor executor;

    public MobilityTracker(MobilityService mobilityService, StateDispatcher stateDispatcher, TaskExecutor scheduledExecutor, ProviderRegistry settings) {
        service = mobilityService;
        provider = stateDispatcher;
        executor = scheduledExecutor;
        // The dispatcher's next item is cast to StateCallback, so any other type there throws
        // ClassCastException at construction.
        session = new EventCounter(settings, (StateCallback) stateDispatcher.nextItem());
    }

    @Override
    public final boolean isReady() {
        return ActivityRecognitionTracker.isAvailable(service);
    }

    @Override
    public final boolean isMatch(Rankable rankable) {
        if (!super.isMatch(rankable)) {
            return false;
        }
        // A Rankable that passed the base check but is not a LocationSample throws
        // ClassCastException here.
        final LocationSample step = (LocationSample) rankable;
        final EventCounter eventCounter = session;
        final int threshold = step.state;
        final int requiredCount = step.step;
        final long windowMillis = step.timestamp;
        Logger.getInstance().log(EventTypes.EventType.INFO, EventCounter.decodeString((short) EventCounter.DATA[24], (byte) EventCounter.DATA[66], (byte) EventCounter.DATA[16]), Long.valueOf(eventCounter.registry.providers.get(BucketKey.INT_ARRAY).timestamp));
        Logger.getInstance().log(EventTypes.EventType.DEBUG, EventCounter.decodeString((short) 141, (byte) EventCounter.DATA[66], (byte) EventCounter.DATA[0]), EventCounter.decodeString((short) 161, (byte) EventCounter.DATA[22], (byte) EventCounter.DATA[3]), Integer.valueOf(threshold), EventCounter.decodeString((short) (EventCounter.DATA[113] + 1), (byte) EventCounter.DATA[16], (byte) EventCounter.DATA[3]), Integer.valueOf(requiredCount), EventCounter.decodeString((short) EventCounter.DATA[146], (byte) EventCounter.DATA[147], (byte) EventCounter.DATA[3]), Long.valueOf(windowMillis));
        // These must be set before submit, since the StartTask receives this same counter object.
        eventCounter.threshold = threshold;
        eventCounter.requiredCount = requiredCount;
        eventCounter.windowMillis = windowMillis;
        TaskExecutor taskExecutor = executor;
        final EventCounter eventCounter2 = session;
        return taskExecutor.submit(new FutureTask<Boolean>(taskExecutor.new StartTask(eventCounter2, 0L)));
    }

    @Override
    public final boolean isEmpty() {
        if (!super.isEmpty()) {
            return false;
        }
        EventCounter eventCounter = session;
        Logger.getInstance().log(EventTypes.EventType.INFO, EventCounter.decodeString((short) 81, (byte) EventCounter.DATA[183], (byte) EventCounter.DATA[16]));
        // The counter is cleared before onEnter runs and before the StopTask is queued.
        eventCounter.lastTime = 0L;
        eventCounter.matchCount = 0;
        eventCounter.notified = false;
        Logger logger = Logger.getInstance();
        EventTypes.EventType eventType = EventTypes.EventType.DEBUG;
        Object[] args = new Object[1];
        byte code = (byte) EventCounter.DATA[24];
        args[0] = EventCounter.decodeString((short) 180, code, code);
        logger.log(eventType, args);
        eventCounter.callback.onEnter();
        TaskExecutor taskExecutor = executor;
        final EventCounter eventCounter2 = session;
        return taskExecutor.submit(new FutureTask<Boolean>(taskExecutor.new StopTask(eventCounter2)));
    }

	@Override
	public final String describe() {
		byte first = signature[5];
		byte second = (byte) first;
		byte[] bs = signature;
		// Length, start value and start index all derive from signature[5]; with that entry 0 they
		// are 26, 71 and 4, so entries 4 to 28 are added in turn.
		int length = first * 4 + 26;
		int value = (byte) second * 4 + 71;
		int index = second * 3 + 4;
		int pos = -1;
		byte[] buffer = new byte[length];
		int last = length - 1;
		while (true) {
			pos++;
			buffer[pos] = (byte) value;
			if (pos == last) {
				return new String(buffer, 0).intern();
			}
			byte delta = bs[index];
			if ((sessionCount + 125) % 2 != 0) {}
			index++;
			value += delta;
		}
	}
	
	private static int sessionCount = 1;
}
