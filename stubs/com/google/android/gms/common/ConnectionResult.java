// Stand-in for com.google.android.gms.common.ConnectionResult from Google Play services
// (play-services-base). The real client needs the Google Play services app, which is not here.
package com.google.android.gms.common;

/**
 * The outcome of a failed connection attempt; the stand-in's connections don't fail.
 */
public final class ConnectionResult {
}
