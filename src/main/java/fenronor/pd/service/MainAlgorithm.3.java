package fenronor.pd.service;

import fenronor.pd.service.util.Point;

import android.location.Location;
import android.os.SystemClock;
import java.util.Vector;

public class MainAlgorithm {
    private static final byte[] encodedStrings = null;
    private static int stringSeed;
    private static int flowCounter;
    private static int flowParity;
    private static double earthRadius;
    private static int PARKED_DISTANCE_LIMIT;
    private static int PARKED_TIME_LIMIT;
    public static double[] mDebugDistance;
    private static int currentlyInMaybeParked;
    public long mDriveCounter;
    private long gpsDeadlineMs;
    Vector<Location> locationHistory;
    private Point candidatePoint;
    private Point lastPointB;
    private double maxDistanceFromCar;
    private double distanceFromCar;
    private double cellTravel;
    private long lastCheckTimeMs;
    private double approachingDistanceSum;
    private double distanceFromStart;
    private int approachReason;
    private boolean walkingWasDetected;
    private int driveState;
    private long driveDuration;
    private int approachingToCarState;
    private int newParkingSpotAcquired;
    private int approachIndex;
    private int approachingToCarState2;
    private int approachReason2;
    private int goodLocationCount;
    private int approachChange;
    private int accuracyThreshold;
    private long lastElapsedTime;
    private double approachingToCarCount;
    private long totalGpsOnTime;
    private long lastFlushTime;
    private long gpsOnUntil;
    private long elapsedSeconds;
    Vector<Location> parkLocationHistory;
    private long parkingTime;
    private long lockTime;
    private Point approachPoint;
    private Point lastStablePoint;
    private Point parkingPoint;
    private String driveSummary = "";
    private String lastApproachStatus = "";
    private int calcMaybeParkAccuracy = 0;
    private boolean driveConfirmed = false;
    private double averageSpeed = 0.0D;
    private double averageSpeed2 = 0.0D;
    private double deltaSample = 0.0D;
    private double barometerElevation = 0.0D;
    private boolean barTrigger = false;
    private boolean barApproach = false;
    private boolean bluetoothOn = false;
    private boolean chargerConnected = false;
    private double lastLatitude = -1000.0D;
    private double lastLongitude = -1000.0D;
    private boolean hasPendingStop = false;
    private boolean approach = false;
    private boolean parkingDisabled = false;
    private int approachDistance = 100;
    private int minCount = 15;
    boolean drivingGps = false;
    boolean drivingDistanceEnabled = false;
    private long drivingDistance = 0L;
    private Location halfDestinationLocation = null;
    private long firstParkTime = 0L;
    private boolean isCharging = false;
    String statusLine = "";
    String debugLine = "";
    String extraLine = "";

    // Trims both location buffers down to their newest fix and records when that happened.
    private void flushLocations() {
        // The newest fix is kept so later comparisons still have a reference location; both
        // vectors must already exist.
        if (this.locationHistory.size() > 0) {
            Location localLocation = this.locationHistory.lastElement();
            this.locationHistory.removeAllElements();
            this.locationHistory.add(localLocation);
        }
        if (this.parkLocationHistory.size() > 0) {
            Location localLocation = this.parkLocationHistory.lastElement();
            this.parkLocationHistory.removeAllElements();
            this.parkLocationHistory.add(localLocation);
        }
        this.lastFlushTime = System.currentTimeMillis();
        NotificationLogManager.getInstance().log(ServiceLoggingSettings.LogType.GENERAL, decodeString((short) (stringSeed | 8), (short) 1528, encodedStrings[74]));
    }

    private void resetState() {
        this.approachingToCarState = 0;
        this.approachingToCarState2 = 0;
        this.approachingToCarCount = 0.0D;
        this.approachingDistanceSum = 0.0D;
        // Starts far away so the first real distance reads as closer.
        this.distanceFromStart = 10000.0D;
        this.goodLocationCount = 0;
        this.elapsedSeconds = 0L;
        this.lastCheckTimeMs = 0L;
        this.maxDistanceFromCar = -1.0D;
        this.approachReason = -1;
        this.approachIndex = -1;
        this.driveDuration = 0L;
        this.approachReason2 = -1;
        this.approachChange = 0;
        this.driveConfirmed = false;
        // -1000 lies outside any valid latitude or longitude, so it marks a point as unset.
        this.candidatePoint.Lat = -1000.0D;
        this.candidatePoint.Long = -1000.0D;
        this.lastPointB.Lat = -1000.0D;
        this.lastPointB.Long = -1000.0D;
        this.lastLatitude = -1000.0D;
        this.lastLongitude = -1000.0D;
        this.hasPendingStop = false;
        // This assigns the reference, not a copy: later in-place changes to lastStablePoint, such
        // as in resetParking, also show through parkingPoint.
        this.parkingPoint = this.lastStablePoint;
        this.drivingDistance = 0L;
        this.averageSpeed2 = 0.0D;
        this.deltaSample = 0.0D;
        this.averageSpeed = 0.0D;
        this.barometerElevation = 0.0D;
        this.barTrigger = false;
        this.barApproach = false;
        this.lastApproachStatus = "";
        this.calcMaybeParkAccuracy = 0;
    }

    public static double getAbsDistance(Location paramLocation1, Location paramLocation2) {
        Point localPoint1 = new Point(paramLocation1.getLatitude(), paramLocation1.getLongitude());
        Point localPoint2 = new Point(paramLocation2.getLatitude(), paramLocation2.getLongitude());
        return getAbsDistance(localPoint1, localPoint2);
    }

    public static double getAbsDistance(Location paramLocation, Point paramPoint) {
        Point localPoint = new Point(paramLocation.getLatitude(), paramLocation.getLongitude());
        return getAbsDistance(localPoint, paramPoint);
    }

    // Great-circle distance; a flat estimate (111120 m per degree) is kept alongside for debugging.
    public static double getAbsDistance(Point paramPoint1, Point paramPoint2) {
        double d1 = paramPoint1.Lat / 180.0D * 3.141592653589793D;
        double d3 = paramPoint2.Lat / 180.0D * 3.141592653589793D;
        double d4 = paramPoint1.Long / 180.0D * 3.141592653589793D;
        double d2 = paramPoint2.Long / 180.0D * 3.141592653589793D;
        double d5 = Math.sin(d1) * Math.sin(d3);
        double cosAngle = Math.cos(d1) * Math.cos(d3) * Math.cos(d2 - d4) + d5;
        // Rounding can push the cosine slightly past 1 for identical or near-identical points, and
        // Math.acos returns NaN outside [-1, 1], so the value is clamped first.
        if (cosAngle > 1.0D) {
            cosAngle = 1.0D;
        }
        if (cosAngle < -1.0D) {
            cosAngle = -1.0D;
        }
        // The central angle is in radians, so the result is in whatever unit earthRadius is held
        // in.
        double distance = Math.acos(cosAngle) * earthRadius;
        double dLat = paramPoint1.Lat - paramPoint2.Lat;
        double dLong = paramPoint1.Long - paramPoint2.Long;
        // Example: a 0.001 degree offset in latitude alone gives 0.001 × 111120 ≈ 111 in this
        // estimate.
        double flatDistance = Math.sqrt(dLat * dLat + dLong * dLong) * 111120.0D;
        // Each call overwrites the shared static debug array, so mDebugDistance must hold at least
        // two elements and the last call from any instance wins.
        mDebugDistance[1] = flatDistance;
        mDebugDistance[0] = Math.abs(distance);
        return Math.abs(distance);
    }

    /**
     * Fills the debug array the same way as getAbsDistance but returns nothing.
     */
    public static void CalcDebugDistance(Point paramPoint1, Point paramPoint2) {
        double d1 = paramPoint1.Lat / 180.0D * 3.141592653589793D;
        double d2 = paramPoint2.Lat / 180.0D * 3.141592653589793D;
        double d3 = paramPoint1.Long / 180.0D * 3.141592653589793D;
        double d4 = paramPoint2.Long / 180.0D * 3.141592653589793D;
        d1 = Math.acos(Math.cos(d1) * Math.cos(d2) * Math.cos(d4 - d3) + Math.sin(d1) * Math.sin(d2)) * earthRadius;
        d3 = paramPoint1.Lat - paramPoint2.Lat;
        d2 = paramPoint1.Long - paramPoint2.Long;
        d2 = Math.sqrt(d3 * d3 + d2 * d2) * 111120.0D;
        mDebugDistance[1] = d2;
        mDebugDistance[0] = Math.abs(d1);
    }

    public static double[] getDebugDistance() {
        return mDebugDistance;
    }

    public int getState() {
        return this.driveState;
    }

    public int getApproachingToCarState() {
        return this.approachingToCarState;
    }

    public int getApproachingToCarState2() {
        return this.approachingToCarState2;
    }

    public int getDistanceFromCar() {
        // The cast truncates toward zero, so 99.9 reads as 99.
        return (int) this.distanceFromCar;
    }

    public int getApproachChange() {
        // Read-and-clear: a 1 is reported once, then the flag drops back to 0 until set again.
        if (this.approachChange == 1) {
            this.approachChange = 0;
            return 1;
        }
        return 0;
    }

    public int getMaxDistanceFromCar() {
        return (int) this.maxDistanceFromCar;
    }

    public int getGpsControlCommand() {
        // Uses elapsedRealtime, so changes to the wall clock do not shorten or stretch the GPS
        // window.
        if (this.gpsOnUntil > SystemClock.elapsedRealtime()) {
            return 1;
        }
        return 0;
    }

    public long getGpsOn() {
        // Goes negative once the window has passed.
        return (this.gpsOnUntil - SystemClock.elapsedRealtime()) / 1000L;
    }

    public int getApproachingToCarCounter() {
        return (int) this.approachingToCarCount;
    }

    public int getGpsOnTimePercent() {
        long l = (SystemClock.elapsedRealtime() - this.lastElapsedTime) / 1000L;
        // Guards against division by zero when called within the first second.
        if (l == 0L) {
            l = 1L;
        }
        // Example: totalGpsOnTime of 30 against 120 elapsed seconds gives 25.
        return (int) (this.totalGpsOnTime * 100L / l);
    }

    public long getTotalGpsOnTime() {
        return this.totalGpsOnTime;
    }

    public long getTotalOnTime() {
        return (SystemClock.elapsedRealtime() - this.lastElapsedTime) / 1000L;
    }

    public double getParkingSpotLat() {
        return this.lastStablePoint.Lat;
    }

    public double getParkingSpotLong() {
        return this.lastStablePoint.Long;
    }

    public double getApproachLat() {
        return this.approachPoint.Lat;
    }

    public double getApproachLong() {
        return this.approachPoint.Long;
    }

    public int getParkingStored() {
        return this.goodLocationCount;
    }

    public long getTimeInParking() {
        return this.elapsedSeconds;
    }

    public long getParkingTime() {
        return this.parkingTime;
    }

    public long getLockTime() {
        return this.lockTime;
    }

    public double getParkingAltitude() {
        return this.averageSpeed2;
    }

    public double getParkingElevation() {
        return this.deltaSample;
    }

    public boolean getBarApproach() {
        return this.barApproach;
    }

    public boolean getWifiApproach() {
        // Reports the bluetoothOn field; ResetWifiApproach clears the same field.
        return this.bluetoothOn;
    }

    public boolean getWifiNearCarApproach() {
        // Reports the chargerConnected field; ResetWifiNearCarApproach clears it.
        return this.chargerConnected;
    }

    public void ResetBarometer() {
        this.barApproach = false;
        this.barTrigger = false;
    }

    public void ResetWifiApproach() {
        this.bluetoothOn = false;
    }

    public void ResetWifiNearCarApproach() {
        this.chargerConnected = false;
    }

    public boolean getBarTrigger() {
        return this.barTrigger;
    }

    public int getParkingAccuracy() {
        return this.accuracyThreshold;
    }

    public long getDrivingCounter() {
        // mDriveCounter is compared as an elapsedRealtime timestamp in milliseconds; the result is
        // whole seconds.
        return (SystemClock.elapsedRealtime() - this.mDriveCounter) / 1000L;
    }

    public int getLastKnownDistanceFromCar() {
        return this.approachReason;
    }

    public int getLastKnownNetworkDistanceFromCar() {
        return this.approachIndex;
    }

    public int getNewParkingSpotAquired() {
        return this.newParkingSpotAcquired;
    }

    public boolean getWalkingWasDetected() {
        return this.walkingWasDetected;
    }

    public long getTimerSinceApproach1() {
        return this.driveDuration;
    }

    public int getApproachReason() {
        return this.approachReason2;
    }

    public String getApproachReasonText() {
        if (this.approachReason2 == 2) {
            return decodeString((short) (stringSeed | 0xa), (short) 2270, encodedStrings[57]);
        }
        if (this.approachReason2 == 1) {
            String localObject = decodeString((short) 186, (short) (186 | 0x101), encodedStrings[1299]);
            return localObject;
        }
        if (this.approachReason2 == 0) {
            String localObject = decodeString((short) (stringSeed + 2), (short) encodedStrings[47], encodedStrings[53]);
            return localObject;
        }
        String localObject = decodeString((short) 192, (short) (192 | 0x60b), encodedStrings[154]);
        return localObject;
    }

    public long getNextGpsOnTime1() {
        long l = this.gpsDeadlineMs - SystemClock.elapsedRealtime();
        // Milliseconds left before gpsDeadlineMs, never below 0.
        if (l >= 0L) {
            return l;
        }
        return 0L;
    }

    public int getCurrentlyInMAYBE_PARKED() {
        return currentlyInMaybeParked;
    }

    public void resetCurrentlyInMAYBE_PARKED() {
        // The flag is static, so this resets it for every instance.
        currentlyInMaybeParked = -1;
    }

    public int getParkAccuracy() {
        return this.accuracyThreshold;
    }

    public double getCellTravel() {
        return this.cellTravel;
    }

    public boolean getDrivingGps() {
        return this.drivingGps;
    }

    public boolean getNeedAcc() {
        return this.hasPendingStop;
    }

    public long getParkCandidateTime1() {
        // After resetState sets lastCheckTimeMs to 0, this reports seconds since boot.
        return (SystemClock.elapsedRealtime() - this.lastCheckTimeMs) / 1000L;
    }

    public void setApproach(boolean paramBoolean) {
        this.approach = paramBoolean;
    }

    public void SetDrivingDistance(boolean paramBoolean) {
        // Turning the feature off also discards the accumulated distance; turning it on keeps the
        // current total.
        this.drivingDistanceEnabled = paramBoolean;
        if (!this.drivingDistanceEnabled) {
            this.drivingDistance = 0L;
        }
    }

    public void setWifiState(boolean paramBoolean) {
        this.parkingDisabled = paramBoolean;
    }

    public Boolean getWifiState() {
        return Boolean.valueOf(this.parkingDisabled);
    }

    public void setApproachDistance(int paramInt) {
        this.approachDistance = paramInt;
    }

    public void setRunInterval(int paramInt) {
        this.minCount = paramInt;
    }

    long getDrivingDistance() {
        return this.drivingDistance;
    }

    public void resetParking() {
        // The -1000 sentinel is written into the existing object, so anything holding the same
        // Point reference sees it as unset too.
        this.lastStablePoint.Lat = -1000.0D;
        this.lastStablePoint.Long = -1000.0D;
        this.goodLocationCount = 0;
    }

    public Location getHALFDestinationLocation() {
        return this.halfDestinationLocation;
    }

    void setLastCodes(int paramInt1, int paramInt2) {
        // These limits are static, so setting them through one instance changes them for all.
        PARKED_DISTANCE_LIMIT = paramInt1;
        PARKED_TIME_LIMIT = paramInt2;
    }

    public String getMaybeParkReason() {
        return this.lastApproachStatus;
    }

    public int getCalcMaybeParkAccuracy() {
        return this.calcMaybeParkAccuracy;
    }

    public String getParkReason() {
        return this.driveSummary;
    }

    public double getParkingLocationAltitude() {
        return this.averageSpeed;
    }

    public void setParkReason(String paramString) {
        this.driveSummary = paramString;
    }

    public double getHALFBarometerElevation() {
        return this.barometerElevation;
    }

    public long getMaybeParkFitstLocationTime() {
        return this.firstParkTime;
    }

    public void setMaybeParkFitstLocationTime(long paramLong) {
        this.firstParkTime = paramLong;
    }

    public boolean isWalkingDetectedFirstTimeAfterMaybePark() {
        return this.isCharging;
    }

    public void setWalkingDetectedFirstTimeAfterMaybePark(boolean paramBoolean) {
        this.isCharging = paramBoolean;
    }

    public void extendGPSTime(int paramInt) {
        // The window is only restarted once the previous one ended more than 5 seconds ago; a call
        // while GPS is still on, or just off, leaves gpsOnUntil unchanged.
        if (this.gpsOnUntil < SystemClock.elapsedRealtime() - 5000L) {
            // paramInt is in seconds; paramInt * 1000 is computed in int before widening, so
            // values above 2147483 overflow.
            this.gpsOnUntil = (SystemClock.elapsedRealtime() + paramInt * 1000);
        }
    }
}
