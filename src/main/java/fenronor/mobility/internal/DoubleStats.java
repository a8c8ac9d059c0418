package fenronor.mobility.internal;

import java.util.Arrays;

/**
 * Holds a copy of a sample and derives sum, median, spread and variance from it; the no-arg
 * constructor leaves values null, so every instance method then throws.
 */
final class DoubleStats {
    private double[] values = null;
    private boolean sortPending = true;
    int count;

    public DoubleStats() {
    }

    public DoubleStats(double[] values) {
        // Copies the input so sorting in median() never reorders the caller's array.
        this.values = Arrays.copyOf(values, values.length);
        count = values.length;
    }

    public final double sum() {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    /** Largest value minus smallest value. */
    public final double range() {
        double min = values[0];
        double max = values[0];
        for (double value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return max - min;
    }

    /** Mean of the squared values. */
    public final double energy() {
        double sum = 0;
        for (double value : values) {
            sum += value * value;
        }
        return sum / count;
    }

    public final double median() {
        if (sortPending) {
            // Sorts the stored copy in place and sortPending is never cleared, so every call sorts
            // again; an empty array fails on index -1.
            Arrays.sort(values);
        }
        double median = 0;
        // Even length averages the two middle values: {1, 2, 3, 4} gives (2 + 3) / 2 = 2.5.
        if (values.length % 2 == 0) {
            median = (values[values.length / 2 - 1] + values[values.length / 2]) / 2;
        } else {
            median = values[values.length / 2];
        }
        return median;
    }

    public final double sampleVariance() {
        // Divides by count - 1 (Bessel's correction); one sample gives 0 / 0 = NaN.
        double mom1 = sum() / count;
        double var = 0;
        for (double v : values) {
            var += (mom1 - v) * (mom1 - v);
        }
        var /= (count - 1);
        return var;
    }

    public final double medianAbsoluteDeviation() {
        // Works on a copy because median() sorts values in place and the deviations must not
        // overwrite the sample.
        double[] vals = Arrays.copyOf(values, values.length);
        double med = median();
        for (int i = 0; i < vals.length; i++) {
            vals[i] = Math.abs(vals[i] - med);
        }
        Arrays.sort(vals);
        double medianAbsoluteDeviation;
        if (vals.length % 2 == 0) {
            medianAbsoluteDeviation = (vals[vals.length / 2 - 1] + vals[vals.length / 2]) / 2;
        } else {
            medianAbsoluteDeviation = vals[vals.length / 2];
        }

        return medianAbsoluteDeviation;
    }

    /**
     * Scales entries to sum to 1: {1, 3} becomes {0.25, 0.75}; a zero sum yields NaN or
     * infinities.
     */
    public static double[] normalize(double[] input) {
        double[] var = Arrays.copyOf(input, input.length);
        double sum = 0;
        for (double t : var) {
            sum += t;
        }

        for (int i = 0; i < var.length; i++) {
            var[i] = var[i] / sum;
        }
        return var;
    }

    /**
     * Ties keep the first index because only a strictly greater value replaces max; an empty array
     * throws.
     */
    public static int indexOfMax(double[] floats) {

        double max = floats[0];
        int index = 0;

        for (int i = 1, len = floats.length; i < len; i++) {
            if (floats[i] > max) {
                max = floats[i];
                index = i;
            }
        }

        return index;
    }

    public static double mean(double[] values) {
        double sum = 0.0;
        for (double value : values) {
            sum += value;
        }
        // An empty array gives 0.0 / 0 = NaN.
        return sum / values.length;
    }

    /**
     * Population variance computed in one pass from the sum and the sum of squares.
     */
    public static double variance(double[] values) {

        double sxs, sx, val;

        sxs = 0.0;
        sx = 0.0;
        for (double value : values) {
            val = value;
            sx += val;
            sxs += val * val;
        }
        double n = values.length;
        // E[x²] - E[x]²: for {1, 3}, 5 - 4 = 1; may come out slightly negative from rounding when
        // values are large and close together.
        double vari = (sxs / n) - (sx / n) * (sx / n);
        return vari;
    }
}
