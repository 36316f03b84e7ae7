/*
 * Hooks a location service drives: lifecycle calls plus deliverLocation for each built
 * LocationData.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.LocationData;

/**
 * 获得location对象后，设备端的回调
 */

public interface LocationCallback {
    void start();

    void stop();

    void pause();

    void deliverLocation(final LocationData data);
}
