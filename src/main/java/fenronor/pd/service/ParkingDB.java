/*
 * Learns up to ten frequently used parking spots and keeps, for each one, counts by weekday, by
 * hours covered and by parking duration. enterParking matches the given coordinates against stored
 * spots within 1000 m and either resumes counting at that spot or creates one, evicting the
 * least-used spot when the table is full; exitParking then closes the session from the start hour
 * and elapsed-realtime stamp saved on that spot. currentParkingIndex and parkingDetected are
 * static, so every instance shares them and each constructor sets them. Each recorded entry and
 * exit is written through ParkingData, and the constructor restores the table from it.
 */
package fenronor.pd.service;

import fenronor.pd.service.data.ParkingData;

import android.content.Context;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Date;

public class ParkingDB {
	/**
	 * Limit on stored spots; adding and eviction only use indices 0 to MAX_PLACES - 1 of the array
	 * allocated in the constructor.
	 */
	public static final int MAX_PLACES = 10;
	private static final int STATE_ON = 1;
	private static final int STATE_OFF = 0;
	private static int currentParkingIndex;
	private static boolean parkingDetected = false;
	private static final int HOURS_PER_DAY = 24;
	private static final int DAYS_PER_WEEK = 7;
	private static final int LENGTH_BUCKETS = 10;
	private static final int NO_PLACE_INDEX = -1;
	private static double EARTH_RADIUS_METERS = 6371000;
	private static double SAME_PLACE_DISTANCE_METERS = 1000;
	private static double MILLIS_PER_HOUR = 3600000;
	public Context mContext;
	public ParkingPlace[] mParkingPlaces;
	public ParkingData mParkingSavedData;
	public int mParkingPlaceCounter = 0;

	/**
	 * Per-spot record passed to and from ParkingData; the arrays count visits by weekday
	 * (Date.getDay, where 0 is Sunday), by lengthBucket result and by hour of day.
	 */
	public class ParkingPlaceData {
		public float PatkingLat; // Latitude of where we detected a parking
									// property
		public float PatkingLong; // Longtitude of where we detected a
									// parking property
		public int TotalParkingsAtThisSpot; // total number of parking
											// events at this place
		public int CurrentParkingStartHour; // from 0 to 23
		public long CurrentParkingStartTime; // parking start time in millis
												// as gotten from SystemClock.elapsedRealtime()

		public int[] DayOfParkingAtThisSpot;
		public int[] LengthOfParkingAtThisSpot;
		public int[] HourOfParkingAtThisSpot;
	}

	public class ParkingPlace {
		private ParkingPlaceData placeData = new ParkingPlaceData();

		public ParkingPlace() {
			placeData.DayOfParkingAtThisSpot = new int[DAYS_PER_WEEK];
			for (int i = 0; i < DAYS_PER_WEEK; i++)
				placeData.DayOfParkingAtThisSpot[i] = 0;

			placeData.LengthOfParkingAtThisSpot = new int[LENGTH_BUCKETS];
			for (int i = 0; i < LENGTH_BUCKETS; i++)
				placeData.LengthOfParkingAtThisSpot[i] = 0;

			placeData.HourOfParkingAtThisSpot = new int[HOURS_PER_DAY];
			for (int i = 0; i < HOURS_PER_DAY; i++)
				placeData.HourOfParkingAtThisSpot[i] = 0;
		}
	}

	public ParkingDB(Context c) {
		mContext = c;
		mParkingPlaceCounter = 0;
		currentParkingIndex = 0;
		parkingDetected = false;
		mParkingPlaces = new ParkingPlace[MAX_PLACES + 1];
		mParkingSavedData = new ParkingData();
		loadState();
	}

	/**
	 * Zeroes a reused slot's histograms and session stamps; addParkingPlace then overwrites its
	 * position and total.
	 */
	void resetParkingStats(int place) {
		for (int i = 0; i < DAYS_PER_WEEK; i++)
			mParkingPlaces[place].placeData.DayOfParkingAtThisSpot[i] = 0;
		for (int i = 0; i < LENGTH_BUCKETS; i++)
			mParkingPlaces[place].placeData.LengthOfParkingAtThisSpot[i] = 0;
		for (int i = 0; i < HOURS_PER_DAY; i++)
			mParkingPlaces[place].placeData.HourOfParkingAtThisSpot[i] = 0;
		mParkingPlaces[place].placeData.CurrentParkingStartTime = 0;
		mParkingPlaces[place].placeData.CurrentParkingStartHour = 0;
	}

	public void enterParking(float latitude, float longtitude) {
		// Set before the lookup so the flag saved by either branch is already true.
		parkingDetected = true;
		int place_index = findNearbyPlace(latitude, longtitude);
		if(place_index == NO_PLACE_INDEX) {
			addParkingPlace(latitude,longtitude);
		} else {
			startParkingAt(place_index);
		}
	}
	
	public void exitParking() {	
		long endParkingTime = SystemClock.elapsedRealtime();
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		int endParkingHour = d.getHours();
		int index = currentParkingIndex;
		// With no session open nothing is counted or saved; the flag is cleared in every case.
		if ((parkingDetected == true) && (mParkingPlaceCounter <= MAX_PLACES)) {
			// Every hour the session touches is counted once, both ends included; a start hour
			// above the end hour means midnight was crossed, e.g. start 22 and end 1 counts hours
			// 22, 23, 0 and 1.
			if (mParkingPlaces[index].placeData.CurrentParkingStartHour <= endParkingHour) {
				for (int hour = mParkingPlaces[index].placeData.CurrentParkingStartHour; hour <= endParkingHour; hour++) {
					mParkingPlaces[index].placeData.HourOfParkingAtThisSpot[hour]++;
				}
			} else {
				for (int hour = mParkingPlaces[index].placeData.CurrentParkingStartHour; hour < HOURS_PER_DAY; hour++) {
					mParkingPlaces[index].placeData.HourOfParkingAtThisSpot[hour]++;
				}
				for (int hour = 0; hour <= endParkingHour; hour++) {
					mParkingPlaces[index].placeData.HourOfParkingAtThisSpot[hour]++;
				}
			}
			// elapsedRealtime keeps counting during sleep; e.g. a difference of 5,400,000 ms is
			// 1.5 h, which lengthBucket puts in bucket 3.
			float elapsedTimHrs = (float) ((endParkingTime - mParkingPlaces[index].placeData.CurrentParkingStartTime) / MILLIS_PER_HOUR);
			int index2 = lengthBucket(elapsedTimHrs);
			mParkingPlaces[index].placeData.LengthOfParkingAtThisSpot[index2]++;
			saveState(STATE_ON);
		}
		parkingDetected = false;
	}

	/**
	 * Resumes a known spot: stamps the local start hour and the elapsed time that exitParking
	 * later reads, and counts the visit in the total and the weekday histogram.
	 */
	private void startParkingAt(int place) {
		currentParkingIndex = place;
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		int today = d.getHours();
		int dayOfWeek = d.getDay();
		mParkingPlaces[currentParkingIndex].placeData.CurrentParkingStartHour = today;
		mParkingPlaces[currentParkingIndex].placeData.TotalParkingsAtThisSpot++;
		mParkingPlaces[currentParkingIndex].placeData.DayOfParkingAtThisSpot[dayOfWeek]++;
		mParkingPlaces[currentParkingIndex].placeData.CurrentParkingStartTime = SystemClock.elapsedRealtime();
		saveState(STATE_OFF);
	}
	
	/**
	 * Returns the first spot in storage order closer than 1000 m, not necessarily the nearest, or
	 * -1 if there is none.
	 */
	private int findNearbyPlace(float latitude, float longtitude) {
		int place_index = NO_PLACE_INDEX;
		double distance = 0;
		for (int i = 0; i < mParkingPlaceCounter; i++) {
			distance = distanceMeters(latitude, longtitude,
					mParkingPlaces[i].placeData.PatkingLat,
					mParkingPlaces[i].placeData.PatkingLong);
			if (distance < SAME_PLACE_DISTANCE_METERS) {
				place_index = i;
				break;
			} 
		}
		return place_index;
	}
	
	/**
	 * Spherical law of cosines on a sphere of 6,371,000 m; e.g. points 0.01 degree of latitude
	 * apart on one meridian are about 1112 m apart, too far to match as the same spot.
	 */
	private float distanceMeters(float srcLatitude, float srcLongtitude, float destLatitude, float destLongtitude) {
		double distance = 0;

		double srcRadLat = srcLatitude / 180.0f * Math.PI;
		double destRadLat = destLatitude / 180.0f * Math.PI;
		double srcRadLong = srcLongtitude / 180.0f * Math.PI;
		double destRadLong = destLongtitude / 180.0f * Math.PI;
		// First we convert to radians
		// if you have the lat/long in degrees, just multiply by (Math.PI / 180.0) to get radians
		// Pi radians = 180 degs
		distance = Math.cos(srcRadLat)*Math.cos(destRadLat)*Math.cos(destRadLong-srcRadLong) + Math.sin(srcRadLat)*Math.sin(destRadLat);
		// Convert to meters!! // where radius is the earth's radius.
		// Rounding can push the cosine just past 1 for identical points; acos would give NaN.
		return (float)Math.abs(Math.acos(Math.min(1, distance))* EARTH_RADIUS_METERS);
	}

	private void addParkingPlace(float PatkingLat, float PatkingLong) {
		// When full, the slot with the smallest total is reused, the lowest index winning ties
		// through the strict comparison, e.g. totals 3, 1, 1 pick slot 1.
		if(mParkingPlaceCounter >= MAX_PLACES) { // find spot to remove
			int min = mParkingPlaces[0].placeData.TotalParkingsAtThisSpot;
			int min_index = 0;
			for(int i = 1; i < MAX_PLACES; i++) {
				if(mParkingPlaces[i].placeData.TotalParkingsAtThisSpot < min) {
					min = mParkingPlaces[i].placeData.TotalParkingsAtThisSpot;
					min_index = i;
				}	
			}
			currentParkingIndex = min_index;
			resetParkingStats(currentParkingIndex);
		} else {
			currentParkingIndex = mParkingPlaceCounter;
			mParkingPlaces[currentParkingIndex] = new ParkingPlace();
		}
		// reset place data
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		int today = d.getHours();
		int dayOfWeek = d.getDay();
		mParkingPlaces[currentParkingIndex].placeData.PatkingLat = PatkingLat;
		mParkingPlaces[currentParkingIndex].placeData.PatkingLong = PatkingLong;
		mParkingPlaces[currentParkingIndex].placeData.TotalParkingsAtThisSpot = 1;
		mParkingPlaces[currentParkingIndex].placeData.CurrentParkingStartHour = today;
		mParkingPlaces[currentParkingIndex].placeData.DayOfParkingAtThisSpot[dayOfWeek] = 1;
		mParkingPlaces[currentParkingIndex].placeData.CurrentParkingStartTime = SystemClock.elapsedRealtime();
		// The counter stops at MAX_PLACES, so once the table is full every new spot replaces an
		// old one.
		if(mParkingPlaceCounter < MAX_PLACES) mParkingPlaceCounter++;
		saveState(STATE_OFF);
	}
	
	/**
	 * Ten buckets with inclusive upper bounds of 0.25, 0.5, 1, 1.5, 2, 3, 5, 8 and 12 hours; e.g.
	 * exactly 0.5 gives 1, 12.5 gives 9, and anything up to 0.25, negatives included, gives 0.
	 */
	private int lengthBucket(float hours) {
		int length;
		if (hours <= (float) 0.25)
			length = 0;
		else if ((hours > (float) 0.25) && (hours <= (float) 0.5))
			length = 1;
		else if ((hours > (float) 0.5) && (hours <= (float) 1.0))
			length = 2;
		else if ((hours > (float) 1.0) && (hours <= (float) 1.5))
			length = 3;
		else if ((hours > (float) 1.5) && (hours <= (float) 2.0))
			length = 4;
		else if ((hours > (float) 2.0) && (hours <= (float) 3.0))
			length = 5;
		else if ((hours > (float) 3.0) && (hours <= (float) 5.0))
			length = 6;
		else if ((hours > (float) 5.0) && (hours <= (float) 8.0))
			length = 7;
		else if ((hours > (float) 8.0) && (hours <= (float) 12.0))
			length = 8;
		else
			length = 9;
		return length;
	}

	/**
	 * A stored counter above MAX_PLACES is clamped; each slot's fresh data object is handed to
	 * getParkingData and replaced by what it returns. The index and flag are restored only when at
	 * least one spot exists, otherwise they keep the constructor's 0 and false.
	 */
	void loadState() {
		mParkingSavedData.ReadFromFile();
		mParkingPlaceCounter = mParkingSavedData.getParkingPlaceCounter();
		if (mParkingPlaceCounter > 0) {
			if(mParkingPlaceCounter > MAX_PLACES) mParkingPlaceCounter = MAX_PLACES;
			for (int i = 0; i < mParkingPlaceCounter; i++) {
				mParkingPlaces[i] = new ParkingPlace();
				mParkingPlaces[i].placeData = mParkingSavedData.getParkingData(i, mParkingPlaces[i].placeData);
			}
			currentParkingIndex = mParkingSavedData.getCurrentParkingIndex();
			parkingDetected = mParkingSavedData.getParkingDetected();
		}
	}

	/**
	 * Any value but 0 skips the start hour and time, as the STATE_ON call from exitParking does;
	 * only the current slot's data is written, so that slot must already exist.
	 */
	void saveState(int onDetection) {
		if (onDetection == 1) {
		} else {
			if (onDetection == 0) {
				mParkingSavedData.setCurrentParkingStartHour(mParkingPlaces[currentParkingIndex].placeData.CurrentParkingStartHour);
				mParkingSavedData.setCurrentParkingStartTime(mParkingPlaces[currentParkingIndex].placeData.CurrentParkingStartTime);
			}
		}
		mParkingSavedData.setCurrentParkingIndex(currentParkingIndex);
		mParkingSavedData.setParkingPlaceCounter(mParkingPlaceCounter);
		mParkingSavedData.setParkingDetected(parkingDetected);
		mParkingSavedData.setParkingData(mParkingPlaces[currentParkingIndex].placeData,currentParkingIndex);
		mParkingSavedData.SaveToFile();
	}
}
