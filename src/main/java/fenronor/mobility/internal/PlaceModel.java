/*
 * Builds a kernel classifier over up to 1201 labelled rows read from a stream. Each row is a state
 * label from 0 to 4 followed by dimension numeric features. load stores the rows, counts samples
 * per label and sets each feature's divisor to 1.4 times its variance. transform scores a query
 * row against every stored sample and returns one weight per state. load must run before
 * transform, which uses the arrays load allocates.
 */
package fenronor.mobility.internal;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PlaceModel extends ModelLoader {
    private int stateCount;
    private int dimension;
    private long[] counts;
    private double[] means;
    private double[] sigmas;
    private int[] labels;
    private double[][] observations;
    private double[] smoothed;
    private double score;
    private double[] startProbs;
    private double[][] transitions;

    @Override
    public final void load(InputStream stream, int dimension) {
        this.stateCount = 5;
        this.dimension = dimension;

        counts = new long[stateCount];
        means = new double[stateCount];
        sigmas = new double[dimension];

        labels = new int[1201];
        observations = new double[dimension][1201];
        smoothed = new double[stateCount];
        startProbs = new double[stateCount];
        transitions = new double[stateCount][stateCount];
        // Each transitions row sums to one: 0.955 on the diagonal plus four off-diagonal entries
        // of 0.045 / 4 = 0.01125. startProbs is uniform at 0.2.
        for (int i = 0; i < stateCount; i++) {
            startProbs[i] = 1.0 / stateCount;
            for (int j = 0; j < stateCount; j++) {
                if (i == j) {
                    transitions[i][j] = 0.955;
                } else {
                    transitions[i][j] = (1 - 0.955) / (stateCount - 1);
                }
            }
        }

        String separator = new String(new byte[]{44}, 0).intern();
        BufferedReader fis = null;
        try {
            fis = new BufferedReader(new InputStreamReader(stream));
            String line;
            int count = 0;
            while ((line = fis.readLine()) != null) {
                // Each line needs at least dimension + 1 fields. A label outside 0 to 4, or more
                // than 1201 lines, throws ArrayIndexOutOfBoundsException, and a non-numeric field
                // throws NumberFormatException. Neither is caught here.
                String[] fields = line.split(separator);

                int state = labels[count] = Integer.parseInt(fields[0]);
                counts[state]++;

                for (int iteration = 1; iteration <= dimension; iteration++) {
                    observations[iteration - 1][count] = Double.parseDouble(fields[iteration]);
                }
                count++;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        for (int iteration = 0; iteration < dimension; iteration++) {
            double variance = DoubleStats.variance(observations[iteration]);
            // sigmas is the per-feature divisor in transform, so a feature with a larger spread
            // adds less to the distance.
            sigmas[iteration] = 1.4 * variance;
        }

        // score, the mean divisor across features, is stored but transform does not read it.
        score = DoubleStats.mean(sigmas);

        for (int i = 0; i < stateCount; i++) {
            if (counts[i] == 0) { // to avoid zero division
                counts[i] = 1;
            }
        }
    }

    /**
     * dist adds up, over all features, the squared difference divided by sigmas, and exp(-dist)
     * goes to that sample's label. For example, a sample equal to rec adds 1.0 and one at dist 2
     * adds about 0.135. Each total is then divided by its label's count, so two state-3 samples
     * give (1.0 + 0.135) / 2 = 0.5675.
     */
    @Override
    public final double[] transform(double[] rec) {
        double[] sums = new double[stateCount];
        for (int i = 0; i < 1201; i++) {
            double dist = 0f;
            for (int index = 0; index < dimension; index++) {
                dist += (observations[index][i] - rec[index])
                        * (observations[index][i] - rec[index])
                        / sigmas[index];
            }
            sums[labels[i]] += Math.exp(-dist);
        }

        for (int i = 0; i < stateCount; i++) {
            sums[i] /= counts[i];
            smoothed[i] = sums[i];
        }

        // The caller gets the array held in smoothed, which the next transform call writes into.
        // Copy a result that must be kept.
        smoothed = DoubleStats.normalize(smoothed);

        return smoothed;
    }
}
