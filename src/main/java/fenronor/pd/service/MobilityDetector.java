package fenronor.pd.service;

/**
 * State 0 is still and 1 is moving; separate enter and exit counts give hysteresis so single noisy
 * samples do not flip the state.
 */
public class MobilityDetector {
	private double smoothingFactor;
	private double trendFactor;
	private int enterCount;
	private int exitCount;
	private double highThreshold;
	private double lowThreshold;
	private int initialValue;


	//internals
	private int state;
	private double average;
	private double trend;
	private int movingCount;
	private int stillCount;


	public void init() {
		smoothingFactor = 0.75;
		trendFactor = 0.75;
		enterCount = 10;
		exitCount = 30;
		highThreshold = 0.015d;
		lowThreshold = 0.007d;
		initialValue = 10;
		state = 0;
		average = initialValue;
		trend = 0;
		movingCount = 0;
		stillCount = 0;
	}


	/**
	 * init must run first so the thresholds and factors are set.
	 */
	public void detect(float x, float y, float z) {
		double accelerationMagnitude = Math.sqrt(x * x + y * y + z * z);
		average = smoothingFactor * average + ( 1 - smoothingFactor ) * accelerationMagnitude;
		trend = trendFactor * trend + ( 1 - trendFactor ) * (accelerationMagnitude - average) * (accelerationMagnitude - average);
		// A moving sample clears stillCount, so leaving the moving state needs an unbroken quiet
		// run.
		if (trend >= highThreshold) {
			++movingCount;
			stillCount = 0;
		}
		if (trend < highThreshold) {
			++stillCount;
		}
		// Below lowThreshold stillCount rises by two, so exit takes 15 very quiet samples instead
		// of 30.
		if (trend < lowThreshold) {
			++stillCount;
		}
		if (movingCount >= enterCount) {
			state = 1;
			movingCount = 0;
			stillCount = 0;
		}
		if (stillCount >= exitCount) {
			state = 0;
			movingCount = 0;
			stillCount = 0;
		}
	}


	public int getState() {
		return state;
	}



}
