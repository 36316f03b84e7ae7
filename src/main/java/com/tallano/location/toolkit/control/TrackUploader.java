/*
 * Posts an already-built JSON track to the tracks endpoint, and the caller's callback receives the
 * result. The URL carries the request's access key plus location fields that NetworkUtils adds
 * from the option and request. The option also supplies the HTTP timeout.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.task.HttpCallback;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.utils.NetworkUtils;

/**
 * Uploader of tracks
 */
class TrackUploader {
    TrackUploader(LocationOption option, StringFields request) {
        this.option = option;
        this.request = request;
    }

    private StringFields request;
    private LocationOption option;

    /**
     * The option and request given at construction are read on every call, so later changes to
     * those objects show up in later uploads.
     */
    void upload(final String json, final HttpCallback callback) {

        new HttpPostTask(option.httpTimeout,
                "",
                NetworkUtils.appendLocationFields("https://203.0.113.10:8888/location/hub/v1/tracks?access_key=" + request.accessKey,option, request),
                json,
                true,
                callback).startRequest();
    }
}
