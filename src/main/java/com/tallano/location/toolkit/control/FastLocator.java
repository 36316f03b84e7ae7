/*
 * Requests a one-off location from the current cell information when no location is cached. The
 * constructor fixes an option asking for address, position, scenario and location id. fastLocation
 * collects cells, wraps them in a device report and posts its JSON to the tracks endpoint. The
 * access key is read through the constructor's context. A 200 response with a message passes the
 * body, option and report to LocationReporter.recordRequest.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.text.TextUtils;

import com.tallano.location.toolkit.cell.CellCollector;
import com.tallano.location.toolkit.cell.CellTracker;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationReport2;
import com.tallano.location.toolkit.task.HttpCallback;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.utils.AppKeyHelper;
import com.tallano.location.toolkit.utils.LocationReporter;
import com.tallano.location.toolkit.utils.Logger;
import com.tallano.location.toolkit.utils.RequestFactory;

import java.util.List;

/**
 * Fast Locator requests the location once from the current cell information.
 */
@SuppressWarnings("ALL")
public class FastLocator {
    private LocationOption option;
    private Context context;

    public FastLocator(Context context) {
        option = new LocationOption();
        option.needAddress = true;
        option.needPosition = true;
        option.needScenario = true;
        option.needLocationId = true;

        this.context = context;
    }

    /**
     * Get location one-time from the collected cells, unless a location is already stored.
     */
    public void fastLocation(Context context) {
        LocationReport report;
        // Any stored location ends the call before cells are collected or a request is sent.
        if (com.tallano.location.toolkit.utils.LocationCache.loadLocation(context) != null) {
            return;
        }
        List cells = CellCollector.collectCells(new CellTracker(context));
        // If the cell list is null or empty, nothing is posted.
        if (cells != null && cells.size() > 0) {
            // Only the cell list and the option's wifiListMaxCount carry data here; the other
            // arguments are null, empty or false.
            report = RequestFactory.createDeviceRequest(
                    context,
                    new LocationReport2(
                            null, null,
                            cells,
                            option.wifiListMaxCount,
                            "",
                            false
                    ));
            String json = report.toJsonString();
            Logger.logLong("DATASET","fastLocation: " + json);
            // The report is serialized again here, so json above only feeds the log.
            new HttpPostTask(option.httpTimeout,
                    "",
                    buildUrl("https://203.0.113.10:8888/location/hub/v1/tracks?access_key="),
                    report.toJsonString(),
                    true,
                    new HttpCallback() {
                        @Override
                        public void onResult(int code, String message, String body) {
                            // Recording needs code 200 and a non-empty message; the body itself is
                            // not checked.
                            if (code == 200 && !TextUtils.isEmpty(message)) {
                                LocationReporter.recordRequest(body, option, report, context);
                            }
                        }
                    }).startRequest();
        }
    }

    /**
     * Appends the key and a field mask naming address, position and place. For example, key K
     * gives "...access_key=K&field_mask=location{address,position,place}".
     */
    private String buildUrl(String url) {
        return url + getAccessKey() + "&field_mask=location{address,position,place}";
    }

    /**
     * Uses the constructor's context, not the one passed to fastLocation.
     */
    private String getAccessKey() {
        return AppKeyHelper.getAccessKey(context);
    }

}
