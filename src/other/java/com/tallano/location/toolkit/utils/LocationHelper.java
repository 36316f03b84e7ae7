/*
 * Turns a JSON location string into a LocationResult2 and, only when that succeeds, records the
 * raw string. reportLocation also sends the result, or sends code 500 on failure, while
 * reportCache records to the cache and stays silent.
 */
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

                // The raw JSON string is recorded, not the parsed result, and recording happens
                // before sending.
                LocationRecorder.record(locationData, option.returnRequestId ? request.requestId : "", context);
                MessageSender.getInstance().sendLocation(locationResult2);
            } else {
                MessageSender.getInstance().sendErrorCode(500);
        }
    }

    public static void reportCache(String locationData, LocationOption option, LocationData request,Context context) {
        LocationResult2 locationResult2 = buildLocation(locationData, option, request);
        if (locationResult2 != null) {
            // Unlike reportLocation, nothing is sent, and a failed build is dropped silently.
            LocationRecorder.recordCache(locationData, option.returnRequestId ? request.requestId : "", context);
        }
    }

    public static LocationResult2 buildLocation(String locationData, LocationOption option, LocationData request) {
        try {
            // Any exception from parsing, the cast or the constructor yields null. The request id
            // is empty unless option.returnRequestId is set.
            return new LocationResult2((BundleReader) JsonUtils.parse(locationData), option.returnRequestId ? request.requestId : "");
        } catch (Exception e) {
        }
        return null;
    }
}
