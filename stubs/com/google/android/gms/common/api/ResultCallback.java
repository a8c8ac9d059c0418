// Stand-in for com.google.android.gms.common.api.ResultCallback from Google Play services (play-services-base).
package com.google.android.gms.common.api;

/**
 * Receives the result of a pending call.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
