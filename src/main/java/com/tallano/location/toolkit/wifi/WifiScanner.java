package com.tallano.location.toolkit.wifi;

import java.util.Vector;

/**
 * Runs wifi scans and keeps the latest results. Times are wall-clock ms; 0 means never.
 */
public interface WifiScanner {
    /** Starts receiving scan results. */
    void register();

    void unregister();

    boolean isWifiEnabled();

    /** The listener gets each finished scan; null removes it. */
    void setListener(WifiScanListener listener);

    void startScan();

    void stopScan();

    /** True from startScan until its results arrive or stopScan is called. */
    boolean isScanning();

    /** When the last scan results arrived. */
    long getLastScanTime();

    /** When the current or last scan was started. */
    long getScanStartTime();

    /** True when scan results arrived no longer than maxAgeMillis ago. */
    boolean isScanFresh(long maxAgeMillis);

    /** The access points the system holds from its last scan; null when they can't be read. */
    Vector<AccessPoint> getScanResults();

    /** The BSSID of the connected access point, or "" when there is none. */
    String getConnectedBssid();
}
