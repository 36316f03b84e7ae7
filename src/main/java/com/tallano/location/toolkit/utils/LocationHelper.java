/*
 * Wraps the Android LocationManager to receive GPS fixes, keep the newest one and pass each to an
 * optional client listener. The constructor seeds the stored location from the GPS provider's
 * cached fix. startListening registers location updates together with a GPS status listener, and
 * stopListening removes both, with the listening flag keeping the two calls paired. Satellite
 * status events replace a static list whose size is reported as the satellite count, so that count
 * is shared by every instance.
 */
package com.tallano.location.toolkit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationHelper implements LocationListener {

    private LocationManager locationManager;
    private LocationListener listener;

    private final Context context;

    /**
     * Stays null when there was no cached fix or the constructor's lookup failed, until the first
     * update arrives.
     */
    private Location lastLocation;
    private boolean listening = false;
    /**
     * Static, so every instance reports the same count; each status event swaps in a new list
     * instead of changing this one.
     */
    private static List<GpsSatellite> satellites = new ArrayList<>();

    @SuppressLint("MissingPermission")
    public LocationHelper(Context context) {
        this.context = context;
        try {
            // 获取位置管理者
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // 获取位置
            lastLocation = locationManager != null ? locationManager.
                    getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        } catch (Exception ex) {
            // If getLastKnownLocation throws, locationManager is already set and only lastLocation
            // stays null, so listening can still start later.
            return;
        }
    }

    public void setLocationListener(LocationListener listener) {
        this.listener = listener;
    }

    @SuppressLint("MissingPermission")
    public void startListening() {
        if (!listening) {
            // Without permission or a manager nothing happens and listening stays false, so a
            // later call can try again.
            if (NetworkUtils.hasLocationPermission(context) && locationManager != null) {
                try {
                    // Updates are spaced at least 1000 ms apart with no minimum distance, so only
                    // time limits them.
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
                    // Set before the status listener is added, so if that step throws,
                    // stopListening still removes the location updates.
                    listening = true;
                    locationManager.addGpsStatusListener(gpsStatusListener);
                } catch (Exception ex) { }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public final void stopListening() {
        // 判断是否正在获取位置
        if (listening && locationManager != null) {
            try {
                locationManager.removeUpdates(this);
                locationManager.removeGpsStatusListener(gpsStatusListener);
            } catch (Exception ex) { }

            // Cleared even when removal throws, so the helper can be started again.
            listening = false;
        }
    }

    public Location getLastKnownLocation() {
        return this.lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The client is called before lastLocation changes, so getLastKnownLocation inside its
        // callback still returns the previous fix.
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        lastLocation = location;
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

    private final GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @SuppressLint("MissingPermission")
        public void onGpsStatusChanged(int event) {
            if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                if (gpsStatus != null) {
                    Iterable<GpsSatellite> gpsSatellites = gpsStatus.getSatellites();
                    if (gpsSatellites != null) {
                        ArrayList<GpsSatellite> list = new ArrayList<>();
                        Iterator<GpsSatellite> iterator = gpsSatellites.iterator();
                        // Size is checked before each add, so with a maximum of 2 the sizes 0, 1
                        // and 2 all pass and up to 3 satellites are kept.
                        while (iterator.hasNext() && list.size() <= gpsStatus.getMaxSatellites()) {
                            list.add(iterator.next());
                        }
                        synchronized (LocationHelper.this) {
                            satellites = list;
                        }
                    }
                }
            }
        }
    };

    public int getSatelliteCount() {
        // Before any status event this is the initial empty list, giving 0.
        return satellites != null ? satellites.size() : 0;
    }
}
