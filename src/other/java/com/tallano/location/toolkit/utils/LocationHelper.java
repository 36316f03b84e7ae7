package com.tallano.location.toolkit.utils;

import android.content.Context;

import com.tallano.location.toolkit.json.BundleReader;
import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.model.LocationData;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationResult2;

public class LocationHelper {


    public static void reportLocation(String locationData, LocationOption option, LocationData request,Context context) {
            LocationResult2 locationResult2 = buildLocation(locationData, option, request);
            if (locationResult2 != null) {

                if (locationResult2.events != null && locationResult2.events.size() > 0) {
                }
                LocationRecorder.record(locationData, option.returnRequestId ? request.requestId : "", context);
                MessageSender.getInstance().sendLocation(locationResult2);
            } else {
                MessageSender.getInstance().sendErrorCode(500);
        }
    }

    public static void reportCache(String locationData, LocationOption option, LocationData request,Context context) {
        LocationResult2 locationResult2 = buildLocation(locationData, option, request);
        if (locationResult2 != null) {
            LocationRecorder.recordCache(locationData, option.returnRequestId ? request.requestId : "", context);
        }
    }

    public static LocationResult2 buildLocation(String locationData, LocationOption option, LocationData request) {
        try {
            BundleReader br  = (BundleReader) JsonUtils.parse(locationData);
            LocationResult2 result = new LocationResult2(br, option.returnRequestId ? request.requestId : "");
            return result;
        } catch (Exception e) {
        }
        return null;
    }
}
