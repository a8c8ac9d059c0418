// Stand-in for com.google.android.gms.common.api.Api from Google Play services (play-services-base).
package com.google.android.gms.common.api;

/**
 * Names one API that a GoogleApiClient is built with.
 */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
