/*
 * Keeps up to five scores received no more than ten seconds apart. From them it derives a damped
 * average of the newest run of scores at or above 0.2. addSample stores that average and returns
 * true only when it moves more than 0.05 from the stored value. getAverage recomputes it, or
 * returns 0 when the samples are missing or stale.
 */
package fenronor.mobility.internal;

import java.util.HashMap;
import java.util.LinkedList;

public final class ValueSmoother {
    private double smoothed = 0.0;
    private long lastSampleTime;
    private LinkedList<Double> samples;

    public final boolean addSample(double score) {
        boolean smoothedChanged = false;
        long now = System.currentTimeMillis();

        // A gap of more than 10000 ms drops all earlier scores, so stale readings never mix with
        // the new one.
        if (now - lastSampleTime > 10000) {
            samples.clear();
        }

        samples.add(score);

        // Caps the window at five; poll removes the oldest score.
        if (samples.size() > 5) {
            samples.poll();
        }

        lastSampleTime = now;
        double average = computeWeightedAverage();

        // For example, with 0.50 stored, an average of 0.54 leaves it unchanged and returns false,
        // while 0.56 replaces it and returns true.
        if (Math.abs(average - smoothed) > 0.05) {
            smoothedChanged = true;
        }

        if (smoothedChanged) {
            smoothed = average;
        }

        return smoothedChanged;
    }

    /**
     * Returns 0.0 after 10 s without a sample, not the last stored value.
     */
    public final double getAverage() {
        return samples.size() == 0 ||
           (System.currentTimeMillis() - lastSampleTime) > 10000 ? 0.0 : computeWeightedAverage();
    }

    /**
     * Walks from the newest score back and stops at the first one below 0.2. It averages the
     * scores counted, multiplies by the weight for that count and truncates to two decimals. For
     * samples 0.1, 0.25, 0.5, 0.75: three are counted, the mean is 0.5, times 0.75 gives 0.375,
     * which truncates to 0.37.
     */
    private double computeWeightedAverage() {
        int count = 0;
        double totalWeight = 0;

        for (int i = samples.size() - 1; i >= 0; i--) {
            if (samples.get(i) < 0.2) {
                break;
            }

            totalWeight += samples.get(i);
            count++;
        }

        return count > 0 ? (int) (((Double) weights.get(count)).doubleValue() * (totalWeight / count) * 100) / 100.0 : 0.0;
    }

    /**
     * Damps the average when few qualifying scores exist. count is between 1 and 5 whenever it is
     * looked up, since the window never holds more than five.
     */
    private final static HashMap weights = new HashMap();

    static {
        weights.put(1, 0.4);
        weights.put(2, 0.6);
        weights.put(3, 0.75);
        weights.put(4, 0.9);
        weights.put(5, 1.0);
    }

    {
        // Created per instance before any method runs, so addSample and getAverage never see a
        // null list.
        samples = new LinkedList<>();
    }
}
