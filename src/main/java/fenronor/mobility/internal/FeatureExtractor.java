/*
 * Holds copies of three-axis sample series with per-axis statistics, and offers two static
 * helpers: magnitude turns equal-length x, y and z series into per-sample Euclidean norms, and
 * correlation turns two series into a Pearson coefficient. Until setSamples runs, the series and
 * stats fields are null and length is zero. Both helpers check their inputs before computing and
 * throw IllegalArgumentException with a message that decodeString builds from the byte table. The
 * helpers also rewrite the shared static cursorA and cursorB as they run, but no returned value
 * ever depends on those fields.
 */
package fenronor.mobility.internal;

public final class FeatureExtractor {
    /**
     * Read only by decodeString, which treats a run of it as steps added to a running byte value.
     */
    private static final byte[] encodedBytes = {47, -88, -91, -101, 44, 3, 0, -13, 7, -11, 19, -11, 6, -1, -52, -26, 41, 37, 2, 5, -1, -84, 65, 17, 0, -17, 24, -6, -83, 79, -9, -70, 68, 5, -3, 0, -1, 13, -13, 9, 6, -84, 83, -10, 17, -21, 14, 44, 3, 0, -13, 7, -11, 19, -11, 6, -1, -52, -26, 41, 37, 2, 5, -1, -84, 65, 17, 0, -17, 24, -6, -83, 77, 8, -2, 1, -84, 66, 3, -69, 71, 11, -13, -4, 19, -15, 13, -82, 84, -12, -7, 13, -78, 17};
    /**
     * Static, so shared by every instance; the helpers write both, and each choice made on their
     * parity leads to the same result.
     */
    private static int cursorA = 0;
    private static int cursorB = 1;
    DoubleStats zStats;
    DoubleStats magnitudeStats;
    public int sampleCount;
    double[] magnitudeValues;
    DoubleStats yStats;
    /**
     * Taken from the x series alone; setSamples does not compare it with the y and z lengths.
     */
    int length;
    double[] zValues;
    double[] yValues;
    double[] xValues;
    private float[] rawSamples;
    DoubleStats xStats;
    public double[] features = null;

    /**
     * Replaces the stored series with clones, so later writes to the caller's arrays do not reach
     * this object. A null argument throws NullPointerException at its clone, after any earlier
     * fields were already replaced.
     */
    public final void setSamples(float[] samples, double[] xs, double[] ys, double[] zs) {
        this.xValues = (double[]) xs.clone();
        this.yValues = (double[]) ys.clone();
        this.zValues = (double[]) zs.clone();
        this.rawSamples = (float[]) samples.clone();
        // Each DoubleStats is handed the stored clone, not the caller's array.
        this.xStats = new DoubleStats(this.xValues);
        this.yStats = new DoubleStats(this.yValues);
        this.zStats = new DoubleStats(this.zValues);
        this.length = xValues.length;
    }

    // Euclidean norm of each (x, y, z) sample; the arrays must have equal length greater than one.
    static double[] magnitude(double[] xs, double[] ys, double[] zs) {
        // Checks run in order: x against y length, x against z length, then size. Both mismatches
        // share one message; a series of zero or one element gets a different one.
        switch (xs.length != ys.length ? 20 : 49) {
            case 49:
                switch (xs.length != zs.length ? 83 : 40) {
                    case 40:
                        switch (xs.length <= 1 ? 1 : 36) {
                            case 36:
                                int length = xs.length;
                                double[] result = new double[xs.length];
                                int i = 0;
                                // Each pass takes one of two paths chosen by the state flags:
                                // compute element i and loop again, or, once i reaches length,
                                // return the filled array.
                                loop0:
                                while (true) {
                                    boolean loop = false;
                                    int state = 0;
                                    if (i < length) {
                                        state = 0;
                                    }else{
                                        state = 0;
                                        loop = true;
                                    }
                                    while (true) {
                                        if (loop) {
                                            switch (state) {
                                                case 0:
                                                    return result;
                                                case 1:
                                                    cursorB = (cursorA + 27) % 128;
                                                    if (cursorB % 2 == 0) {
                                                    }
                                                    // Example: x 3, y 4, z 0 gives sqrt(9 + 16 + 0) = 5.
                                                    result[i] = Math.sqrt((xs[i] * xs[i]) + (ys[i] * ys[i]) + (zs[i] * zs[i]));
                                                    i++;
                                                    cursorB = (cursorA + 109) % 128;
                                                    if (cursorB % 2 == 0) {
                                                    }
                                                    continue loop0;
                                                default:
                                                    loop = false;
                                                    continue;
                                            }
                                        }else{
                                            state = 1;
                                            loop = true;
                                        }
                                    }
                                }
                            // Reached only when all three lengths match but are zero or one.
                            default:
                                throw new IllegalArgumentException(decodeString((byte) encodedBytes[6], (byte) encodedBytes[6], (byte) encodedBytes[6]).intern());
                        }
                    default:
                        cursorB = (cursorA + 119) % 128;
                        switch (cursorB % 2 == 0 ? 30 : 59) {
                            case 59:
                                throw new IllegalArgumentException(decodeString((byte) encodedBytes[75], (byte) encodedBytes[75], (byte) encodedBytes[6]).intern());
                        }
                        throw new IllegalArgumentException(decodeString((byte) encodedBytes[75], (byte) encodedBytes[75], (byte) encodedBytes[6]).intern());
                }
            default:
                cursorA = (cursorB + 103) % 128;
                if (cursorA % 2 != 0) {
                }
                throw new IllegalArgumentException(decodeString((byte) encodedBytes[75], (byte) encodedBytes[75], (byte) encodedBytes[6]).intern());
        }
    }

    // Pearson correlation coefficient of two series of equal length greater than one.
    static double correlation(double[] xs, double[] ys) {
        // Same order as magnitude: mismatched lengths are reported first, with the message
        // magnitude uses for a mismatch, then a length of zero or one.
        switch (xs.length != ys.length ? 0 : 1) {
            case 1:
                switch (xs.length <= 1 ? 1 : 0) {
                    case 0:
                        // A single pass collects the five sums that the means, variances and cross
                        // moment need.
                        double sumX = 0.0d;
                        double sumY = 0.0d;
                        double sumXX = 0.0d;
                        double sumYY = 0.0d;
                        double sumXY = 0.0d;
                        int length = xs.length;
                        cursorB = (cursorA + 3) % 128;
                        int index;
                        if (cursorB % 2 == 0) {
                            index = 0;
                        } else {
                            index = 0;
                        }
                        loop0:
                        while (true) {
                            int state = 0;
                            boolean dispatch;
                            // State 8 is the exit path, taken once index reaches length; state 40
                            // adds one pair and loops.
                            if (index < length) {
                                dispatch = false;
                            }else{
                                state = 8;
                                dispatch = true;
                            }
                            while(true){
                                if (dispatch) {
                                    switch (state) {
                                        case 8:
                                            double meanX = sumX / ((double) length);
                                            double meanY = sumY / ((double) length);
                                            // Computes (sumXY/n - meanX*meanY) / sdX / sdY with
                                            // population moments. Example: xs {1, 2, 3} and ys {2,
                                            // 4, 6} give sumX 6, sumY 12, sumXX 14, sumYY 56,
                                            // sumXY 28, so covariance 28/3 - 8 = 4/3, sdX
                                            // sqrt(2/3), sdY sqrt(8/3), result 1. A constant
                                            // series has zero deviation, so the result is NaN or
                                            // infinite.
                                            return ((sumXY / ((double) length)) - (meanX * meanY)) / Math.sqrt((sumXX / ((double) length)) - (meanX * meanX)) / Math.sqrt((sumYY / ((double) length)) - (meanY * meanY));
                                        case 40:
                                            cursorB = (cursorA + 41) % 128;
                                            if (cursorB % 2 == 0) {
                                            }
                                            double x = xs[index];
                                            double y = ys[index];
                                            sumX += x;
                                            sumY += y;
                                            sumXX += x * x;
                                            sumYY += y * y;
                                            sumXY += x * y;
                                            index++;
                                            continue loop0;
                                        default:
                                            dispatch = false;
                                            continue;
                                    }
                                }
                                state = 40;
                                dispatch = true;
                            }
                        }
                    default:
                        throw new IllegalArgumentException(decodeString((byte) encodedBytes[6], (byte) encodedBytes[6], (byte) encodedBytes[6]).intern());
                }
            default:
                throw new IllegalArgumentException(decodeString((byte) encodedBytes[75], (byte) encodedBytes[75], (byte) encodedBytes[6]).intern());
        }

    }

    // Builds a string from the encoded byte table.
    private static String decodeString(short sizeCode, byte indexCode, short seedCode) {
        // Output length is 48 - 4*sizeCode, the first byte is 67 - 2*seedCode, and steps are read
        // from just after index 46 - 43*indexCode; a size of zero fails on the first write and a
        // negative one at allocation.
        int size = 48 - (sizeCode * 4);
        byte[] source = encodedBytes;
        byte[] output = new byte[size];
        int value = 67 - (seedCode * 2);
        int index = 46 - (indexCode * 43);
        int pos = 0;
        loop0:
        while (true) {
            // Each later byte is the previous running value plus the next table byte, kept as an
            // int and cut to its low eight bits when stored; for instance 100 plus a step of 5
            // stores 105.
            int next = pos + 1;
            output[pos] = (byte) value;
            if (next == size) {
                // String(byte[], int) with a high byte of 0 makes each char the unsigned value of
                // its byte.
                return new String(output, 0);
            }
            index++;
            byte step = source[index];
            cursorA = (cursorB + 99) % 128;
            boolean dispatch = false;
            int branch = 0;
            // Both branches add the same step and advance pos, so cursorA's parity leaves the
            // output unchanged.
            if (cursorA % 2 != 0) {
                branch = 89;
            }else{
                branch = 76;
                dispatch = true;
            }
            while(true){
                if (dispatch) {
                    switch (branch) {
                        case 76:
                            value += step;
                            pos = next;
                            continue loop0;
                        case 89:
                            value += step;
                            pos = next;
                            continue loop0;
                        default:
                            dispatch = false;
                            continue;
                    }
                }else{
                    dispatch = true;
                    branch = 76;
                }
            }
        }
    }
}
