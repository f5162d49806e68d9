package com.velrevan.jdlite.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * Holds the application's LocationManager for the location fetches.
 */
public final class LocationHelper {
    /**
     * Null until init runs; package-private so LocationFetcher can check and read it.
     */
    static LocationManager locationManager;

    public static void init(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
