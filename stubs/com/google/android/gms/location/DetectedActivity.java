// Stand-in for com.google.android.gms.location.DetectedActivity from Google Play services
// (play-services-location).
package com.google.android.gms.location;

/**
 * One detected activity type and its confidence (0-100).
 */
public final class DetectedActivity {
    public static final int IN_VEHICLE = 0;
    public static final int ON_FOOT = 2;
    public static final int STILL = 3;

    private final int type;
    private final int confidence;

    public DetectedActivity(int activityType, int confidence) {
        this.type = activityType;
        this.confidence = confidence;
    }

    public int getType() {
        return type;
    }

    public int getConfidence() {
        return confidence;
    }
}
