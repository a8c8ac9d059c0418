package fenronor.mobility.internal;

import android.util.Pair;

import java.util.ArrayList;

/**
 * A classifier of sensor signals (FeatureReport): the level it found, as text, and the listener
 * that receives each level with its confidence.
 */
public interface SignalClassifier {

    /** The levels (classes) a signal can be given. */
    enum Level {
        FIRST, SECOND, THIRD, FOURTH, CLASS_ONE, CLASS_TWO, CLASS_THREE, NONE, OTHER
    }

    /** Receives the classifier's levels, each with its confidence. */
    interface ResultListener {
        void onResult(ArrayList<Pair<Level, Double>> results);
    }

    /** The current level and confidence as text. */
    String describe();
}
