/*
 * Stand-in for Google Play services' availability check: the map stand-in ships with the app, so
 * the services are always reported present.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /**
     * The library returns other codes when the services are missing or outdated.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
