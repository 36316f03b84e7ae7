package com.tallano.location.toolkit.control;

/**
 *
 * Callback of cached data
 */
public interface CompositeCallback {
    void onDataReady(String json, long start, long end);
}
