/*
 * Runs Bluetooth discovery on the timer from TimedLocationTracker and posts the devices it
 * collects. setRequest must be called before start: it stores the request and, when the
 * constructor's option enables Bluetooth scanning, creates and registers the scanner. Each upload
 * stops discovery and builds a report from the results. It posts the report if it lists any
 * devices, then restarts discovery so the next period collects a new list.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.bluetooth.BluetoothScanner;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.task.HttpCallback;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.utils.Logger;
import com.tallano.location.toolkit.utils.RequestFactory;

/**
 * Tracker that periodically scans nearby bluetooth devices and uploads the results
 */
public class BluetoothTracker extends TimedLocationTracker implements LocationTracker {


    private LocationOption trackerOption;
    private Context context;

    private BluetoothScanner bluetooth;

    public BluetoothTracker(Context context, LocationOption option) {
        this.context = context;
        this.trackerOption = option;
    }

    @Override
    public void tick() {
        // super.stop() cancels only the timer; running keeps its value because only this class's
        // stop() clears it.
        if (bluetooth == null) {
            super.stop();
            return;
        }

        if (bluetooth.isBluetoothReady() == false) {
            super.stop();
            return;
        }
    }

    @Override
    public void setRequest(StringFields request) {
        super.setRequest(request);
        try {
            // Gated by the option given to the constructor, not the one later passed to start.
            if (trackerOption.scanBluetooth) {
                bluetooth = new BluetoothScanner(context);
                bluetooth.register();
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void start(final int period, int delay, LocationOption option) {

        if (bluetooth != null) {
            // start checks the option passed in, while stop and upload check trackerOption, and
            // the two can differ.
            if (option.scanBluetooth) {
                try {
                    bluetooth.startScan();
                } catch (Exception ignored) {
                }
            }
        }
        super.start(period, delay, option);
        // Set after scheduling. With a zero delay the first run can come before this line, and its
        // upload then returns early.
        running = true;
    }

    @Override
    public void stop() {
        if (bluetooth != null) {
            if (trackerOption.scanBluetooth) {
                bluetooth.stopScan();
            }
        }
        super.stop();
        running = false;
    }

    @Override
    public void upload() {
        if (!running) {
            return;
        }

        if (bluetooth == null) {
            return;
        }

        if (bluetooth.isBluetoothReady() == false) {
            return;
        }

        if (!trackerOption.scanBluetooth) {
            return;
        }

        if (bluetooth != null) {
            // Discovery is halted before the results are read. The startScan below then swaps in a
            // new list for the next period.
            bluetooth.stopScan();
            LocationReport report = RequestFactory.createRequestWithSensorList(request, bluetooth.getScanResults());

            Logger.logLong("DATASET", "Bluetooth: " + report.toJsonString());
            if (report.bluetooths != null) {
                if (report.bluetooths.size() > 0) {
                    // The callback ignores the response, and the startScan that follows discards
                    // this list whether or not the post succeeds.
                    new HttpPostTask(trackerOption.httpTimeout,
                            request.userAgent,
                            "https://203.0.113.10:8888/location/hub/v1/tracks?access_key=" + request.accessKey,
                            report.toJsonString(),
                            new HttpCallback() {
                                @Override
                                public void onResult(int code, String message, String body) {

                                }
                            }).startRequest();
                }
            }
            bluetooth.startScan();
        }
    }

    @Override
    public void pause() {
        // unregister also cancels discovery but leaves the timer. The next tick stops the timer
        // because isBluetoothReady then returns false.
        if (bluetooth != null) {
            bluetooth.unregister();
        }
    }
}
