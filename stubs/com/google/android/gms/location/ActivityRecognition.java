// Stand-in for com.google.android.gms.location.ActivityRecognition from Google Play services
// (play-services-location).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Entry point of the activity recognition API.
 */
public final class ActivityRecognition {
    public static final Api API = new Api();

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }
}
