package fenronor.mobility.internal;

public final class ConfigValue extends TimestampedBase {
	/**
	 * Time reported by the sensor event, kept apart from wall-clock time.
	 */
	public long sensorTimestamp;
	public float x;
	public float y;
	public float z;
	public long receivedTime;
}
