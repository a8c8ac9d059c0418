/*
 * Five-state recursive filter over score vectors. reset must run before evaluate, as it allocates
 * prior, estimate and transition and zeroes the step count. evaluate passes each input through
 * DoubleStats.normalize and takes it as the estimate on the first step or when mode is 0.
 * Otherwise it weights the input by each predecessor's prior times the transition probability,
 * keeping the best predecessor in mode 1 or the sum in mode 2. The result becomes the next prior.
 */
package fenronor.mobility.internal;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class TransitionFilter extends LocationModel {
   private double[] estimate;
   private int mode;
   private int stateCount;
   private double[] prior;
   private int stepCount;
   private double[][] transition;

   @Override
   public final double[] getState() {
      return this.estimate;
   }

   @Override
   public final void reset() {
      this.stateCount = 5;
      this.mode = 1;
      this.prior = new double[this.stateCount];
      this.estimate = new double[this.stateCount];
      this.transition = (double[][])Array.newInstance(Double.TYPE, new int[]{this.stateCount, this.stateCount});

      for(int i = 0; i < this.stateCount; ++i) {
         this.prior[i] = 1.0D / (double)this.stateCount;

         for(int j = 0; j < this.stateCount; ++j) {
            if(i == j) {
               this.transition[i][j] = 0.955D;
            } else {
               // Off-diagonal entries are 0.045 / 4 = 0.01125, so each row sums to 0.955 + 4 ×
               // 0.01125 = 1.
               this.transition[i][j] = 0.04500000000000004D / (double)(this.stateCount - 1);
            }
         }
      }

      this.stepCount = 0;
      // index stays -1 until the first evaluate.
      this.index = -1;
   }

   @Override
   public final ScoreVector evaluate(double[] informationVector) {
      double[] normalized = DoubleStats.normalize(informationVector);
      if(this.mode != 0 && this.stepCount > 0) {
         if(this.mode == 1) {
            double[] scores = new double[this.stateCount];

            for(int i = 0; i < this.stateCount; ++i) {
               double[] candidates = new double[this.stateCount];

               for(int j = 0; j < this.stateCount; ++j) {
                  // With a uniform prior of 0.2, the largest candidate is j == i: normalized[i] ×
                  // 0.955 × 0.2.
                  candidates[j] = normalized[i] * this.transition[j][i] * this.prior[j];
               }

               double best = candidates[0];
               int length = candidates.length;

               for(int k = 0; k < length; ++k) {
                  double candidate = candidates[k];
                  if(!(candidate > best)) {
                     candidate = best;
                  }

                  best = candidate;
               }

               scores[i] = best;
            }

            this.estimate = DoubleStats.normalize(scores);
            // A copy, so prior and estimate are separate arrays; the next call reads prior.
            this.prior = Arrays.copyOf(this.estimate, this.estimate.length);
            this.index = DoubleStats.indexOfMax(this.estimate);
         }

         if(this.mode == 2) {
            double[] scores = new double[this.stateCount];

            for(int i = 0; i < this.stateCount; ++i) {
               for(int j = 0; j < this.stateCount; ++j) {
                  scores[i] += normalized[i] * this.transition[j][i] * this.prior[j];
               }
            }

            this.estimate = DoubleStats.normalize(scores);
            this.prior = Arrays.copyOf(this.estimate, this.estimate.length);
            this.index = DoubleStats.indexOfMax(this.estimate);
         }
      } else {
         // First step: there is no prior to combine, so the winner is the raw maximum.
         this.index = DoubleStats.indexOfMax(normalized);
         this.estimate = Arrays.copyOf(normalized, normalized.length);
         this.prior = Arrays.copyOf(normalized, normalized.length);
      }

      ++this.stepCount;
      return new ScoreVector(this.index, this.estimate, normalized);
   }
}
