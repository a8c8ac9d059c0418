/*
 * Keeps a two-state confidence value (INITIAL or FIXED) that update() advances each time it is
 * called while active is true. From INITIAL it moves to FIXED only at night, when the listener is
 * not ready and no sensor event has come for 30 minutes. From FIXED it either falls back to
 * INITIAL, reporting confidence 1 through setConfidence, or recomputes a confidence and reports it
 * through setThreshold. Both branches measure elapsed time from the sensor's lastEventTime,
 * falling back to the stored timestamp or lastFixTime when no event is recorded.
 */
package fenronor.mobility.internal;

import fenronor.pd.service.MobilityServiceCallback;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Tracks a confidence state that changes with the time since the last sensor
 * event and the hour of day, and notifies the listener when it changes.
 */
public final class LocationUpdateScheduler {
    private EmptyHolder owner;

    public interface Callback {
        void setConfidence(float threshold2);

        boolean isEnabled();

        boolean isReady();

        void setThreshold(float threshold);
    }

    /**
     * Mutable snapshot owned by the scheduler; timestamp records when status last changed, and
     * needsRefresh compares sensor events against it.
     */
    public static final class LocationState implements Serializable {
        public float confidence;
        public LocationStatus status;
        public long timestamp;

        static {
            byte[] bytes = {86, -93, -6, -32};
        }

        @Override
        public final String toString() {
            // Joins status name, confidence and timestamp with a one-byte separator; status is
            // never null here because the constructor sets it to INITIAL.
            StringBuilder builder = new StringBuilder();
            builder.append(this.status.name());
            builder.append(new String(new byte[]{32}, 0).intern());
            builder.append(this.confidence);
            builder.append(new String(new byte[]{32}, 0).intern());
            builder.append(this.timestamp);
            return builder.toString();
        }
    }

    public LocationState state;
    private final ShakeDetector sensor;
    private MobilityServiceCallback listener;
    /**
     * update() does nothing while this is false; nothing in this class sets it.
     */
    public boolean active;
    /**
     * Reference time used only when the sensor has no recorded event (lastEventTime 0); this class
     * never writes it.
     */
    public long lastFixTime;
    private static int seedA = 0;
    private static int seedB = 1;
    private static final byte[] encodedBytes = java.util.Arrays.copyOf(new byte[] { 105, -21, 88, 24, 26, -4, -2, -8,
        -72, 64, 17, -8, -8, -1, 10, -81,
        82, 0, -20, 18, -16, -44, -27 }, 96);

    public LocationUpdateScheduler(EmptyHolder owner, ShakeDetector sensor, MobilityServiceCallback listener) {
        super();
        this.state = new LocationState();
        this.state.status = LocationStatus.INITIAL;
        this.sensor = sensor;
        this.listener = listener;
        this.owner = owner;
    }

    public final void update() {
        if(this.active) {
            if (this.state.status != LocationStatus.INITIAL) {
                if (this.state.status != LocationStatus.FIXED) {
                    byte code = encodedBytes[17];
                    // Any status other than INITIAL or FIXED is rejected, with the status appended
                    // to the exception message.
                    throw new IllegalStateException(
                        decodeString(code, code, code).intern() +
                            this.state.status);
                }

                seedB = (seedA + 111) % 128;

                // A refresh returns to INITIAL and reports through setConfidence, not
                // setThreshold, so the listener can tell a reset from a threshold change.
                if (this.needsRefresh()) {
                    this.state.timestamp = System.currentTimeMillis();
                    this.state.status = LocationStatus.INITIAL;
                    this.state.confidence = 1f;
                    this.listener.setConfidence(this.state.confidence);
                    return;
                }

                float confidence = this.computeConfidence();
                // The 0.001 tolerance skips a callback when the recomputed value only differs by
                // float noise, e.g. 0.84 against 0.84.
                if (Math.abs(this.state.confidence - confidence) > 0.001F) {
                    seedB = (seedA + 123) % 128;

                    this.state.confidence = confidence;
                    this.listener.setThreshold(this.state.confidence);
                }
            }
            else {
                boolean shouldFix;
                if (this.state.status == LocationStatus.FIXED) {
                    shouldFix = true;
                } else if (!this.listener.isReady()) {
                    // The hour comes from the default time zone; the window covers 22:00 to 04:59,
                    // so at 03:10 with the last sensor event 45 minutes ago the state becomes
                    // FIXED.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    // Only switch during night hours once no sensor event came for 30 minutes
                    shouldFix = (hour >= 22 || hour <= 4) && this.elapsedSinceFix() > 1800000L;
                } else {
                    shouldFix = false;
                }

                if (shouldFix) {
                    seedA = (seedB + 81) % 128;
                    this.state.timestamp = System.currentTimeMillis();
                    this.state.status = LocationStatus.FIXED;
                    this.state.confidence = this.computeConfidence();
                    this.listener.setThreshold(this.state.confidence);
                }
            }
        }
    }

    private long elapsedSinceFix() {
        long since = this.sensor.lastEventTime;
        if(since == 0) {
            if(this.state.status == LocationStatus.FIXED) {
                since = Math.min(this.state.timestamp, this.lastFixTime);
            } else {
                since = this.lastFixTime;
            }
        }

        // If the fallback is also 0, the result is the current epoch time, which exceeds every
        // threshold used by callers.
        return System.currentTimeMillis() - since;
    }

    private float computeConfidence() {
        float confidence;
        long elapsed = this.elapsedSinceFix();
        // Example: 90 minutes elapsed gives 0.75, and an enabled listener raises it to 0.84; over
        // two hours gives 0.9 or 0.99.
        if(elapsed < 3600000) {
            confidence = 0.5f;
        }
        else if (elapsed < 7200000) {
            confidence = 0.75f;
        }
        else {
            confidence = 0.9f;
        }

        if(this.listener.isEnabled()) {
            confidence += 0.09f;
        }

        return confidence;
    }

    private boolean needsRefresh() {
        // In FIXED state a ready listener always forces a refresh; otherwise only a sensor event
        // newer than the FIXED timestamp does, and no event at all never does.
        if ((this.state.status != LocationStatus.INITIAL) && !this.listener.isReady()) {
            long lastEvent = this.sensor.lastEventTime;
            if (lastEvent == 0) {
                return false;
            }
            return lastEvent > this.state.timestamp;
        }
        return true;
    }

    // Decodes an obfuscated string from the encoded bytes.
    private static String decodeString(short lengthKey, byte offsetKey, short valueKey) {
        // Builds length bytes, starting from 87 - valueKey*3 and adding each table entry plus 1,
        // reading from offsetKey*2 + 4; e.g. lengthKey 2 yields 24 bytes, and the table must hold
        // enough entries from that index.
        int length = lengthKey * 2 + 20;
        byte[] table = encodedBytes;
        byte[] decoded = new byte[length];
        int last = length - 1;
        int value = 87 - valueKey * 3;
        int index = offsetKey * 2 + 4;
        int position = 0;
        while (true) {
            decoded[position] = (byte) value;
            int next = position + 1;
            if (position == last) {
                return new String(decoded, 0);
            }
            byte delta = table[index];
            seedB = (seedA + 103) % 128;
            index++;
            value = value + delta + 1;
            position = next;
        }
    }
    }
