/*
 * Buffers timestamped three-axis motion samples, drops those older than the time span, and once
 * the buffer reaches the window length moves them into arrays and fills feature entries 0 to 14.
 * The features are normalised by the PlaceModel and passed to the TransitionFilter. The filter's
 * per-class state is paired with levels from levelMap and sent to the listener. Features and
 * results are then logged with labels decoded from a byte table. addSample drives the whole path;
 * the byte table and the two sequence counters are static and shared by every instance.
 */
package fenronor.mobility.internal;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * <p/>
 * Collects motion samples into fixed-size windows, extracts features from
 * each full window, classifies them and reports the per-class values to a
 * listener.
 */
public final class SensorWindowAnalyzer {

    /**
     * Receives the level/value list after each full window; addSample calls it with no null check,
     * so it must be assigned before the first window completes.
     */
    public SignalClassifier.ResultListener listener;

    // Table the encoded log strings are read from.
    final static private byte[] encodedKey = {114, 21, 127, 24, 52, -1, 2, -11, 11, 8, -82, 82, 4, -1, -11, 1, 3, 9, 5, -1, 13, 7, -87, 33, -2, 21, 3, -1, -11, 16, -81, 20, 7, -8, 13, 10, -85, 82, 4, -1, -11, 1, 3, 9, 5, -1, 13, 7, -87, 43, -9, 20, 2, -81, 69, 7, -5, 15, -5, 0, 1, -66, 86, -3, -77};
    private static int sequenceA = 0;
    private static int sequenceB = 1;
    /**
     * Maximum age in seconds a buffered sample may have relative to the newest one; derived from
     * windowLength in the constructor.
     */
    private double timeSpan;
    private double stepSize;
    private double stepDivisor;
    public int windowLength;

    // Turns class probabilities into the current result.
    public TransitionFilter peakSelector;

    // Samples of the latest full window.
    public double[] xValues;
    public double[] yValues;
    public double[] zValues;
    public float[] timestamps;

    public boolean ready;
    public double score;
    public PlaceModel normalizer;
    public int peakIndex;
    public int resultIndex;
    public ScoreVector peakResult;
    public FeatureExtractor featureExtractor;

    public LinkedList xQueue;
    public LinkedList yQueue;
    public LinkedList zQueue;
    public LinkedList timeQueue;

    public HashMap<Integer, SignalClassifier.Level> levelMap;
    private double[] previousValues;

    /**
     * Creates an analyzer with a window of 40 samples.
     */
    public SensorWindowAnalyzer() {
        peakResult = null;
        score = 0;
        windowLength = 40;
        stepDivisor = 5;
        // windowLength is an int and stepDivisor a double, so 40 / 5.0 gives 8.0, and timeSpan
        // becomes 8.0 * 1.25 = 10.0 seconds.
        stepSize = windowLength / stepDivisor;
        timeSpan = stepSize * 1.25;
        ready = false;
        peakIndex = -1;

        // Recording motion batches.
        xQueue = new LinkedList();
        yQueue = new LinkedList();
        zQueue = new LinkedList();
        timeQueue = new LinkedList();

        // Arrays that receive each full window.
        xValues = new double[windowLength];
        yValues = new double[windowLength];
        zValues = new double[windowLength];
        timestamps = new float[windowLength];


        // Initialize results and filter engines.
        peakResult = new ScoreVector();
        featureExtractor = new FeatureExtractor();
        normalizer = new PlaceModel();
        peakSelector = new TransitionFilter();

        // Last reported value per class for the five class indices; starts at -10.0 and is
        // overwritten with the filter state each time a window is reported.
        previousValues = new double[5];

        for (int i = 0; i < 5; i++)
            previousValues[i] = -10.0;

    }

    /**
     * Method for adding motion event data and processing
     * according to preset window / event limits.
     */
    public final void addSample(final long timestampNS, final float xValue,
                                final float yValue, final float zValue) {

        // Cleared on every call so it is true only during the call that completed a window.
        ready = false;
        // Converts nanoseconds to seconds, e.g. 2500000000 ns becomes 2.5 s, matching the
        // seconds-based timeSpan.
        final float timestamp = timestampNS / 1000000000f;

        // Storing new event as a timestamp/xyz coordinate set.
        xQueue.add((double) xValue);
        yQueue.add((double) yValue);
        zQueue.add((double) zValue);
        timeQueue.add(timestamp);

        // Remove any activity that passes outside the tracking window.
        while (timestamp - (float) timeQueue.peek() > timeSpan) {
            xQueue.remove();
            yQueue.remove();
            zQueue.remove();
            timeQueue.remove();
        }

        // If ready, grab new segment from available inputs.
        if (xQueue.size() == windowLength) {
            // Polling all 40 entries empties the queues, so consecutive windows share no samples
            // and need 40 fresh samples arriving within 10 seconds of each other.
            for (int i = 0; i < windowLength; i++) {
                xValues[i] = (double) xQueue.poll();
                yValues[i] = (double) yQueue.poll();
                zValues[i] = (double) zQueue.poll();
                timestamps[i] = (float) timeQueue.poll();
            }
            ready = true;
        }

        // Once a full window is collected, update features and classify.
        if (ready) {
            // setSamples must come first because the xStats, yStats, zStats and value arrays read
            // below are taken from the samples it receives.
            featureExtractor.setSamples(timestamps, xValues, yValues, zValues);

            // Fill the feature vector from the per-axis and magnitude statistics.
            final FeatureExtractor extractor = featureExtractor;
            extractor.features[0] = extractor.xStats.range();
            extractor.features[1] = extractor.yStats.range();
            extractor.features[2] = extractor.zStats.range();
            extractor.magnitudeValues = FeatureExtractor.magnitude(extractor.xValues, extractor.yValues, extractor.zValues);
            extractor.magnitudeStats = new DoubleStats(extractor.magnitudeValues);
            // Square root of the sample variance, i.e. the standard deviation of the per-sample
            // magnitudes.
            extractor.features[3] = Math.sqrt(extractor.magnitudeStats.sampleVariance());
            extractor.features[4] = FeatureExtractor.correlation(extractor.xValues, extractor.yValues);
            extractor.features[5] = FeatureExtractor.correlation(extractor.xValues, extractor.zValues);
            extractor.features[6] = FeatureExtractor.correlation(extractor.yValues, extractor.zValues);
            extractor.features[7] = FeatureExtractor.correlation(extractor.magnitudeValues, extractor.xValues);
            extractor.features[8] = FeatureExtractor.correlation(extractor.magnitudeValues, extractor.yValues);
            extractor.features[9] = FeatureExtractor.correlation(extractor.magnitudeValues, extractor.zValues);

            // Mean absolute product of the three centred axes, normalised by their deviations.
            double crossMoment = 0.0;
            // Axis means as sum over count, used to centre each axis in the cross-moment loop.
            final double xMean = extractor.xStats.sum() / extractor.xStats.count;
            final double yMean = extractor.yStats.sum() / extractor.yStats.count;
            final double zMean = extractor.zStats.sum() / extractor.zStats.count;
            for (int i = 0; i < extractor.length; i++) {
                crossMoment += Math.abs((extractor.xValues[i] - xMean) * (extractor.yValues[i] - yMean) * (extractor.zValues[i] - zMean));
            }
            // If any axis has zero sample variance the divisor is zero and this feature becomes
            // infinite or NaN under double arithmetic.
            extractor.features[10] = crossMoment / extractor.length
                    / Math.sqrt(extractor.xStats.sampleVariance() * extractor.yStats.sampleVariance() * extractor.zStats.sampleVariance());
            extractor.features[11] = extractor.magnitudeStats.range();
            extractor.features[12] = extractor.xStats.energy();
            extractor.features[13] = extractor.yStats.energy();
            extractor.features[14] = extractor.zStats.energy();
            final double[] features = extractor.features;

            final double[] normalizedFeatures = normalizer.transform(features);

            // Starting at -1.0 means only values above -1.0 can set peakIndex here; the value is
            // replaced by peakResult.kind after the listener is notified.
            double maximum = -1.0;
            for (int i = 0; i < normalizedFeatures.length; i++) {
                if (normalizedFeatures[i] > maximum) {
                    peakIndex = i;
                    maximum = normalizedFeatures[i];
                }
            }
            peakResult = peakSelector.evaluate(normalizedFeatures);

            // Fetch the per-class state and collect the values to report.
            final double[] state = peakSelector.getState();
            final ArrayList<Pair<SignalClassifier.Level, Double>> updated = new ArrayList<Pair<SignalClassifier.Level, Double>>();

            int i = 0;
            for (i = 0; i < 5; i++) {
                // The absolute difference is non-negative for every non-NaN value, so each class
                // whose state and previous value are not NaN is added and its previous value
                // updated.
                if (Math.abs(previousValues[i] - state[i]) >= 0) {
                    SignalClassifier.Level adjusted = levelMap.get(i);
                    Double confidence = state[i];
                    updated.add(new Pair<SignalClassifier.Level, Double>(adjusted, confidence));
                    previousValues[i] = state[i];
                }
            }

            // Notify Listener
            if (updated.size() > 0)
                listener.onResult(updated);

            // Set overall index.
            peakIndex = peakResult.kind;
            // Mirrors the filter's chosen kind so both indices describe the same result after each
            // window.
            resultIndex = peakIndex;

            // Four log entries per window: the raw features, the result's values, the result's
            // weights and the level mapped from the result's kind, each under a label decoded from
            // encodedKey.
            Logger.getInstance().log(EventTypes.EventType.CLASSIFICATION, decodeString((byte) 26, encodedKey[8], (byte) 38), ((Object)(formatValues(features))));
            Logger.getInstance().log(EventTypes.EventType.CLASSIFICATION, decodeString((byte) 45, (byte) encodedKey[59], (byte) (encodedKey[59] | 35)), ((Object)(peakResult.formatValues())));
            Logger.getInstance().log(EventTypes.EventType.CLASSIFICATION, decodeString((byte) 18, (byte) encodedKey[15], (byte) (encodedKey[15] | 54)), ((Object)(peakResult.formatWeights())));
            Logger.getInstance().log(EventTypes.EventType.CLASSIFICATION, decodeString((byte) encodedKey[59], (byte) encodedKey[16], (byte) (encodedKey[16] | 32)), ((Object)(levelMap.get(peakResult.kind))));
        }
    }

    /**
     * Joins the values, each followed by a separator; empty for null.
     */
    private static String formatValues(final double[] features) {

        String output = "";

        switch (features == null ? 1 : 0) {
            case 0:
                sequenceA = (sequenceB + 13) % 128;
                // Every value, including the last, is followed by the decoded separator, so a
                // non-empty result ends with it.
                for (int i = 0; i < features.length; i++)
                    output += features[i] + decodeString((byte) 45, (byte) (encodedKey[31] - 1), (byte) encodedKey[59]);
                break;
            default:
                break;
        }

        return output;
    }

    /**
     * Decodes a string from the encoded table.
     */
    private static String decodeString(final byte offset, final byte step, final byte plusMinus) {
        byte[] code = encodedKey;
        // The output holds 20 minus step bytes; index starts at 49 minus offset, so both arguments
        // must keep the reads inside encodedKey.
        byte[] recovered = new byte[20 - step];
        final int count = recovered.length - 1;
        int index = 49 - offset;
        // The first byte is 32 plus plusMinus; each later byte is the previous one plus the next
        // table byte minus 2.
        int value = 32 + plusMinus;
        int progress = 0;
        while (true) {
            recovered[progress] = (byte) value;

            if (progress == count) {
                break;
            }

            // Reads advance one table byte per output byte after the first, so 20 - step - 1 table
            // bytes are consumed.
            byte bit = code[index++];
            sequenceA = (sequenceB + 99) % 128;
            switch (sequenceA % 2 == 0 ? 0 : 1) {
                case 1:
                default:
                    ++progress;
                    value = value + bit - 2;
            }
        }
        // Decoding uses the deprecated String(byte[], int) constructor, which takes each byte as
        // the low eight bits of a char with a zero high byte; the result is interned so repeated
        // labels share one instance.
        return (new String(recovered, 0)).intern();
    }
}
