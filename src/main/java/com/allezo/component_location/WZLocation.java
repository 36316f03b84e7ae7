/*
 * Wraps a WzLocationClient as an ILocation. The constructor fixes the update interval and asks for
 * positions, start begins updates and forwards each received location, and stop ends them on the
 * same client.
 */
package com.allezo.component_location;

import android.content.Context;

import com.tallano.location.WzException;
import com.tallano.location.WzLocation;
import com.tallano.location.WzLocationClient;
import com.tallano.location.WzLocationClientOption;
import com.tallano.location.WzLocationListener;

public class WZLocation implements ILocation {
    /**
     * One client is built per instance and reused, so stop acts on the client that start used on
     * this instance.
     */
    private final WzLocationClient client;
    private OnLocationListener onLocationListener;

    public WZLocation(Context appContext, int interval) {
        WzLocationClientOption option = new WzLocationClientOption();
        option.setInterval(interval);
        option.setNeedPosition(true);
        client = new WzLocationClient(appContext, option);
    }

    @Override
    public void start() {
        client.startLocation(new WzLocationListener() {
            @Override
            public void onLocationReceived(WzLocation wzLocation) {
                // Null locations are skipped, and the listener field is read per event, so one set
                // after start still takes effect.
                if (onLocationListener != null && wzLocation != null) {
                    onLocationListener.onLocation(wzLocation.getLongitude(), wzLocation.getLatitude());
                }
            }

            @Override
            public void onLocationError(WzException e) {

            }
        });
    }

    @Override
    public void stop() {
        client.stopLocation();
    }

    @Override
    public void setOnLocationListener(OnLocationListener onLocationListener) {
        this.onLocationListener = onLocationListener;
    }
}
