package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.WzLocation;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.task.HttpCallback;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.utils.EventDispatcher;
import com.tallano.location.toolkit.utils.NetworkUtils;

public class HttpLocationController implements CompositeCallback, LocationListener2 {
    private Context context;
    private LocationCache locationService;
    private TrackUploader uploader;
    private LocationOption option;

    public HttpLocationController(Context context, LocationOption option, StringFields stringFields) {
        this.option = option;
        this.context = context;
        this.locationService = new LocationCache(context, option, stringFields);
        this.uploader = new TrackUploader(option, stringFields);
        this.locationService.setCallback(this);
    }

    @Override
    public void start() {
        locationService.start();
    }

    @Override
    public void stop() {
        locationService.stop();
    }

    @Override
    public void onLocation(final LocationReport locationModel) {
        if (!locationService.save(locationModel)) {
            uploader.upload(locationModel.toJsonString(), null);
        }
        locationService.uploadIfFull();
        EventDispatcher.getInstance().sendLocation(new WzLocation(option.needLocationId ? locationModel.id : ""));
    }

    @Override
    public void onDataReady(String dataJson, final long start, final long end) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            uploader.upload(dataJson, new HttpCallback() {
                @Override
                public void onResult(int errorCode, String errorMessage, String responseBody) {
                    if (HttpPostTask.isSuccessCode(errorCode)) {
                        locationService.deleteRange(start, end);
                    } else {
                        EventDispatcher.getInstance().sendCode(errorCode);
                    }
                }
            });
        } else {
            EventDispatcher.getInstance().sendCode(2001);
        }
    }
}
