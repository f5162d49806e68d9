package com.velrevan.jdlite.location;

import android.app.Activity;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.listener.ResultListener;

/**
 * Finds the phone's location once and answers onResult(latitude, longitude), or ("", "") when it
 * cannot. With GPS and network location both off it offers the location settings instead.
 */
public final class LocationFetcher implements LocationListener {
    /**
     * 30 s: after this a single update that never arrived answers ("", "") instead.
     */
    private static final long UPDATE_TIMEOUT_MS = 30000;

    private final ResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager locationManager;
    /**
     * One-shot: answered is never reset, so a fetcher answers at most once and a second start on
     * it stays silent. Make a new fetcher for each request.
     */
    private boolean answered = false;

    /**
     * The activity is not kept; start takes it again for the settings dialog.
     */
    public LocationFetcher(Activity activity, ResultListener listener) {
        this.listener = listener;
    }

    public void start(Activity activity) {
        // LocationHelper is filled lazily with the application context, which is kept instead of
        // the activity.
        if (LocationHelper.locationManager == null) {
            LocationHelper.init(activity.getApplicationContext());
        }
        locationManager = LocationHelper.locationManager;
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With both providers off nothing is requested and no timeout is posted; the settings
        // dialog answers through the listener.
        if (!gpsEnabled && !networkEnabled) {
            JdliteHelper.showGpsDialog(activity, listener);
            return;
        }
        try {
            // GPS is preferred. A cached fix answers at once, inside start, before any update is
            // requested.
            Location last = gpsEnabled ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (last == null && networkEnabled) {
                last = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null) {
                onLocationChanged(last);
                return;
            }
            // Callbacks and the timeout both run on the main looper, so answer and the answered
            // flag are only touched from that thread.
            locationManager.requestSingleUpdate(gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER, this, Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The pending request is removed before the empty answer so a late fix cannot
                    // reach onLocationChanged.
                    locationManager.removeUpdates(LocationFetcher.this);
                    answer("", "");
                }
            }, UPDATE_TIMEOUT_MS);
        } catch (SecurityException e) {
            // Thrown when location permission is missing; the caller still gets exactly one
            // answer.
            answer("", "");
        }
    }

    private void answer(String latitude, String longitude) {
        if (!answered) {
            answered = true;
            // Cancels the pending timeout so a fix that wins does not leave it to run later.
            handler.removeCallbacksAndMessages(null);
            listener.onResult(latitude, longitude);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        answer(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
