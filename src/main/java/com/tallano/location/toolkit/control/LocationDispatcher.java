/*
 * Routes each location report either to the server or, without a network, to a LocationCache and a
 * locally built result. Online, the report is posted through TrackUploader, and a 200 reply is
 * handed with its body to LocationReporter; any other reply puts the report in the cache and sends
 * the code. Offline, the report is always cached, and a position is built straight from its GNSS
 * fix when position is the only thing asked for.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.WzLocation;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationResponse;
import com.tallano.location.toolkit.model.LocationDetails;
import com.tallano.location.toolkit.model.Position;
import com.tallano.location.toolkit.model.GeoPoint;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.task.HttpCallback;
import com.tallano.location.toolkit.utils.CoordinateConverter;
import com.tallano.location.toolkit.utils.EventDispatcher;
import com.tallano.location.toolkit.utils.LocationReporter;
import com.tallano.location.toolkit.utils.NetworkUtils;

public class LocationDispatcher implements LocationListener2 {
    private LocationCache cache;
    private TrackUploader uploader;
    private LocationOption option;
    private StringFields profile;
    private Context context;

    public LocationDispatcher(Context context, LocationOption option, StringFields profile) {
        this.context = context;
        this.profile = profile;
        this.option = option;
        this.cache = new LocationCache(context, option, profile);
        this.uploader = new TrackUploader(option, profile);
    }

    @Override
    public void start() {
        cache.start();
    }

    @Override
    public void stop() {
        cache.stop();
    }

    @Override
    public void onLocation(final LocationReport report) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            uploader.upload(report.toJsonString(), new HttpCallback() {
                @Override
                public void onResult(int code, String message, String body) {
                    // Only an exact 200 counts as success here; any other code, including other
                    // 2xx values, caches the report.
                    if (code == 200) {
                        LocationReporter.reportLocation(body, option, report, context);
                    } else {
                        cache.save(report);
                        EventDispatcher.getInstance().sendCode(code);
                    }
                }
            });
            cache.uploadIfFull();
        } else {
            cache.save(report);
            // A local answer is built only when neither address nor scenario is requested and the
            // report carries a GNSS fix; every other offline case sends code 2001 and leaves the
            // cached copy for later.
            if (!option.needAddress && option.needPosition && !option.needScenario && report != null && report.location != null && report.location.gnss != null) {
                LocationResponse locationResponse = new LocationResponse(report.id);
                locationResponse.location = new LocationDetails();
                locationResponse.location.position = new Position();
                locationResponse.location.position.point = new GeoPoint();
                // offsetCoordinate takes longitude first and its result is read as longitude at
                // index 0 and latitude at index 1.
                Double[] offsetLngLat = CoordinateConverter.offsetCoordinate(report.location.gnss.point.longitude, report.location.gnss.point.latitude);
                locationResponse.location.position.point.latitude = offsetLngLat[1];
                locationResponse.location.position.point.longitude = offsetLngLat[0];
                // Accuracy and heading are copied unchanged; only the point is shifted.
                locationResponse.location.position.accuracy = report.location.gnss.accuracy;
                locationResponse.location.position.heading = report.location.gnss.heading;
                EventDispatcher.getInstance().sendLocation(new WzLocation(locationResponse));
            } else {
                EventDispatcher.getInstance().sendCode(2001);
            }
        }
    }
}
