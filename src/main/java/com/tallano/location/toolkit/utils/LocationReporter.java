/*
 * Parses a location response body and passes the outcome on. reportLocation parses through
 * fetchLocation, forwards any events as a batch, caches the raw body through LocationCache and
 * dispatches a WzLocation; if parsing fails, it sends code 500 instead. recordRequest parses only
 * to check that the body is valid, then stores it with saveFastLocation and dispatches nothing.
 * The request id is used only when options.needLocationId is set; otherwise "" is used.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;

import com.tallano.location.WzLocation;
import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.model.EventBatch;
import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationResponse;

public class LocationReporter {
    public static void reportLocation(String responseBody, LocationOption options,
                                      LocationReport request, Context context){
        LocationResponse response = fetchLocation(responseBody,options,request);

        if (response != null) {
            // Events are sent only when the list is non-empty, and always before the location
            // message, so the handler receives them first.
            if (response.events != null && response.events.size() > 0) {
                EventBatch eventBatch = new EventBatch(response.events);
                EventDispatcher.getInstance().sendEvent(eventBatch);
            }
            WzLocation location = new WzLocation(response);
            // The raw response body is cached, not the parsed object, and it is stored with the
            // same id rule used for parsing.
            LocationCache.saveLocation(responseBody, options.needLocationId ? request.id : "", context);
            EventDispatcher.getInstance().sendLocation(location);
        } else {
            EventDispatcher.getInstance().sendCode(500);
        }
    }

    public static void recordRequest(String responseBody, LocationOption options,
                                     LocationReport request, Context context){
        LocationResponse response = fetchLocation(responseBody,options,request);
        if (response != null){
            LocationCache.saveFastLocation(responseBody, options.needLocationId ? request.id : "", context);
        }
    }

    public static LocationResponse fetchLocation(String responseBody, LocationOption options,
                                                 LocationReport request){
        LocationResponse response = null;
        try {
            // Any exception is caught and null is returned, including a ClassCastException when
            // the top-level JSON is not an object and a NullPointerException from null options.
            JsonObject locationData = (JsonObject) JsonUtils.parse(responseBody);
            response = new LocationResponse(locationData, options.needLocationId ? request.id : "");
        } catch (Exception e) {
        }
        return response;
    }
}
