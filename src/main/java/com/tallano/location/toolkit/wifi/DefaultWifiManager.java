/*
 * Wraps the platform wifi service for scanning. startScan asks the system for a scan. The
 * broadcast receiver then marks the scan finished, records its time and pushes the converted
 * results to the current listener. register must have run for any results to be delivered, and
 * unregister stops delivery. The scanning flag, the timestamps and the listener are volatile,
 * since the receiver and the callers may run on different threads.
 */
package com.tallano.location.toolkit.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Vector;

/**
 * WifiScanner over Android's WifiManager. Results come with the system's
 * SCAN_RESULTS_AVAILABLE_ACTION broadcast, which register listens to. Failures of the system
 * calls (such as a missing permission) are swallowed and read as "no wifi".
 */
@SuppressLint("MissingPermission")
public class DefaultWifiManager implements WifiScanner {
    private final Context context;
    private WifiManager wifiManager;
    private volatile WifiScanListener listener;
    private volatile boolean scanning = false;
    private boolean registered = false;
    /**
     * Wall-clock ms of the last results broadcast. It stays 0 until the first one, and isScanFresh
     * reads 0 as no results yet.
     */
    private volatile long lastScanTime = 0;
    private volatile long scanStartTime = 0;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any results broadcast ends the scan state and counts as fresh data, including a
            // broadcast for a scan this object did not start.
            scanning = false;
            lastScanTime = System.currentTimeMillis();
            // The listener is read once into a local, so a setListener(null) between the check and
            // the call can't lead to a null dereference.
            WifiScanListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onScanResults(getScanResults());
            }
        }
    };

    public DefaultWifiManager(Context context) {
        this.context = context;
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        } catch (Exception ignored) {
        }
    }

    /**
     * True when the active network is a connected wifi network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public synchronized void register() {
        if (registered) {
            return;
        }
        try {
            // Registered without a handler, so onReceive, and with it the listener callback, runs
            // on the main thread.
            context.registerReceiver(receiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            registered = true;
        } catch (Exception ignored) {
        }
    }

    @Override
    public synchronized void unregister() {
        if (!registered) {
            return;
        }
        // The flag is cleared before the call, so a failed unregister still leaves the object able
        // to register again.
        registered = false;
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isWifiEnabled() {
        try {
            return wifiManager != null && wifiManager.isWifiEnabled();
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void setListener(WifiScanListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void startScan() {
        // The start time is recorded even when the system refuses the scan; only scanning tells
        // whether a scan is actually running.
        scanStartTime = System.currentTimeMillis();
        try {
            scanning = wifiManager != null && wifiManager.startScan();
        } catch (Exception ignored) {
            scanning = false;
        }
    }

    /**
     * The system can't cancel a running scan: its results are no longer awaited.
     */
    @Override
    public void stopScan() {
        scanning = false;
    }

    @Override
    public boolean isScanning() {
        return scanning;
    }

    @Override
    public long getLastScanTime() {
        return lastScanTime;
    }

    @Override
    public long getScanStartTime() {
        return scanStartTime;
    }

    @Override
    public boolean isScanFresh(long maxAgeMillis) {
        // Example: results delivered at 10,000 ms and checked at 14,000 with maxAgeMillis 5,000
        // give 4,000 ≤ 5,000, so true. Checked at 16,000, the age is 6,000 and the answer is
        // false.
        return lastScanTime > 0 && System.currentTimeMillis() - lastScanTime <= maxAgeMillis;
    }

    @Override
    public Vector<AccessPoint> getScanResults() {
        try {
            List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
            // null means the results could not be read; an empty Vector means the scan found no
            // access points.
            if (results == null) {
                return null;
            }
            Vector<AccessPoint> aps = new Vector<AccessPoint>();
            for (ScanResult result : results) {
                aps.add(new AccessPoint(result));
            }
            return aps;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public String getConnectedBssid() {
        try {
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            String bssid = info == null ? null : info.getBSSID();
            // Returns an empty string, never null, when there is no connection info or no BSSID.
            return bssid == null ? "" : bssid;
        } catch (Exception ignored) {
            return "";
        }
    }
}
