/*
 * Turns accelerometer samples into motion signals. processAcceleration removes gravity from the
 * vector length and tracks alternating rise and fall phases against a running average. It records
 * swing sizes in three ring buffers, whose running totals drive shake, pending-report and mode
 * requests to MobilityService and LocationTracker2. A 16-sample history per axis feeds an
 * oscillation test and a static tilt-streak counter. reset must run before the first sample
 * because it allocates every buffer, and the owner ages the counters through the decrement methods
 * between samples.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityService;

import android.media.ToneGenerator;

import java.util.Arrays;

public final class ShakeDetector {

    /**
     * 1 while rising toward a peak, -1 while falling toward a valley; reset sets 1, and neither
     * switch case matches any other value.
     */
    private int state;
    private double lastPeak;
    private double lastMagnitude;
    private double valley;
    private int debounceCounter;
    private int cooldown;
    public int shakeFlag;
    /**
     * -1 until the first sample decides whether the 20-second amplitude trigger is armed (1); 0
     * once it is disabled or has fired. reset does not restore -1.
     */
    private int phase = -1;
    /**
     * 0 means no over-threshold interval is being timed.
     */
    private long lastTriggerTime = 0L;
    /**
     * Running total of the entries in peakValues, so it always covers only the last windowSize*15
     * samples.
     */
    private double amplitudeSum;
    public int recentSteps;
    public int pendingRequests;
    private double average;
    public ActivityKind motionState;
    private double[] peakValues;
    private int[] peakFlags;
    private int activeMarks;
    private int peakTotal;
    private int peakIndex;
    private int ringIndex;
    private int[] stepFlags;
    private int stepIndex;
    private int windowSize;
    private double[] xHistory;
    private double[] yHistory;
    private double[] zHistory;
    private boolean initialized = false;
    private int lastShakeFlag;
    /**
     * Read only by decodeString; filled by the static initializer, which must run before any
     * decodeString call.
     */
    private static byte[] stringBytes = null;
    /**
     * Static, so it is shared by every instance: reset or clearActive on any instance clears it
     * for all.
     */
    private static boolean active;

    static {
        initStringBytes();
        sampleCount = 0;
    }

    public long lastEventTime = 0L;

    /**
     * With windowSize 5 the buffers hold 75, 100 and 100 slots. phase, lastTriggerTime, cooldown,
     * motionState, lastEventTime and the static sampleCount are left untouched.
     */
    public final void reset() {
        windowSize = 5;
        average = 0.0;
        debounceCounter = 0;
        pendingRequests = 0;
        state = 1;
        lastPeak = 0.0;
        valley = 0.0;
        shakeFlag = 0;
        peakIndex = 0;
        ringIndex = 0;
        stepIndex = 0;
        amplitudeSum = 0.0;
        lastShakeFlag = 0;
        activeMarks = 0;
        recentSteps = 0;
        lastMagnitude = 0.0;
        peakTotal = 0;
        peakValues = new double[windowSize * 15];
        peakFlags = new int[windowSize * 20];
        stepFlags = new int[windowSize * 20];
        Arrays.fill(peakValues, 0.0);
        Arrays.fill(peakFlags, 0);
        Arrays.fill(stepFlags, 0);
        xHistory = new double[16];
        yHistory = new double[16];
        zHistory = new double[16];
        Arrays.fill(xHistory, 0.0);
        Arrays.fill(yHistory, 0.0);
        Arrays.fill(zHistory, 0.0);
        active = false;
    }

    public final void processAcceleration(float xVal, float yVal, float zVal) {
        double x = xVal, y = yVal, z = zVal;
        // With windowSize 5, alpha is 1/25 = 0.04, so average is an exponential moving average
        // with roughly a 25-sample memory.
        double alpha = 1.0 / (windowSize * 5);
        double decay = 1.0 - alpha;
        // Subtracting 9.8 makes a device at rest read about 0; for example (0, 0, 9.8) gives 0.
        double magnitude = Math.sqrt(x * x + y * y + z * z) - 9.8;

        // Decide once whether the amplitude trigger may start sensing
        if (phase < 0) {
            // Evaluated only once per instance, because phase never returns to -1 after this.
            boolean enabled = MobilityService.isGpsAvailable()
                    && !LocationTracker2.getInstance().requestPending
                    && MobilityService.getStatus().equalsIgnoreCase(
                            decodeString((byte) -stringBytes[96], (byte) (stringBytes[143] - 1), 128));
            phase = (enabled ? 1 : 0);
        }

        // A jump of more than 1.5 between consecutive samples restarts the cooldown at 10
        // decrementCooldown calls.
        if (magnitude - lastMagnitude > 1.5) {
            cooldown = 10;
        }

        lastMagnitude = magnitude;
        // For example, average 0 and magnitude 5 give 0.96*0 + 0.04*5 = 0.2.
        average = average * decay + alpha * magnitude;

        if (magnitude > 3.0) {
            debounceCounter = 5;
        }

        // Each ring slot is evicted from its running total before it is reused, which keeps the
        // totals bounded to the window. peakTotal drops only if the slot held a recorded swing.
        amplitudeSum -= peakValues[peakIndex];
        if (peakValues[peakIndex] > 0.0) {
            peakTotal--;
        }
        peakValues[peakIndex] = 0.0;

        activeMarks -= peakFlags[ringIndex];
        peakFlags[ringIndex] = 0;
        // Clamped so an emptied window never reports a negative count.
        if (activeMarks < 0) {
            activeMarks = 0;
        }

        recentSteps -= stepFlags[stepIndex];
        stepFlags[stepIndex] = 0;
        if (recentSteps < 0) {
            recentSteps = 0;
        }

        switch (state) {
            case 1:
                if (magnitude > lastPeak) {
                    lastPeak = magnitude;
                }
                // A peak ends when the signal drops below the average, and its swing is lastPeak
                // minus valley. For example, valley -1 and peak 3.5 give 4.5, which is stored as
                // an amplitude. A swing of 2 only sets a mark, and 0.3 only sets a step flag.
                if (magnitude < average) {
                    if (Math.abs(lastPeak - valley) > 3.0) {
                        // Only swings above 3 reach this point, so stored values fall in (3, 6];
                        // anything larger counts as 6.
                        double magnitudeVal = Math.min(Math.max(Math.abs(lastPeak - valley), 1.0), 6.0);
                        peakValues[peakIndex] = magnitudeVal;
                        amplitudeSum = magnitudeVal + amplitudeSum;
                        peakTotal++;
                    } else if (Math.abs(lastPeak - valley) > 0.4) {
                        peakFlags[ringIndex] = 1;
                        activeMarks++;
                    }

                    // Every swing above 0.2 counts as a step, including the ones recorded as
                    // amplitudes or marks.
                    boolean largeDiff = Math.abs(lastPeak - valley) > 0.2;
                    if (largeDiff) {
                        stepFlags[stepIndex] = 1;
                        recentSteps++;
                    }

                    // The valley search restarts from the sample that ended the peak.
                    state = -1;
                    valley = magnitude;
                }
                break;
            case -1:
                if (magnitude < valley) {
                    valley = magnitude;
                }
                // Crossing back above the average starts a new peak search from this sample.
                if (magnitude > average) {
                    state = 1;
                    lastPeak = magnitude;
                }
                break;
        }

        // The indices advance on every sample, so each buffer is a window of samples, not of
        // peaks.
        peakIndex++;
        ringIndex++;
        stepIndex++;

        if (peakIndex >= windowSize * 15) {
            peakIndex = 0;
        }
        if (ringIndex >= windowSize * 20) {
            ringIndex = 0;
        }
        if (stepIndex >= windowSize * 20) {
            stepIndex = 0;
        }

        // Since each amplitude entry is at most 6, reaching 60 needs at least 10 large swings
        // within 75 samples. shakeFlag then stays set until decrementShakeFlag lowers it.
        int amplitudeThreshold = 60;
        if (amplitudeSum >= amplitudeThreshold) {
            shakeFlag = 1;
        }

        // Start sensing once the amplitude has stayed above the threshold for over 20 seconds
        boolean isStart = phase == 1;
        if (isStart) {
            if (amplitudeSum > amplitudeThreshold) {
                // The first over-threshold sample stamps the time, and any sample at or below the
                // threshold resets the stamp to 0. The trigger fires only after more than 20 s of
                // unbroken excess, and setting phase to 0 keeps it from firing again.
                if (lastTriggerTime != 0L) {
                    if (System.currentTimeMillis() - lastTriggerTime > 20000L) {
                        LocationTracker2 instance = LocationTracker2.getInstance();
                        instance.lastRequestMillis = System.currentTimeMillis();
                        // Sets the same requestPending flag that the one-time phase decision
                        // checks.
                        instance.requestPending = true;
                        MobilityService.startSensing();
                        phase = 0;
                        Logger.getInstance().log(EventTypes.EventType.SENSING,
                                decodeString((byte) (stringBytes[151] - 1), stringBytes[153], (short) stringBytes[11]),
                                decodeString((short) 48, stringBytes[158], (short) (stringBytes[132] + 1)));
                    }
                } else {
                    lastTriggerTime = System.currentTimeMillis();
                }
            } else {
                lastTriggerTime = 0L;
            }
        }

        // Acts only when shakeFlag differs from the previous sample. On a falling edge only the
        // network flag is cleared.
        if (shakeFlag != lastShakeFlag) {
            if (shakeFlag == 1) {
                if (MobilityService.getMode() == 1 && !MobilityService.isBatteryLow()) {
                    boolean soundEnabled = MobilityService.isSoundEnabled();
                    if (soundEnabled) {
                        new ToneGenerator(4, 100).startTone(93, 200);
                    }
                    MobilityService.requestMode(15);
                }
            }

            LocationTracker2 instance = LocationTracker2.getInstance();
            boolean networkEnabled = (shakeFlag == 1);
            instance.setNetworkEnabled(networkEnabled);

            // On a rising edge, sensing starts at once under the same GPS and status checks as the
            // phase decision, but phase is not changed.
            if (shakeFlag == 1 && MobilityService.isGpsAvailable()) {
                String str = decodeString((byte) -stringBytes[96], (byte) (stringBytes[143] - 1), 128);
                if (MobilityService.getStatus().equalsIgnoreCase(str)) {
                    LocationTracker2 instance2 = LocationTracker2.getInstance();
                    instance2.lastRequestMillis = System.currentTimeMillis();
                    instance2.requestPending = true;
                    MobilityService.startSensing();
                    Logger.getInstance().log(EventTypes.EventType.SENSING,
                            decodeString((byte) (stringBytes[151] - 1), stringBytes[153], (short) stringBytes[11]),
                            decodeString(stringBytes[42], stringBytes[158], 107));
                }
            }
        }

        boolean hasPending = MobilityService.hasPending();
        // Increments on every sample while the marks stay at 15 or more, not once per crossing.
        if (activeMarks >= 15.0) {
            CounterStore.incrementCounter(ActivityKind.FREQUENT_PEAKS);
        }

        // With a pending request, 15 marks are enough unless peak reports are suppressed,
        // otherwise 30. Without one, 30 are needed. pendingRequests is set to 1, not incremented,
        // and motionState records which case matched.
        if (hasPending) {
            if (activeMarks >= 15.0 && !MobilityService.isPeakReportSuppressed()) {
                pendingRequests = 1;
                motionState = ActivityKind.PENDING_FREQUENT_PEAKS;
            } else if (activeMarks >= 30) {
                pendingRequests = 1;
                motionState = ActivityKind.PENDING_DENSE_PEAKS;
            }
        } else if (activeMarks >= 30) {
            pendingRequests = 1;
            motionState = ActivityKind.DENSE_PEAKS;
        }

        // Uses the history before the new sample is shifted in. Each axis scores at most 8, so the
        // sum ranges from 0 to 24. Mode 16 is requested only on entry into active, while
        // lastEventTime is refreshed on every qualifying sample.
        if (countOscillations(xHistory) + countOscillations(yHistory) + countOscillations(zHistory) > 15) {
            if (!active && MobilityService.getMode() == 1 && !MobilityService.isBatteryLow()) {
                MobilityService.requestMode(16);
            }
            active = true;
            lastEventTime = System.currentTimeMillis();
        }

        double minYUp = y;
        double minXUp = x;
        double maxYDown = y;
        double maxXDown = x;
        // Each extreme starts from the new sample and then folds in the shifted history. The Up
        // pair takes the minimum and the Down pair the maximum, so each test needs every sample.
        for (int i = 15; i > 0; i--) {
            // Shifting from the top index down moves each value before it is overwritten; the
            // oldest sample at index 15 is dropped.
            xHistory[i] = xHistory[i - 1];
            yHistory[i] = yHistory[i - 1];
            zHistory[i] = zHistory[i - 1];
            minYUp = Math.min(minYUp, yHistory[i]);
            minXUp = Math.min(minXUp, xHistory[i]);
            maxYDown = Math.max(maxYDown, yHistory[i]);
            maxXDown = Math.max(maxXDown, xHistory[i]);
        }
        xHistory[0] = x;
        yHistory[0] = y;
        zHistory[0] = z;

        // Count successive samples whose x or y history lies beyond +/-7, capped at 10
        if (minYUp > 7.0 || minXUp > 7.0 || maxYDown < -7.0 || maxXDown < -7.0) {
            // Any sample back inside the range breaks the streak.
            sampleCount++;
        } else {
            sampleCount = 0;
        }
        // Capping at 10 keeps the count from overflowing and lets isCountReached test for
        // equality.
        sampleCount = sampleCount <= 10 ? sampleCount : 10;
        // Stored for the edge test on the next sample.
        lastShakeFlag = shakeFlag;

        if (MobilityService.isDebugLogEnabled()) {
            // Slot 0 holds a header string, and the remaining slots alternate a label string with
            // the value it names.
            Object[] values = new Object[23];
            values[0] = decodeString(stringBytes[52], stringBytes[170], (short) (stringBytes[127] + 1));
            byte key = (byte) -stringBytes[152];
            values[1] = decodeString(stringBytes[16], key, (short) (key | 0x20));
            values[2] = xVal;
            key = (byte) -stringBytes[111];
            values[3] = decodeString(stringBytes[16], key, (short) (key | 0x21));
            values[4] = yVal;
            values[5] = decodeString(stringBytes[16], stringBytes[48], (short) (stringBytes[132] + 1));
            values[6] = zVal;
            values[7] = decodeString(stringBytes[40], stringBytes[16], (short) (stringBytes[16] | 0x9d));
            values[8] = magnitude;
            values[9] = decodeString((byte) -stringBytes[55], stringBytes[16], (short) stringBytes[170]);
            values[10] = cooldown;
            values[11] = decodeString((byte) -stringBytes[56], stringBytes[16], (short) (stringBytes[16] | 0x7a));
            values[12] = state;
            values[13] = decodeString(stringBytes[15], stringBytes[16], (short) (stringBytes[16] | 0x96));
            values[14] = amplitudeSum;
            values[15] = decodeString(stringBytes[92], stringBytes[16], (short) (stringBytes[16] | 0xa5));
            values[16] = peakTotal;
            values[17] = decodeString(stringBytes[40], stringBytes[16], (short) (stringBytes[16] | 0xb1));
            values[18] = debounceCounter;
            values[19] = decodeString(stringBytes[153], stringBytes[16], (short) (stringBytes[16] | 0x92));
            values[20] = lastPeak;
            values[21] = decodeString((byte) -stringBytes[56], stringBytes[16], (short) (stringBytes[16] | 0x65));
            values[22] = valley;
            Logger.getInstance().log(EventTypes.EventType.DETECTOR_STATE, values);
        }
    }

    // Compares the newer half of the history with the older half and returns the larger swing count
    private static int countOscillations(double[] data) {
        // Index 0 is the newest sample, so a difference above 2 means a sample is more than 2
        // higher than the one 8 samples older. Each axis therefore yields at most 8 swings in
        // either direction.
        int upCount = 0;
        int downCount = 0;
        int idx = 0;

        while (true) {
            boolean condition;
            if (idx <= 7) {
                condition = true;
            } else {
                condition = false;
            }

            if (condition) {
                double diff = data[idx] - data[idx + 8];
                if (diff > 2.0) {
                    upCount++;
                }
                if (diff < -2.0) {
                    downCount++;
                }
                idx++;
            } else {
                break;
            }
        }

        int result;
        boolean preferUp = upCount > downCount;
        if (preferUp) {
            result = upCount;
        } else {
            result = downCount;
        }
        return result;
    }

    private static int sampleCount;

    public static boolean isCountReached() {
        // Equality works because sampleCount is capped at 10, so this is true once 10 or more
        // consecutive samples have stayed beyond the range.
        return sampleCount == 10;
    }

    public static boolean isActive() {
        return active;
    }

    public static void clearActive() {
        active = false;
    }

    public final void decrementDebounce() {
        // Each decrement method stops at 0 and never goes negative.
        if (debounceCounter > 0) {
            debounceCounter--;
        }
    }

    public final void decrementCooldown() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    public final void decrementPending() {
        if (pendingRequests > 0) {
            pendingRequests--;
        }
    }

    public final int getActiveMarks() {
        return activeMarks;
    }

    /**
     * pendingRequests is not changed here, so every call counts motionState again until
     * decrementPending lowers it.
     */
    public final int tryFlushPending() {
        int result = 0;
        if (pendingRequests > 0) {
            CounterStore.incrementCounter(motionState);
            result = 1;
        }
        return result;
    }

    public final int getShakeFlag() {
        // Normalizes any positive count to 1.
        return shakeFlag > 0 ? 1 : 0;
    }

    public final void decrementShakeFlag() {
        if (shakeFlag > 0) {
            shakeFlag--;
        }
    }

    public final int getPeakTotal() {
        return peakTotal;
    }

    public final long getLastEventTime() {
        return lastEventTime;
    }

    /**
     * Only the sum is cleared; the peakValues entries stay, and their later eviction still
     * subtracts them from the new sum.
     */
    public final void resetAmplitudeSum() {
        amplitudeSum = 0.0;
    }

    private static void initStringBytes() {
        stringBytes = new byte[]{91, -74, 63, 105, -10, 35, -34, 3, -7, 13, 5, -1, -13, 32,
                -35, 7, 0, 5, -5, 7, 71, -83, 14, -15, 84, -84, 5, 79, -84, 2,
                -3, 16, -34, 0, -2, -7, 7, -13, 3, 2, 8, -15, 15, -13, 82,
                -68, 3, -19, 19, 32, -34, -7, 17, -8, 8, -9, -6, 67, -10, -11, 1,
                2, -5, 7, 71, -67, -12, -6, 7, -6, 15, -13, 82, -65, -1, -13, -7,
                17, 69, -17, 1, 16, -70, -9, -3, 82, -77, -2, -3, 13, 69, -84, 12,
                7, -13, 78, -18, 2, 16, -83, 14, 2, -12, 1, 10, -15, 23, -11, -11,
                0, 7, -20, -10, -11, 1, 2, -5, 7, 71, -68, -1, -15, 15, 2, -17,
                15, 1, 26, -33, 19, -19, 15, 52, -33, -14, -1, 11, -5, 13, -19, 11,
                -6, 1, 42, -37, -10, -1, 19, -13, 11, -2, 29, -21, 4, -10, 26, -34,
                8, 22, -10, -11, 1, 12, -6, -7, 5, -11, -1, 17, -1, 44, -34, 0,
                16, -33, 15, -11, 45, -44, -6, 7, -6, 32, -34, -7, 17, -8, 8, -9,
                -6};
    }

    /**
     * Produces length + 1 bytes. The first byte is 109 - key, and each later byte subtracts the
     * next table entry, starting at stringBytes[offset + 5]. For example, key 9 with entries 3 and
     * -2 and length 2 gives 100, 97, 99. The high-byte-0 String constructor maps each byte to one
     * char, and the result is interned.
     */
    private static String decodeString(short length, byte key, int offset) {
        byte[] buffer = new byte[length + 1];
        int idx = 0;
        int state = offset + 4;
        int delta = 109 - key;

        while (true) {
            buffer[idx] = (byte) delta;
            int nextIdx = idx + 1;
            if (idx != length) {
                state++;
                byte b = stringBytes[state];
                delta -= b;
                idx = nextIdx;
            } else {
                return new String(buffer, 0).intern();
            }
        }
    }
}
