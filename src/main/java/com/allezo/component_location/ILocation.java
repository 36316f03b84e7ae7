/*
 * Common contract for location sources: the caller sets a listener, starts the source, then stops
 * it.
 */
package com.allezo.component_location;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import androidx.annotation.RequiresPermission;

public interface ILocation {
    @RequiresPermission(anyOf = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION})
    void start();

    void stop();


    void setOnLocationListener(OnLocationListener onLocationListener);

    interface OnLocationListener {
        /**
         * Longitude comes before latitude, so implementations must pass them in that order.
         */
        void onLocation(double longitude, double latitude);
    }
}
