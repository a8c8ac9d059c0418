// Stand-in for com.google.android.gms.common.api.Status from Google Play services (play-services-base).
package com.google.android.gms.common.api;

/**
 * A status code; 0 is success.
 */
public final class Status implements Result {
    public static final Status RESULT_SUCCESS = new Status(0);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
