/*
 * Collects classic Bluetooth discovery results into a list by listening for device-found
 * broadcasts on the application context. register() must run first. It resolves the adapter,
 * registers the receiver and sets the registered flag. That flag gates isBluetoothReady,
 * isScanning, startScan, stopScan and unregister. startScan replaces the result list and starts
 * discovery. Each broadcast then adds one BluetoothInfo built from its intent extras.
 */
package com.tallano.location.toolkit.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.tallano.location.toolkit.model.BluetoothInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Bluetooth information scanner
 *
 */
@SuppressWarnings("ALL")
@SuppressLint({"MissingPermission", "NewApi"})
public class BluetoothScanner extends ScanCallback implements BluetoothAdapter.LeScanCallback {

    public List<BluetoothInfo> getScanResults() {
        return scanResults;
    }

    // startScan replaces this list with a new one, so a list returned earlier by getScanResults
    // keeps only that earlier scan's results.
    private List<BluetoothInfo> scanResults = new ArrayList<>();

    private BluetoothAdapter adapter;

    private Context appContext;

    // Keeps the application context rather than the given one. With a null context appContext
    // stays null, so register() needs a non-null context.
    public BluetoothScanner(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    // Set true only after registerReceiver succeeds. isScanning and isBluetoothReady read it
    // before touching adapter, which stays null until register() resolves it.
    private boolean registered = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            // Walks every extra key but fills only name, device address, RSSI and class; other
            // keys are ignored. A missing extra leaves its field at the default.
            Object[] keys = bundle.keySet().toArray();
            BluetoothInfo info = new BluetoothInfo();
            for (Object key : keys) {
                String extra = key.toString();
                switch (extra) {
                    case BluetoothDevice.EXTRA_NAME:
                        info.name = String.valueOf(bundle.get(extra));
                        break;
                    case BluetoothDevice.EXTRA_DEVICE:
                        info.macAddress = ((BluetoothDevice) bundle.get(extra)).getAddress();
                        break;
                    case BluetoothDevice.EXTRA_RSSI:
                        // The RSSI extra is read through toString and parsed, so a value that is
                        // not numeric is dropped and signalStrength keeps its default.
                        try {
                            info.signalStrength = Integer.parseInt(bundle.get(extra).toString());
                        } catch (Exception ignored) {
                        }
                        break;
                    case BluetoothDevice.EXTRA_CLASS:
                        info.description = String.valueOf(bundle.get(extra));
                        break;
                }
            }
            // Duplicates are filtered with BluetoothInfo's equals. That method decides whether
            // repeated broadcasts for one device add one entry or several.
            if (!scanResults.contains(info))
                scanResults.add(info);
        }
    };

    /**
     * Register bluetooth scan receiver dynamically
     */
    public void register() {
        // By precedence this reads (SDK_INT >= JELLY_BEAN_MR2) == false, so below API 18 the
        // scanner stays unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 == false) {
            registered = false;
            return;
        }

        BluetoothManager manager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager == null) {
            registered = false;
            return;
        }
        adapter = manager.getAdapter();
        if (adapter == null) {
            registered = false;
            return;
        }
        // Only ACTION_FOUND is filtered, so the receiver sees device-found broadcasts and nothing
        // else. If registerReceiver throws, registered stays false.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        try {
            appContext.registerReceiver(receiver, filter);
            registered = true;
        } catch (Exception ignored) {
        }
    }

    public void unregister() {
        if (!registered) {
            return;
        }
        // Discovery is cancelled before the flag is cleared, because stopScan returns early once
        // registered is false.
        stopScan();
        appContext.unregisterReceiver(receiver);
        registered = false;
    }

    public boolean isScanning() {
        // Short-circuits on registered, so adapter is not read before register() has set it.
        return registered && adapter.isDiscovering();
    }

    public void startScan() {
        if (!isBluetoothReady()) {
            return;
        }

        // A running discovery is cancelled before a new one starts. The list is then replaced, so
        // the new scan begins empty.
        if (isScanning()) {
            stopScan();
        }

        if (adapter == null) {
            return;
        }
        scanResults = new ArrayList<>();
        adapter.startDiscovery();
    }

    public void stopScan() {
        if (!isBluetoothReady()) {
            return;
        }

        if (adapter == null) {
            return;
        }
        adapter.cancelDiscovery();
    }

    public boolean isBluetoothReady() {
        try {
            return registered && adapter.isEnabled();
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    }
}
