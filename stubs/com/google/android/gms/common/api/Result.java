// Stand-in for com.google.android.gms.common.api.Result from Google Play services (play-services-base).
package com.google.android.gms.common.api;

/**
 * The result of a call to a Google Play services API.
 */
public interface Result {
    Status getStatus();
}
