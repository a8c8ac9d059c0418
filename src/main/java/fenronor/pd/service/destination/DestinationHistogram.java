/*
 * Counts parking events for one location in 168 hour-of-week bins and tracks the latest event time
 * and an optional address. A bin index is the day of the week times 24 plus the hour, with Sunday
 * as day 0. The sum methods read windows of those bins, wrapping past the end of the week or of
 * the day.
 */
package fenronor.pd.service.destination;

import java.sql.Timestamp;
import java.util.Arrays;

public class DestinationHistogram {
	
	private double lat;
	private double lon;
	private Timestamp recentEvent = null;
	private int[] parkingHistogram;
	private String address = null;
	
	/**
	 * Starts with every bin at zero and counts t as the first event.
	 */
	public DestinationHistogram(double lat,
								double lon,
								Timestamp t) {
		this.lat = lat;
		this.lon = lon;
		this.parkingHistogram = new int[7 * 24];
		update(t);
	}
	
	
	/**
	 * Keeps the given array itself, so the caller and this object share the counts.
	 */
	public DestinationHistogram (double lat, double lon, int[] histogram, Timestamp t, String address) {
		this.lat = lat;
		this.lon = lon;
		this.recentEvent = t;
		this.parkingHistogram = histogram;
		this.address = address;
	}
	
	
	public void update (Timestamp t) {
		// Tuesday 14:30 gives 2 * 24 + 14 = 62; getDay and getHours read the default time zone.
		int index = t.getDay() * 24 + t.getHours();
		if (index < 7 * 24) {
			parkingHistogram[index]++;
		}
		// recentEvent only moves forward; an older or equal timestamp is still counted but leaves
		// it unchanged.
		if (recentEvent != null) {
			if (t.after(recentEvent)) {
				recentEvent = t;
			}
		} else {
			recentEvent = t;
		}
	}


	public double getLat() {
		return lat;
	}


	public double getLon() {
		return lon;
	}


	/**
	 * Returns the live array, so the caller's writes change these counts.
	 */
	public int[] getParkingHistogram() {
		return parkingHistogram;
	}


	public Timestamp getRecentParkingEvent() {
		return recentEvent;
	}
	
	
	public String serializeHistogram() {
		return Arrays.toString(parkingHistogram);
	}


	public void setLat(double newCenterLat) {
		this.lat = newCenterLat;
	}


	public void setLon(double newCenterLon) {
		this.lon = newCenterLon;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}
	
	
	public int histogramSum() {
    	int sumHist = 0;
    	for (int i = 0; i < this.parkingHistogram.length; i++) {
    		sumHist += this.parkingHistogram[i];
    	}
    	return sumHist;
	}
	
	
	/**
	 * Both ends are inclusive; when startIndex exceeds endIndex the window wraps past the end of
	 * the week, so 160 and 5 sum bins 160-167 and 0-5.
	 */
	public int histogramSum(int startIndex, int endIndex) {
    	int sumHist = 0;
    	if (startIndex <= endIndex) {
        	for (int i = startIndex; i <= endIndex; i++) {
        		sumHist += this.parkingHistogram[i];
        	}
    	} else {
        	for (int i = startIndex; i < this.parkingHistogram.length; i++) {
        		sumHist += this.parkingHistogram[i];
        	}
        	for (int i = 0; i <= endIndex; i++) {
        		sumHist += this.parkingHistogram[i];
        	}
    	}
    	return sumHist;
	}


	/**
	 * Sums the same hour window over days 0 to 4. If startTime is not below endTime, the window
	 * wraps past midnight, so 22 and 2 cover hours 22, 23, 0, 1 and 2; equal values cover all 24
	 * hours.
	 */
	public int histogramWeekDaySum(int startTime, int endTime) {
    	int sumHist = 0;
    	for (int i = 0; i <= 4; i++) {
    		if (startTime < endTime) {
    			for (int j = startTime; j <= endTime; j++) {
    				sumHist += this.parkingHistogram[i * 24 + j];
    			}
    		} else {
    			for (int j = startTime; j < 24; j++) {
    				sumHist += this.parkingHistogram[i * 24 + j];
    			}
           		for (int j = 0; j <= endTime && j < startTime; j++) {
           			sumHist += this.parkingHistogram[i * 24 + j];
           		}
    		}
    	}
    	return sumHist;
	}


	/**
	 * Adds exactly three bins, and the same bin may be given more than once.
	 */
	public int histogramSum(int index1, int index2, int index3) {
		return this.parkingHistogram[index1] + this.parkingHistogram[index2] + this.parkingHistogram[index3];
	}
};
