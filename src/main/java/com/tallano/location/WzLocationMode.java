package com.tallano.location;

/**
 * Location mode of a request: high accuracy, battery saving, or device sensors only.
 */
public enum WzLocationMode {
    HIGHT_ACCURACY,
    BATTERY_SAVING,
    DEVICE_SENSORS
}
