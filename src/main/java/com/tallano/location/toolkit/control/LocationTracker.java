/*
 * Lifecycle shared by the trackers that ScreenManager stops and restarts. start takes a period and
 * delay, upload sends collected data, and isRunning reports state.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.StringFields;

/**
 * Interface for tracks of sensors samples tracking
 */
public interface LocationTracker {
    void setRequest(StringFields request);

    void start(int period, int delay, LocationOption option);

    void stop();

    boolean isRunning();

    void pause();

    void upload();
}
