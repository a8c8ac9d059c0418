// Stand-in for com.google.android.gms.common.api.Status from Google Play services (play-services-base).
package com.google.android.gms.common.api;

/**
 * The status of a call; the stand-in's calls succeed.
 */
public final class Status implements Result {
    public static final Status RESULT_SUCCESS = new Status();

    @Override
    public Status getStatus() {
        return this;
    }
}
