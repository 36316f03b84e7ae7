package com.tallano.location.toolkit.model;

/**
 * count and timeMillis start at 0. In LocationReport2, count holds the absolute signal value.
 */
public abstract class BaseRecord {
    public int count;
    public long timeMillis;

    public BaseRecord() {
        this.timeMillis = 0;
        this.count = 0;
    }
}
