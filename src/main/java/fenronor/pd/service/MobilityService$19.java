package fenronor.pd.service;

import fenronor.mobility.internal.MobilityPrefs;
import fenronor.pd.service.api.common.Point;

import android.location.Location;

import java.util.Calendar;

/**
 * The service's view that the user-state subscribers read: the last fix, the home and office
 * points and the signals derived from the service's state.
 */
public final class MobilityService$19 implements PoiServiceCallback {

	/** Motion level above which the user counts as active. */
	private static final float ACTIVE_LEVEL = 0.3f;
	/** SNR (dB-Hz) of a well received satellite, and how many make a strong signal. */
	private static final float GOOD_SNR = 30.0f;
	private static final int STRONG_SATELLITES = 4;

	private MobilityService service;

	MobilityService$19(MobilityService service) {
		this.service = service;
	}

	@Override
	public final boolean isActive() {
		return MobilityService.motionLevel > ACTIVE_LEVEL;
	}

	@Override
	public final float getLevel() {
		return MobilityService.motionLevel;
	}

	@Override
	public final boolean hasBearing() {
		Location fix = MobilityService.trackingState.rawLocation;
		return fix != null && fix.hasBearing();
	}

	private static int goodSatellites() {
		int count = 0;
		for (Float snr : MobilityService.snrByPrn.values()) {
			if (snr >= GOOD_SNR) {
				count++;
			}
		}
		return count;
	}

	@Override
	public final boolean hasStrongSignal() {
		return goodSatellites() >= STRONG_SATELLITES;
	}

	@Override
	public final boolean hasWeakSignal() {
		return MobilityService.trackingState.hasSatelliteData && goodSatellites() < STRONG_SATELLITES;
	}

	@Override
	public final Location getLastLocation() {
		Location last = MobilityService.trackingState.lastLocation;
		Location gps = MobilityService.trackingState.rawLocation;
		if (last == null || (gps != null && gps.getTime() >= last.getTime())) {
			return gps;
		}
		return last;
	}

	@Override
	public final Point getHomeLocation() {
		return MobilityPrefs.getInstance(this.service).getCachedPointA();
	}

	@Override
	public final Point getOfficeLocation() {
		return MobilityPrefs.getInstance(this.service).getCachedPointB();
	}

	/** Weekdays from 8:00 to 18:00. */
	private static boolean isWorkingHours() {
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_WEEK);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		return day != Calendar.SATURDAY && day != Calendar.SUNDAY && hour >= 8 && hour < 18;
	}

	/** On Wi-Fi outside working hours. */
	@Override
	public final boolean hasHomeSignal() {
		return MobilityService.state.wifiConnected && !isWorkingHours();
	}

	/** A headset (car kit) connected outside working hours. */
	@Override
	public final boolean hasHomeCommuteSignal() {
		return MobilityService.state.headsetConnected && !isWorkingHours();
	}

	/** On Wi-Fi during working hours. */
	@Override
	public final boolean hasOfficeSignal() {
		return MobilityService.state.wifiConnected && isWorkingHours();
	}

	/** On the charger during working hours. */
	@Override
	public final boolean hasWorkplaceSignal() {
		return MobilityService.state.chargerConnected && isWorkingHours();
	}

	/**
	 * The running score that RunningActivityListener reads on ACTIVITY_STATE: the running
	 * confidence (0 to 1) of the latest activity-recognition result.
	 */
	@Override
	public final float getAltitude() {
		return MobilityService.activityConfidences[MobilityService.ACTIVITY_RUNNING] / 100.0f;
	}

	@Override
	public final float getSpeed() {
		return MobilityService.trackingState.speed;
	}

	/** The cycling score that CyclingActivityDetector reads: 1 when the speed is in the cycling range (2 to 12 m/s), else 0. */
	@Override
	public final float getCyclingSpeed() {
		float speed = MobilityService.trackingState.speed;
		return speed >= 2.0f && speed <= 12.0f ? 1.0f : 0.0f;
	}
}
