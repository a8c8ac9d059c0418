package fenronor.mobility.internal;

import java.util.HashMap;

/**
 * The kinds {@link CounterStore} keeps a counter (MODE_ONE) or a flag (MODE_TWO) for: entered
 * activities and the accelerometer peak patterns of {@link ShakeDetector}.
 */
public enum ActivityKind {
    ASLEEP,
    CYCLING,
    DRIVING,
    RUNNING,
    WALKING,
    DENSE_PEAKS,
    FREQUENT_PEAKS,
    PENDING_DENSE_PEAKS,
    PENDING_FREQUENT_PEAKS;

    final String key = name();
    final int mode = ModeFlags.MODE_ONE;
    final HashMap<String, Integer> intValues = new HashMap<>();
    final HashMap<String, Boolean> boolValues = new HashMap<>();

    ActivityKind() {
        intValues.put(key, 0);
    }
}
