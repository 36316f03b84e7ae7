/*
 * Keeps one process-wide LocationOption in an eagerly created single instance; the option starts
 * as a default LocationOption, and setOption replaces it wholesale.
 */
package com.tallano.location.toolkit.utils;

import com.tallano.location.toolkit.model.LocationOption;

/**
 * 持有LocationOption
 */
public class OptionHolder {
    private LocationOption option = new LocationOption();

    private final static OptionHolder INSTANCE = new OptionHolder();

    public static OptionHolder getInstance() {
        return INSTANCE;
    }

    public LocationOption getOption() {
        return option;
    }

    public void setOption(LocationOption option) {
        this.option = option;
    }
}
