package fenronor.mobility.internal;

public interface ReportSink {
	/**
	 * Receives one sample along with a variable-length row of values that go with it.
	 */
	void report(WeightedSample weightedSample, Object... row);

}
