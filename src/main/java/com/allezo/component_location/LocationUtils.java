package com.allezo.component_location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.RequiresPermission;

/**
 * Registers one listener at a time with Android's `LocationManager`, on the best enabled provider.
 * Updates arrive on the main looper.
 */
public class LocationUtils {
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    private LocationUtils() {
    }

    public interface OnLocationChangeListener {
        /**
         * The provider's last known location, possibly null, handed once at registration.
         */
        void getLastKnownLocation(Location location);

        void onLocationChanged(Location location);

        void onStatusChanged(String provider, int status, Bundle extras);
    }

    /**
     * Replaces any earlier registration. With no enabled provider nothing is registered and no
     * callback comes. The last known location is handed after registering, so that a listener
     * that unregisters on it leaves nothing registered.
     */
    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public static synchronized void register(Context context, long interval, long minDistance,
                                          final OnLocationChangeListener listener) {
        unregister();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        String provider = locationManager.getBestProvider(new Criteria(), true);
        if (provider == null) {
            return;
        }
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        locationManager.requestLocationUpdates(provider, interval, minDistance, locationListener,
                Looper.getMainLooper());
        listener.getLastKnownLocation(locationManager.getLastKnownLocation(provider));
    }

    public static synchronized void unregister() {
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        locationListener = null;
    }
}
