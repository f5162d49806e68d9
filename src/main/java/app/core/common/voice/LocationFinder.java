package app.core.common.voice;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** Passes every fix from the GPS and network providers to its listener. */
public final class LocationFinder {

    public interface Listener {
        void onLocation(Location location);
    }

    public Context context;
    public Listener listener;
    public LocationManager locationManager;
    public boolean gpsEnabled = false;
    public boolean networkEnabled = false;

    public final LocationListener gpsListener = new ForwardingListener();
    public final LocationListener networkListener = new ForwardingListener();

    public void removeLocationListener() {
        locationManager.removeUpdates(gpsListener);
        locationManager.removeUpdates(networkListener);
    }

    private final class ForwardingListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocation(location);
            }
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
}
