/*
 * Stores location reports in a database per device and hands the stored samples to a
 * CompositeCallback as one JSON array, with the timestamps of the first and last sample read.
 * start and uploadIfFull send only when canUpload allows it, and uploadIfFull also needs a full
 * batch, while stop sends unconditionally. Sending never removes rows, which only deleteRange
 * does. With no callback set, the composed JSON is discarded.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.SensorSample;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.utils.JsonArrayWriter;
import com.tallano.location.toolkit.utils.Logger;
import com.tallano.location.toolkit.utils.SQLiteHelper;
import com.tallano.location.toolkit.wifi.DefaultWifiManager;

import java.util.List;

/**
 * Composite cached data json for uploading
 */
class LocationCache {
    LocationCache(Context context, LocationOption option, StringFields request) {
        this.context = context;
        dbHelper = new SQLiteHelper(context, request.deviceId);
        this.option = option;
    }

    private Context context;
    private CompositeCallback callback;

    void setCallback(CompositeCallback callback) {
        this.callback = callback;
    }

    private SQLiteHelper dbHelper;

    private LocationOption option;

    /**
     * False when there is no helper; otherwise the result of writeToDB.
     */
    boolean save(LocationReport report) {
        return dbHelper != null
                && dbHelper.writeToDB(report);
    }

    /**
     * Upload data when uploading is allowed
     */
    void start() {
        if (canUpload()) {
            compositeAndSend();
        }
    }

    /**
     * Upload data when uploading is allowed and batch is full
     */
    void uploadIfFull() {
        if (canUpload()) {
            if (isBatchFull()) {
                compositeAndSend();
            }
        }
    }

    void deleteRange(long start, long end) {
        if (dbHelper != null) {
            dbHelper.deleteFromDb(start, end);
        }
    }

    /**
     * Example: with autoSync true and autoSyncOnlyUnderWifi true, the result depends on the wifi
     * connection; with autoSync false it is always false.
     */
    private boolean canUpload() {
        if (option.autoSync) {
            if (!option.autoSyncOnlyUnderWifi) {
                return true;
            }
            if (DefaultWifiManager.isWifiConnected(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Force upload, not by batch and wifi connection.
     */
    void stop() {
        compositeAndSend();
    }

    private void compositeAndSend() {
        if (dbHelper == null) {
            return;
        }
        // Reads at most maxRecordsPerUpload samples, so one call may leave rows behind for a later
        // send.
        List<SensorSample> samples = dbHelper.readFromDb(option.maxRecordsPerUpload);
        if (samples == null) {
            return;
        }
        if (samples.size() == 0) {
            return;
        }
        String json = JsonArrayWriter.toJson(samples);

        if (!TextUtils.isEmpty(json)) {
            if (callback != null) {
                // The two timestamps come from the first and last element of the list as read,
                // giving the range a later deleteRange call can take.
                callback.onDataReady(
                        json,
                        samples.get(0).timestamp,
                        samples.get(samples.size() - 1).timestamp
                );
            }
        } else {
            Logger.logLong("CACHE", "failed to composite the json locationData, delete the locationData from db");
        }
    }

    private boolean isBatchFull() {
        // Example: with countPerSync 50, a table of 50 or more rows counts as full and 49 does
        // not.
        return dbHelper != null && (dbHelper.getRowCount() >= option.countPerSync);
    }
}
