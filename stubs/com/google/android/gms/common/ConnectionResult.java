// Stand-in for com.google.android.gms.common.ConnectionResult from Google Play services
// (play-services-base). The real client needs the Google Play services app, which is not here.
package com.google.android.gms.common;

/**
 * The outcome of a connection attempt: an error code, 0 for success.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }
}
