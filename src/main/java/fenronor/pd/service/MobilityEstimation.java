/*
 * Classifies accelerometer samples into walking-like, driving-like, slight and still motion, and
 * tracks phone repositioning. Each estimate call turns the sample's magnitude into a delta around
 * gravity and follows alternating peaks and valleys around a smoothed mean. Each completed swing
 * is graded into ring buffers that feed a walk sum, a step count, a drive-flag sum and a
 * slight-movement count. The same call compares axis histories to spot orientation changes,
 * updates the walking and stop-condition state kept by MobilityService and HALFLocationProvider,
 * and optionally logs every value. init must run before estimate; callers poll the getters and age
 * the counters with the dec methods.
 */
package fenronor.pd.service;

import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.Arrays;

public class MobilityEstimation {

    /**
     * A single sample above this sets movementCounter, and a peak-to-valley swing above it counts
     * as a step.
     */
    private static final double movementThreshold = 3.0;
    private static final double lowMotionThreshold = 0.4;
    /**
     * Swings above this only mark slight movement; swings between 0.4 and 3.0 also add a drive
     * flag.
     */
    private static final double restThreshold = 0.2;
    /**
     * A rise of more than this between two consecutive deltas sets movement1Counter to
     * minSampleCount.
     */
    private static final double jerkThreshold = 1.5;

    private static final int minSampleCount = 10;
    private static final int movementWindow = 5;
    private static final int toneDurationMs = 200;
    /**
     * motionDirection starts rising (1), so the first swing is measured from a valley of 0.
     */
    private static final int initialState = 1;

    private int windowCount;

    private double smoothedDelta;

    private int movementCounter;
    private int movement1Counter;

    /**
     * 1 while the delta is rising toward a peak and -1 while it is falling toward a valley.
     */
    private int motionDirection;
    private double peakValue;
    private double valleyValue;

    /**
     * Sum of the clamped step swings still inside the 75-slot sampleBuffer window.
     */
    private double walkSum;
    private int walkCounter;
    /**
     * Holds the walkCounter value from the previous call, so walk changes are acted on only once.
     */
    private int previousWalkCounter;

    private int stepCount;

    private double lastDelta;

    private double[] sampleBuffer;
    private int sampleIndex;

    /**
     * Set to 1 when enough drive flags accumulate; only decDriving lowers it.
     */
    private int driveStateCounter;
    private int slightMovementCounter;
    /**
     * Number of drive flags set in the 150-slot driveFlags window, minus any decSumDrive calls.
     */
    private int sumDrive;

    private int[] driveFlags;
    private int bufferIndex;

    private int[] slightMovementFlags;
    private int historyIndex;

    private final static double unitDelta = 1.0;
    private final static double maxDeltaLimit = 6.0;

    /**
     * Static, so one instance's detection or reset is seen by every instance.
     */
    private static boolean axisChangeDetected = false;
    /**
     * Axis histories with the newest sample at index 0, shifted by one slot on every estimate
     * call.
     */
    private double[] axisX;
    private double[] axisY;
    private double[] axisZ;

    private static int axisChangeDiffSum;

    /**
     * -1 until the first estimate call decides it, then 1 or 0; it is never set back to -1, even
     * by init.
     */
    private int halfState = -1;
    /**
     * Time at which walkSum first went above walkSumLimit in the current run; 0 means no run is
     * being timed.
     */
    private long lastCheckTime = 0;
    private boolean stopConditionPending = false;

    private long lastAxisChangeTime = 0;

    /**
     * walkSum can only reach 60 with at least ten steps in the window, because each step adds at
     * most 6.0.
     */
    private final static double walkSumLimit = 60.0;
    private static final int driveSumLimit = 30;
    private final static int wifiDriveSumLimit = 15;

    /**
     * calcAxisDiff returns 0 to 8 per axis, so the sum ranges 0 to 24 and exceeding 15 takes at
     * least 16 of the 24 comparisons.
     */
    private final static int axisSumLimit = 15;

    private final static int halfRangeWindow = 8;
    private final static int sampleWindowCount = 5;

    /**
     * Twice halfRangeWindow, so calcAxisDiff can read index i + 8 for i up to 7 without leaving
     * the array.
     */
    private final static int axisBufferSize = 16;

    public MobilityEstimation() { }

    /**
     * Allocates every buffer, so estimate fails on a null array if it is called before init.
     * halfState, lastCheckTime, movement1Counter and drivePositionCount are left as they are.
     */
    public void init() {
        this.windowCount = sampleWindowCount;

        smoothedDelta = 0.0;

        movementCounter = 0;

        driveStateCounter = 0;

        motionDirection = initialState;

        peakValue = 0.0;
        valleyValue = 0.0;

        walkCounter = 0;

        // With windowCount 5 this gives 75 slots, so a step drops out of walkSum and stepCount 75
        // samples after it was recorded.
        sampleBuffer = new double[windowCount * 15];
        sampleIndex = 0;

        bufferIndex = 0;
        historyIndex = 0;
        walkSum = 0.0;

        previousWalkCounter = 0;

        sumDrive = 0;

        // 150 slots each, so drive and slight-movement flags expire after twice as many samples as
        // steps do.
        driveFlags = new int[windowCount * 20];
        slightMovementFlags = new int[windowCount * 20];
        slightMovementCounter = 0;

        lastDelta = 0.0;
        stepCount = 0;

        Arrays.fill(sampleBuffer, 0.0);
        Arrays.fill(driveFlags, 0);
        Arrays.fill(slightMovementFlags, 0);

        axisX = new double[axisBufferSize];
        axisY = new double[axisBufferSize];
        axisZ = new double[axisBufferSize];

        Arrays.fill(axisX, 0.0);
        Arrays.fill(axisY, 0.0);
        Arrays.fill(axisZ, 0.0);

        // These are static, so calling init on any instance clears them for all instances.
        axisChangeDiffSum = 0;
        axisChangeDetected = false;
    }

    /**
     * Analyzes a new accelerometer sample: updates motion counters, peak/valley tracking,
     * step detection and the sliding windows, then evaluates walking, driving,
     * axis-change and drive-position state.
     *
     * @param x accelerometer X axis (m/s^2)
     * @param y accelerometer Y axis (m/s^2)
     * @param z accelerometer Z axis (m/s^2)
     */
    public void estimate(float x, float y, float z) {

        // With windowCount 5 and movementWindow 5 this is 1/25 = 0.04, so smoothedDelta keeps 96%
        // of its old value each sample and follows roughly the last 25 deltas.
        double forgetFactor = 1.0 / (windowCount * movementWindow);
        double residual = 1.0 - forgetFactor;

        // A device at rest reads near 0. For example, a sample of (3, 4, 12) has magnitude 13,
        // giving a delta of 3.2, which exceeds movementThreshold.
        double delta = Math.sqrt((double) x * x + (double) y * y + (double) z * z) - 9.8;

        // Decided once, on the first sample
        if (halfState < 0) {
            // halfState becomes 1 only when HALF is running, not all stop conditions are active,
            // and the scenario name matches the decoded string.
            if (MobilityService.isHALFRunning()
                    && !HALFLocationProvider.getInstance().isActivateAllStopConditions()
                    && MobilityService.getHALFScenario().equalsIgnoreCase(
                            decodeString(encryptedTable[7], (byte) (encryptedTable[151] + 1), 128))) {
                halfState = 1;
            } else {
                halfState = 0;
            }
        }

        // lastDelta starts at 0. A step from 0.2 to 2.0 is a rise of 1.8, which sets
        // movement1Counter to 10.
        if (delta - lastDelta > jerkThreshold) {
            movement1Counter = minSampleCount;
        }
        lastDelta = delta;

        smoothedDelta = residual * smoothedDelta + forgetFactor * delta;

        if (delta > movementThreshold) {
            movementCounter = movementWindow;
        }

        // The slot about to be reused still holds what was recorded one window ago, so that entry
        // is removed from the running totals before the slot is cleared.
        walkSum -= sampleBuffer[sampleIndex];
        if (sampleBuffer[sampleIndex] > 0)
            stepCount--;
        sampleBuffer[sampleIndex] = 0.0;

        sumDrive -= driveFlags[bufferIndex];
        driveFlags[bufferIndex] = 0;
        // decSumDrive can lower sumDrive without clearing a flag, so subtracting an expiring flag
        // could go below zero without this floor.
        if (sumDrive < 0)
            sumDrive = 0;

        slightMovementCounter -= slightMovementFlags[historyIndex];
        slightMovementFlags[historyIndex] = 0;
        if (slightMovementCounter < 0)
            slightMovementCounter = 0;

        // A swing is measured when a rising phase ends, that is, when the delta falls below the
        // smoothed mean. For example, with a peak of 4.2 and a previous valley of -1.0, a swing of
        // 5.2 is stored as a step. A swing of 1.0 adds a drive flag and a slight flag. A swing of
        // 0.3 adds only a slight flag.
        if (motionDirection == 1) {
            if (delta > peakValue) {
                peakValue = delta;
            }
            if (delta < smoothedDelta) {
                if (Math.abs(peakValue - valleyValue) > movementThreshold) {
                    double temp = Math.abs(peakValue - valleyValue);
                    // The swing already exceeds 3.0, so only the upper clamp can act. A 7.5 swing
                    // is stored as 6.0.
                    temp = Math.max(temp, unitDelta);
                    temp = Math.min(temp, maxDeltaLimit);

                    sampleBuffer[sampleIndex] = temp;

                    walkSum += temp;
                    stepCount++;
                } else if (Math.abs(peakValue - valleyValue) > lowMotionThreshold) {
                    driveFlags[bufferIndex] = 1;
                    sumDrive++;
                }

                if (Math.abs(peakValue - valleyValue) > restThreshold) {
                    slightMovementFlags[historyIndex] = 1;
                    slightMovementCounter++;
                }
                // The falling phase starts at the current sample, so the next swing is measured
                // from this valley.
                motionDirection = -1;
                valleyValue = delta;
            }
        } else if (motionDirection == -1) {
            // A new low still above the smoothed mean (possible after the mean has dropped) flips
            // straight back to rising and starts the peak there.
            if (delta < valleyValue) {
                valleyValue = delta;
                if (delta > smoothedDelta) {
                    motionDirection = 1;
                    peakValue = delta;
                }
            } else if (delta > smoothedDelta) {
                motionDirection = 1;
                peakValue = delta;
            }
        }

        // The three indices advance together but wrap at 75, 150 and 150, so they point to the
        // same sample only within their own buffer.
        sampleIndex++;
        bufferIndex++;
        historyIndex++;

        if (sampleIndex >= windowCount * 15) {
            sampleIndex = 0;
        }

        if (bufferIndex >= windowCount * 20) {
            bufferIndex = 0;
        }

        if (historyIndex >= windowCount * 20) {
            historyIndex = 0;
        }

        // walkCounter is only raised here. It stays 1 until decWalking lowers it, even after
        // walkSum falls.
        if (walkSum >= walkSumLimit) {
            walkCounter = 1;
        }

        if (halfState == 1) {

            // walkSum must stay strictly above 60 on every sample for more than 20 seconds. Any
            // sample at or below 60 restarts the timer.
            if (walkSum > walkSumLimit) {
                if (lastCheckTime == 0) {
                    lastCheckTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastCheckTime > 20000) {

                    HALFLocationProvider.getInstance().setActivateAllStopConditions(true);
                    // Setting halfState to 0 makes this check and its log happen at most once per
                    // instance.
                    halfState = 0;
                    NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                            decodeString(40, (byte) -encryptedTable[111], encryptedTable[11]),
                            decodeString(encryptedTable[158], encryptedTable[16], encryptedTable[16] | 0x35));
                }
            } else {
                lastCheckTime = 0;
            }
        }


        // Acts only on the sample where walkCounter changes, in either direction; setWalking
        // reports both the start and the end.
        if (walkCounter != previousWalkCounter) {
            if (walkCounter == 1) {
                // The main loop is started with 15 only when walking begins, the algorithm state
                // is 1 and no charger is connected. The tone is added only when sound
                // notifications are on.
                if (MobilityService.getAlgorithmState() == 1) {
                    if (!MobilityService.isConnectedToCharger()) {
                        if (MobilityService.getSoundNotificationStatus()) {
                            ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
                            toneG.startTone(93, toneDurationMs);
                        }
                        MobilityService.startMainLoop(15);
                    }
                }
            }

            HALFLocationProvider.getInstance().setWalking(walkCounter == 1);

            // Unlike the timed check above, this path does not depend on halfState and activates
            // all stop conditions as soon as walking begins.
            if (walkCounter == 1 && MobilityService.isHALFRunning()
                    && MobilityService.getHALFScenario().equalsIgnoreCase(
                            decodeString(encryptedTable[7], (byte) (encryptedTable[151] + 1), 128))) {
                HALFLocationProvider.getInstance().setActivateAllStopConditions(true);
                NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.HALF,
                        decodeString(40, (byte) -encryptedTable[111], encryptedTable[11]),
                        decodeString(encryptedTable[158], (byte) -encryptedTable[128], (byte) -encryptedTable[128] | 0x4a));
            }
        }
        previousWalkCounter = walkCounter;

        // On a connection other than Wi-Fi fewer drive flags are enough
        if (!MobilityService.getInternetConnectionStatus()) {
            if (sumDrive >= driveSumLimit)
                driveStateCounter = 1;
        } else if ((sumDrive >= wifiDriveSumLimit && !MobilityService.isWifiConnceted()) || sumDrive >= driveSumLimit) {
            driveStateCounter = 1;
        }

        // Uses the histories as they were before this sample is shifted in, so the current reading
        // affects the next call's sum.
        axisChangeDiffSum = calcAxisDiff(axisX) + calcAxisDiff(axisY) + calcAxisDiff(axisZ);

        if (axisChangeDiffSum > axisSumLimit) {
            // startMainLoop(16) runs only on the change from not detected to detected. Later
            // samples above the limit just refresh the timestamp.
            if (!axisChangeDetected && MobilityService.getAlgorithmState() == 1 && !MobilityService.isConnectedToCharger()) {
                MobilityService.startMainLoop(16);
            }
            axisChangeDetected = true;
            lastAxisChangeTime = System.currentTimeMillis();
        }

        // Shift the axis history by one sample, tracking the smallest and largest X and Y values
        double minX = x;
        double minY = y;
        double maxX = x;
        double maxY = y;

        // Copies from the end toward the front, so each value is moved before its slot is
        // overwritten. The oldest value is dropped and left out of the min and max.
        for (int i = axisBufferSize - 1; i > 0; i--) {

            axisX[i] = axisX[i - 1];
            axisY[i] = axisY[i - 1];
            axisZ[i] = axisZ[i - 1];

            minY = Math.min(minY, axisY[i]);
            minX = Math.min(minX, axisX[i]);
            maxY = Math.max(maxY, axisY[i]);
            maxX = Math.max(maxX, axisX[i]);
        }

        axisX[0] = x;
        axisY[0] = y;
        axisZ[0] = z;

        // Count consecutive drive-position samples, capped at 10
        if (minY > 7.0 || minX > 7.0 || maxY < -7.0 || maxX < -7.0) {
            drivePositionCount++;
        } else {
            drivePositionCount = 0;
        }
        // The cap makes getDrivePosition true after ten consecutive qualifying samples and false
        // on the first sample that does not qualify.
        if (drivePositionCount > 10) {
            drivePositionCount = 10;
        }

        if (MobilityService.getAccelerometerLogType()) {
            // The label keys are derived from cipherKey by shifts. Each decodeString call builds
            // one label that precedes the value logged after it.
            byte halfKey = (byte) (cipherKey >>> 1);
            byte quarterKey = (byte) (cipherKey >>> 2);
            byte doubledQuarterKey = (byte) (quarterKey << 1);
            byte stateKey = encryptedTable[170];
            byte maskedStateKey = (byte) (stateKey & 0xf7);
            NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.ACCELEROMETER,
                    decodeString(encryptedTable[16], (byte) (encryptedTable[16] | 0x1f), encryptedTable[0]),
                    decodeString(encryptedTable[106], halfKey, halfKey + 5),
                    x,
                    decodeString(quarterKey, doubledQuarterKey, doubledQuarterKey + 5),
                    y,
                    decodeString(encryptedTable[3], halfKey, halfKey + 5),
                    z,
                    decodeString(stateKey, (byte) (stateKey - 4), 157),
                    delta,
                    decodeString(stateKey, (byte) (stateKey - 5), stateKey),
                    movement1Counter,
                    decodeString(stateKey, encryptedTable[143], encryptedTable[143] | 0x50),
                    motionDirection,
                    decodeString(stateKey, (byte) (stateKey - 3), 150),
                    walkSum,
                    decodeString(stateKey, maskedStateKey, maskedStateKey | 0x81),
                    stepCount,
                    decodeString(stateKey, (byte) (stateKey - 4), 177),
                    movementCounter,
                    decodeString(stateKey, stateKey, 146),
                    peakValue,
                    decodeString(stateKey, encryptedTable[143], cipherKey + 4),
                    valleyValue);
        }
    }

    private final static double scenario1_5_axisDiffThreshold = 2.0;

    /**
     * Compares each of the newest eight axis samples to the sample eight places older and
     * counts how many differences exceed +/- scenario1_5_axisDiffThreshold; returns the
     * larger of the positive/negative counts.
     *
     * @param axisData axis samples buffer, newest first
     * @return count indicating magnitude of axis difference
     */
    public int calcAxisDiff(double[] axisData) {
        // Each count is at most halfRangeWindow (8).
        int diffNegative = 0;
        int diffPositive = 0;
        double diff;

        for (int i = 0; i < halfRangeWindow; i++) {
            // Compares samples eight positions apart. A steady tilt of more than 2.0 over eight
            // samples makes all eight comparisons count on the same side.
            diff = axisData[i] - axisData[i + halfRangeWindow];
            if (diff > scenario1_5_axisDiffThreshold)
                diffPositive++;
            if (diff < -scenario1_5_axisDiffThreshold)
                diffNegative++;
        }

        // Returns the larger one-sided count, so a reading that moves up and back down scores
        // lower than a shift in one direction.
        return (diffPositive > diffNegative ? diffPositive : diffNegative);
    }

    /**
     * Returns whether detected movement exists.
     *
     * @return 1 if movement detected, 0 otherwise
     */
    public int getMovement() {
        // movementCounter is set to 5 by a sample above 3.0, so this stays 1 for five decMovement
        // calls unless another such sample refreshes it.
        return movementCounter > 0 ? 1 : 0;
    }

    /**
     * Returns whether a sudden rise in acceleration was seen recently.
     *
     * @return 1 if movement1 detected, 0 otherwise
     */
    public int getMovement1() {
        // Stays 1 for ten decMovement1 calls after a jerk.
        return movement1Counter > 0 ? 1 : 0;
    }

    /**
     * Returns whether slight movement (small peak-valley) is present.
     *
     * @return 1 if slight movement detected, 0 otherwise
     */
    public int getSlightMovement() {
        // Counts swings above 0.2 that ended within the last 150 samples. No method lowers it
        // apart from expiry.
        return slightMovementCounter > 0 ? 1 : 0;
    }

    /**
     * Returns the computed sum of axis-differences used to detect axis-change events.
     *
     * @return axis change diff sum
     */
    public int getAxisChangeDiffSum() {
        // Value from the most recent estimate call, from 0 to 24. It is static, so it is shared by
        // all instances.
        return axisChangeDiffSum;
    }

    /**
     * Returns whether a 'drive position' (in-car mounting) is currently believed present.
     *
     * @return true if drive position detected
     */
    public boolean getDrivePosition() {
        return drivePositionCount == 10;
    }

    /**
     * Stays true from the first sample whose axis sum exceeds 15 until gotAxisChangeDetected
     * clears it.
     */
    public boolean getAxisChangeDetected() {
        return axisChangeDetected;
    }

    /**
     * Resets the axisChangeDetected flag.
     */
    public void gotAxisChangeDetected() {
        axisChangeDetected = false;
    }

    /**
     * Decrements movement counter if positive.
     */
    public void decMovement() {
        if (movementCounter > 0)
            movementCounter--;
    }

    /**
     * Decrements movement1 counter if positive.
     */
    public void decMovement1() {
        if (movement1Counter > 0)
            movement1Counter--;
    }

    /**
     * Decrements driving counter if positive.
     */
    public void decDriving() {
        if (driveStateCounter > 0)
            driveStateCounter--;
    }

    /**
     * Decrements the internal sumDrive counter (used to reduce driving score over time).
     */
    public void decSumDrive() {
        // Removes one from the sum without clearing a slot. The expiring flag is later absorbed by
        // the zero floor in estimate.
        if (sumDrive > 0)
            sumDrive--;
    }

    /**
     * Returns current sumDrive value.
     *
     * @return sumDrive integer
     */
    public int getSumDrive() {
        return sumDrive;
    }

    /**
     * Returns whether there is a pending driving-state evidence.
     *
     * @return 1 if driving state counter > 0, otherwise 0
     */
    public int getDriveState() {
        // Set to 1 by estimate and kept until decDriving, so a drive state persists after sumDrive
        // drops.
        if (driveStateCounter > 0)
            return 1;

        return 0;
    }

    /**
     * Returns whether walking state is active.
     *
     * @return 1 if walk counter > 0, otherwise 0
     */
    public int getWalkState() {
        return walkCounter > 0 ? 1 : 0;
    }

    /**
     * Decrements walking counter if positive.
     */
    public void decWalking() {
        if (walkCounter > 0)
            walkCounter--;
    }

    /**
     * Returns detected step count estimate.
     *
     * @return step count
     */
    public int getStepCount() {
        // Number of step swings recorded within the last 75 samples, since each expiring step slot
        // takes one back off.
        return stepCount;
    }

    /**
     * Returns timestamp of last axis-change detection (ms since epoch).
     *
     * @return last axis change timestamp
     */
    public long getmLastTimeAxisChangeDetected() {
        // 0 until the first detection; updated on every sample that exceeds the limit.
        return lastAxisChangeTime;
    }

    /**
     * Leaves sampleBuffer and stepCount unchanged, so the entries still in the buffer are
     * subtracted from walkSum as they expire.
     */
    public void resetmSumWalk() {
        walkSum = 0;
    }

    private static byte[] encryptedTable = null;
    private static int cipherKey;
    private static int scrambleIndex;
    private static int scrambleSeed;
    /**
     * Static and only set to 0 here, so it carries over across init calls and is shared by all
     * instances.
     */
    private static int drivePositionCount;
    private static int driveTarget;

    static {
        // Runs when the class loads, so the table is filled before any decodeString call.
        initEncryptedTable();
        scrambleIndex = 0;
        scrambleSeed = 1;
        drivePositionCount = 0;
        driveTarget = 10;
    }

    /**
     * Decodes an obfuscated string: each character is the previous one minus the next table entry.
     */
    private static String decodeString(int firstChar, short lengthBase, int offset) {
        // Reads table entries from offset + 5 onward, since index is incremented before the first
        // subtraction.
        int index = offset + 4;
        int value = firstChar + 65;

        byte[] tableRef = encryptedTable;
        // The result holds 49 - lengthBase characters, so lengthBase must be below 49 for the
        // first write to fit.
        int length = 49 - lengthBase;

        byte[] decodedBytes = new byte[length];
        int lastIndex = length - 1;
        int writeIndex = 0;

        while (true) {
            index++;
            decodedBytes[writeIndex] = (byte) value;
            if (writeIndex == lastIndex) {
                break;
            }
            value -= tableRef[index];
            writeIndex++;
        }
        // This String constructor places each byte in the low eight bits of a char with a zero
        // high byte, and intern returns the shared pooled instance.
        return new String(decodedBytes, 0).intern();
    }

    private static void initEncryptedTable() {
        encryptedTable = new byte[]{27, -88, -96, 25, -10, 35, -34, 3, -7, 13, 5, -1, -13, 32, -35, 7, 0, 5, -5, 7, 71, -83, 14,
                -15, 84, -84, 5, 79, -84, 2, -3, 16, -34, 0, -2, -7, 7, -13, 3, 2, 8, -15, 15, -13, 82, -68, 3, -19, 19,
                32, -34, -7, 17, -8, 8, -9, -6, 67, -10, -11, 1, 2, -5, 7, 71, -67, -12, -6, 7, -6, 15, -13, 82, -65,
                -1, -13, -7, 17, 69, -17, 1, 16, -70, -9, -3, 82, -77, -2, -3, 13, 69, -84, 12, 7, -13, 78, -18, 2, 16,
                -83, 14, 2, -12, 1, 10, -15, 23, -11, -11, 0, 7, -20, -10, -11, 1, 2, -5, 7, 71, -68, -1, -15, 15, 2,
                -17, 15, 1, 26, -33, 19, -19, 15, 52, -33, -14, -1, 11, -5, 13, -19, 11, -6, 1, 42, -37, -10, -1, 19,
                -13, 11, -2, 29, -21, 4, -10, 26, -34, 8, 22, -10, -11, 1, 12, -6, -7, 5, -11, -1, 17, -1, 44, -34, 0,
                16, -33, 15, -11, 45, -44, -6, 7, -6, 32, -34, -7, 17, -8, 8, -9, -6};
        cipherKey = 0x61;
    }

}
