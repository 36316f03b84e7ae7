/*
 * Adapts LocationUtils callbacks to ILocation. start registers a callback with the given interval,
 * and both the last known location and later changes are forwarded as longitude and latitude to
 * whichever OnLocationListener is set when each event fires. stop unregisters through
 * LocationUtils.
 */
package com.allezo.component_location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.RequiresPermission;

import com.allezo.component_log.Log;

public class NativeLocation implements ILocation {
    public static final String TAG = NativeLocation.class.getSimpleName();
    private Context appContext;
    private OnLocationListener onLocationListener;
    private int interval;

    public NativeLocation(Context appContext, int interval) {
        this.appContext = appContext;
        this.interval = interval;
    }

    @Override
    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    public void start() {
        // The anonymous callback reads the onLocationListener field at each event, so a listener
        // set after start still receives fixes; interval is passed through unchanged.
        LocationUtils.register(appContext, interval, 1L, new LocationUtils.OnLocationChangeListener() {
            @Override
            public void getLastKnownLocation(Location location) {
                Log.d(TAG, "location : " + location);
                // A missing listener or a null location drops the event without reporting any
                // point.
                if (onLocationListener != null && location != null) {
                    onLocationListener.onLocation(location.getLongitude(), location.getLatitude());
                }
            }

            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "location : " + location);
                if (onLocationListener != null && location != null) {
                    onLocationListener.onLocation(location.getLongitude(), location.getLatitude());
                }
            }

            // Provider status changes are only logged and never reach the listener.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(TAG, "provider : " + provider + ",status : " + status);
            }
        });
    }

    @Override
    public void stop() {
        LocationUtils.unregister();
    }

    @Override
    public void setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }
}
