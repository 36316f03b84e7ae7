package com.tallano.location.toolkit.wifi;

import android.net.wifi.ScanResult;
import android.os.SystemClock;

/**
 * One access point seen in a wifi scan. The rssi is the platform's negative dBm value, and the
 * timestamp is the wall-clock time in ms when the access point was last seen.
 */
public class AccessPoint {
    private final String bssid;
    private final String ssid;
    private final int rssi;
    private final int frequency;
    private final long timestamp;

    public AccessPoint(String bssid, String ssid, int rssi, int frequency, long timestamp) {
        this.bssid = bssid;
        this.ssid = ssid;
        this.rssi = rssi;
        this.frequency = frequency;
        this.timestamp = timestamp;
    }

    /**
     * ScanResult.timestamp counts microseconds since boot; 0 (unknown) gives the current time.
     */
    public AccessPoint(ScanResult result) {
        this(result.BSSID, result.SSID, result.level, result.frequency, result.timestamp > 0
                ? System.currentTimeMillis() - SystemClock.elapsedRealtime() + result.timestamp / 1000
                : System.currentTimeMillis());
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public int getRssi() {
        return rssi;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
