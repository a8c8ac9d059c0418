// Stand-in for com.google.android.gms.common.api.PendingResult from Google Play services (play-services-base).
package com.google.android.gms.common.api;

/**
 * The result of a call; here the call has completed when this is returned, so a callback set on
 * it receives the result at once.
 */
public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
