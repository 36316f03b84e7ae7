package com.tallano.location.toolkit.wifi;

import java.util.Vector;

/**
 * Receives the access points of a finished wifi scan.
 */
public interface WifiScanListener {
    void onScanResults(Vector<AccessPoint> results);
}
