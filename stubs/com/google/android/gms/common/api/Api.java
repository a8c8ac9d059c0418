// Stand-in for com.google.android.gms.common.api.Api from Google Play services (play-services-base).
package com.google.android.gms.common.api;

/**
 * One API that a GoogleApiClient is built with.
 */
public final class Api {
}
