// Stand-in for com.google.android.gms.location.ActivityRecognitionApi from Google Play services
// (play-services-location). On a device Google Play services keeps each requested PendingIntent and
// sends it an Intent with an ActivityRecognitionResult at each detection. Here the requests are kept
// the same way, and deliverResult is the device's part: it sends a result to every kept
// PendingIntent.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests and removes activity updates delivered to a PendingIntent.
 */
public final class ActivityRecognitionApi {
    /** The kept requests: PendingIntent to its detection interval in ms. */
    private final Map<PendingIntent, Long> requests = new LinkedHashMap<>();

    ActivityRecognitionApi() {
    }

    public synchronized PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis,
                                                                     PendingIntent callbackIntent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("the client is not connected");
        }
        requests.put(callbackIntent, detectionIntervalMillis);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    public synchronized PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("the client is not connected");
        }
        requests.remove(callbackIntent);
        return new PendingResult<>(Status.RESULT_SUCCESS);
    }

    /**
     * The device's part: sends the result, as an extra of the Intent, to every kept PendingIntent.
     * Returns how many PendingIntents it was sent to.
     */
    public int deliverResult(Context context, ActivityRecognitionResult result) {
        List<PendingIntent> targets;
        synchronized (this) {
            targets = new ArrayList<>(requests.keySet());
        }
        int sent = 0;
        for (PendingIntent target : targets) {
            Intent fillIn = new Intent();
            fillIn.putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result);
            try {
                target.send(context, 0, fillIn);
                sent++;
            } catch (PendingIntent.CanceledException e) {
                synchronized (this) {
                    requests.remove(target);
                }
            }
        }
        return sent;
    }
}
