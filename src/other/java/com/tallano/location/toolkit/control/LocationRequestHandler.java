/*
 * Takes each delivered location and posts it when online, or stores it locally and may report an
 * offline coordinate when not. Lifecycle calls map onto LocalTrackStore: start runs uploadIfReady,
 * stop runs upload, pause runs close. Every method swallows its exceptions, including those from
 * fields left null by a failed constructor.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.ClientInfo2;
import com.tallano.location.toolkit.model.Coordinate;
import com.tallano.location.toolkit.model.LocationData;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationResult2;
import com.tallano.location.toolkit.model.ReportDetail;
import com.tallano.location.toolkit.model.ReportInfo;
import com.tallano.location.toolkit.task.ResultCallback;
import com.tallano.location.toolkit.utils.CoordinateConverter;
import com.tallano.location.toolkit.utils.LocationHelper;
import com.tallano.location.toolkit.utils.MessageSender;
import com.tallano.location.toolkit.utils.NetworkUtils;

/**
 * handle callback from locate service and deliver Location
 */

public class LocationRequestHandler implements LocationCallback {
    private Context context;
    private LocationOption option;
    private TrackPoster reporter;
    private LocalTrackStore trackStore;
    private ClientInfo2 clientInfo;

    /**
     * A failure here is ignored, so later calls on a null store or poster throw and are swallowed.
     */
    public LocationRequestHandler(Context context, LocationOption option, ClientInfo2 clientInfo) {
        try {
            this.context = context;
            this.clientInfo = clientInfo;
            this.option = option;
            trackStore = new LocalTrackStore(context, option, clientInfo);
            reporter = new TrackPoster(option, clientInfo);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void start() {
        try {
            trackStore.uploadIfReady();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void stop() {
        try {
            trackStore.upload();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void pause() {
        try {
            trackStore.close();
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void deliverLocation(final LocationData data) {
        try {
            // Online: the JSON is posted; a 200 response goes to LocationHelper, any other status
            // saves the data for a later upload and is reported as an error code. processQueue
            // runs right after the post, without waiting for the response.
            if (NetworkUtils.isOnline(context)) {
                reporter.post(data.toJson(), new ResultCallback() {
                    @Override
                    public void onResponse(int statusCode, String message, String bodyString) {
                        if (statusCode == 200) {
                            LocationHelper.handleResponse(bodyString, option, data, context);
                        } else {
                            trackStore.save(data);
                            MessageSender.getInstance().sendErrorCode(statusCode);
                        }
                    }
                });
                trackStore.processQueue();
            } else {
                trackStore.save(data);
                // Offline: data is always saved first. A local coordinate is reported only when
                // onlineOnly and needAddress are false, offlineLocation is true and a point
                // exists; the converted pair puts x at ds[0] and y at ds[1]. Any other case
                // reports 2001.
                if (!option.onlineOnly && option.offlineLocation && !option.needAddress && data != null && data.position != null && data.position.point != null) {
                    LocationResult2 result = new LocationResult2(data.id);
                    result.report = new ReportInfo();
                    result.report.detail = new ReportDetail();
                    result.report.detail.coordinate = new Coordinate();
                    Double[] ds = CoordinateConverter.convert(data.position.point.coordinate.x, data.position.point.coordinate.y);
                    result.report.detail.coordinate.y = ds[1];
                    result.report.detail.coordinate.x = ds[0];

                    result.report.detail.accuracy = data.position.point.accuracy;
                    result.report.detail.timestamp = data.position.point.timestamp;
                    MessageSender.getInstance().sendLocation(result);
                } else
                    MessageSender.getInstance().sendErrorCode(2001);
            }
        } catch (Throwable ignore) {
        }
    }

}
