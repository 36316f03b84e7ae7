package com.tallano.location.toolkit.model;

/**
 * signalStrength and timeMillis start at 0. In LocationReport2, signalStrength holds the absolute
 * signal value.
 */
public abstract class BaseRecord {
    public int signalStrength;
    public long timeMillis;

    public BaseRecord() {
        this.timeMillis = 0;
        this.signalStrength = 0;
    }
}
