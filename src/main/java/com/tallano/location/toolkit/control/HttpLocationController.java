/*
 * Receives each location report, stores it in a LocationCache and, when the cache hands back a
 * batch, posts that batch through TrackUploader. The cache gets this object as its callback, so
 * its flushes arrive in onDataReady with the time range they cover. A batch is deleted from the
 * cache only after the server answers with a success code.
 */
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
    private LocationCache cache;
    private TrackUploader uploader;
    private LocationOption option;

    public HttpLocationController(Context context, LocationOption option, StringFields stringFields) {
        this.option = option;
        this.context = context;
        this.cache = new LocationCache(context, option, stringFields);
        this.uploader = new TrackUploader(option, stringFields);
        this.cache.setCallback(this);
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
        // When the cache refuses the report, it is posted at once on its own with no callback, so
        // its result is not checked.
        if (!cache.save(report)) {
            uploader.upload(report.toJsonString(), null);
        }
        cache.uploadIfFull();
        // Listeners get only the report id, or an empty string when needLocationId is off.
        EventDispatcher.getInstance().sendLocation(new WzLocation(option.needLocationId ? report.id : ""));
    }

    @Override
    public void onDataReady(String dataJson, final long start, final long end) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            uploader.upload(dataJson, new HttpCallback() {
                @Override
                public void onResult(int code, String message, String body) {
                    if (HttpPostTask.isSuccessCode(code)) {
                        // Deleting exactly start..end removes what was sent; on a failed reply or
                        // with no network the rows stay in the cache.
                        cache.deleteRange(start, end);
                    } else {
                        EventDispatcher.getInstance().sendCode(code);
                    }
                }
            });
        } else {
            EventDispatcher.getInstance().sendCode(2001);
        }
    }
}
