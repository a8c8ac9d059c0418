/*
 * An abstract serializable sample with a timestamp and a weight capped at 1.0.
 */
package fenronor.mobility.internal;

import java.io.Serializable;

public abstract class WeightedSample implements Serializable {

	private long timestamp;
	float weight;

	public WeightedSample(long ts, float weight) {
		// Weights above 1.0 become 1.0. Lower values, negatives included, are kept.
		if (weight > 1.0f) {
			this.weight = 1.0f;
		} else {
			this.weight = weight;
		}
		this.timestamp = ts;
	}

	@Override
	public abstract boolean equals(Object obj);
	
}
