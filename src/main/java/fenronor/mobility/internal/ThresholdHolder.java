package fenronor.mobility.internal;

/**
 * <p>
 * 
 * Holds a threshold derived from a duration, together with a source store,
 * a count and a timestamp.
 */
public final class ThresholdHolder {

	final double threshold;
    PoiStore source;
    int count = 0;
	long timestamp = 0;

	/**
	 * @param dataStore
	 *            source store
	 * @param seconds
	 *            duration the threshold is derived from
	 */
    public ThresholdHolder(PoiStore dataStore, double seconds) {
        // 85% of the duration, scaled by 1000.
        threshold = (seconds * 1000 * 0.85);
		source = dataStore;
	}
}
