/*
 * Forwards results from the location service to one Handler as Messages and caches the last
 * location response it sent. Each send puts its payload in a Bundle set as message.obj, with a
 * fixed what code. Every send goes through sendImp, which drops the message when no handler is
 * set, so initMessageHandler must be called first. The response cached by sendLocationToClient
 * later feeds sendLastLocation, the expiry check, and sendLocationToServer.
 */
package com.tallano.location.toolkit.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.GeoFenceEvent;
import com.tallano.location.toolkit.model.LocalInfo;
import com.tallano.location.toolkit.model.LocationInfo;
import com.tallano.location.toolkit.model.Track;
import com.tallano.location.toolkit.model.TrackResponse;
import com.tallano.location.toolkit.task.HttpResponse;
import com.tallano.location.toolkit.task.SyncHttp;

import java.util.ArrayList;
import java.util.List;

public class MessageHelper {
    private Handler handler;
    private TrackResponse lastTrackResponse;
    /**
     * Four hours in milliseconds: 1000*60*60*4 = 14,400,000.
     */
    private static final long CACHE_OVER_TIME = 1000 * 60 * 60 * 4;

    private static final MessageHelper MESSAGE_HELPER = new MessageHelper();

    public static MessageHelper getInstance() {
        return MESSAGE_HELPER;
    }

    private MessageHelper() {

    }

    public void initMessageHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendErrorToClient(int error) {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        message.what = 5;
        data.putInt("BUNDLE_ERROR", error);
        message.obj = data;
        sendImp(message);
    }

    public void sendGeoFenceEvent(List<GeoFenceEvent> events) {
        ArrayList arrayList = new ArrayList<>();
        for (GeoFenceEvent event : events) {
            // Each event is added as its Base64 string, and the whole list goes under one bundle
            // key.
            arrayList.add(event.toBase64());
        }
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putStringArrayList("BUNDLE_GEOFENCE_EVENT_LIST", arrayList);
        message.what = 17;
        message.obj = data;
        sendImp(message);
    }

    public void sendMessageToService(int what) {
        Message message = Message.obtain();
        message.what = what;
        sendImp(message);
    }

    public void sendLocationToClient(TrackResponse trackResponse) {
        if (trackResponse == null) {
            return;
        }

        Message message = Message.obtain();
        message.what = 4;
        Bundle data = new Bundle();
        // The response travels as serialized bytes; if serialization fails, the value put in the
        // bundle is null.
        data.putByteArray("BUNDLE_TRACK_BYTE_ARRAY", SerializableUtils.toSerializable(trackResponse));
        message.obj = data;
        sendImp(message);
        // Cached only after sending and only for non-null responses, so a null argument leaves the
        // previous cache in place.
        lastTrackResponse = trackResponse;
    }

    private void sendImp(Message message) {
        if (handler != null) {
            try {
                handler.sendMessage(message);
            } catch (Exception ignored) {
                // 忽略异常
            }
        }
    }

    private void removeAll() {
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception ignored) {
                // 忽略异常
            }
        }
    }

    /**
     * Clears pending messages and callbacks from the handler but keeps the handler, so later sends
     * still reach it.
     */
    public void destroy() {
        removeAll();
    }

    /**
     * Requires a cached response, so check isCacheExisted first. It stamps the cached object
     * itself with the current time and resends it, so the age checked by isCacheExpired restarts
     * from now.
     */
    public void sendLastLocation() {
        lastTrackResponse.source = "cache";
        if (null != lastTrackResponse.location && null != lastTrackResponse.location.position) {
            lastTrackResponse.location.position.timestamp = System.currentTimeMillis();
            lastTrackResponse.location.timestamp = System.currentTimeMillis();
        }
        sendLocationToClient(lastTrackResponse);
    }

    public TrackResponse getLastLocation() {
        return lastTrackResponse;
    }

    public boolean isCacheExisted() {
        return lastTrackResponse != null;
    }

    /**
     * Age is measured from the position timestamp; a response without a position counts as
     * expired. An expired entry is cleared here as a side effect, so isCacheExisted returns false
     * afterwards.
     */
    public boolean isCacheExpired() {
        if (lastTrackResponse == null) {
            return true;
        }
        long recoder = lastTrackResponse.location != null && lastTrackResponse.location.position != null
                ? lastTrackResponse.location.position.timestamp : 0;
        // Example: a position stamped five hours ago is 18,000,000 ms old, which is above
        // 14,400,000, so the entry expires.
        if (System.currentTimeMillis() - recoder > CACHE_OVER_TIME) {
            lastTrackResponse = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requires a cached response. Posts the cached position once to each comma-separated base URL,
     * one after another; a response without a location posts no position. Nothing is sent for an
     * empty or null URL.
     */
    public void sendLocationToServer(LocalInfo localInfo, String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            LocationInfo locationInfo = new LocationInfo();
            locationInfo.position = lastTrackResponse.location != null ? lastTrackResponse.location.position : null;
            // One Track is built, and the same JSON body is posted to each URL; the responses are
            // only logged.
            Track locationTrack = TrackManager.getLocationTrack(localInfo, locationInfo, "5.5.0");
            String[] split = baseUrl.split(",");
            for (String url : split) {
                HttpResponse response = SyncHttp.request(url + "/location/hub/v1/products/sdk/scenarios" + "?access_key=YOUR_ACCESS_KEY", "POST", 10000, locationTrack.toJsonString(), true);
                LogUtil.e("CONTROL_SERVICE", "response: " + response.jsonData);
            }
        }
    }
}
