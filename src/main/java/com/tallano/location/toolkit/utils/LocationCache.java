/*
 * Keeps two independent cached location responses, a regular one and a fast one, in the same
 * private SharedPreferences file. Each is stored as raw data, request id and save time under its
 * own keys. The load methods return null once an entry is more than an hour old and otherwise
 * rebuild a WzLocation from the parsed JSON, so each save restarts that entry's one-hour window.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallano.location.WzLocation;
import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.json2.JsonParseException;
import com.tallano.location.toolkit.model.LocationResponse;

public class LocationCache {
    public static void saveLocation(String data, String requestId, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("cached_location", data);
            editor.putString("cached_location_id", requestId);
            // The timestamp is the moment of saving, and the one-hour expiry in loadLocation is
            // measured against it.
            editor.putLong("cached_location_timestamp", System.currentTimeMillis());
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a loadLocation right after this call sees the new values.
            editor.apply();
        }
    }

    public static WzLocation loadLocation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        if (preferences != null) {
            String locationData = preferences.getString("cached_location", "");
            String requestId = preferences.getString("cached_location_id", "");
            // An entry never saved reads a timestamp of 0, so curTime - saveTime is far above one
            // hour and null is returned; a saveTime later than now gives a negative difference and
            // counts as fresh.
            long saveTime = preferences.getLong("cached_location_timestamp", 0);
            long curTime = System.currentTimeMillis();

            // Cached entries expire after one hour
            if ( curTime - saveTime > 3600000L) {
                return null;
            }

            WzLocation wzLocation;
            try {
                // Only JsonParseException is caught, so a ClassCastException from a parse result
                // that is not an object, or any failure inside the constructors, reaches the
                // caller.
                JsonObject json = (JsonObject)JsonUtils.parse(locationData);
                wzLocation = new WzLocation(new LocationResponse(json, requestId));
            } catch (JsonParseException e) {
                // Unparseable data still yields a location object, built with a null response body
                // but keeping requestId.
                wzLocation = new WzLocation(new LocationResponse(null, requestId));
            }

            return wzLocation;
        }
        return null;
    }

    public static void saveFastLocation(String data, String requestId, Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("cached_fast_location", data);
            editor.putString("cached_fast_location_id", requestId);
            editor.putLong("cached_fast_location_timestamp", System.currentTimeMillis());
            editor.apply();
        }
    }

    public static WzLocation loadFastLocation(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.tallano.location.appkey", Context.MODE_PRIVATE);
        if (preferences != null) {
            String locationData = preferences.getString("cached_fast_location", "");
            String requestId = preferences.getString("cached_fast_location_id", "");
            long saveTime = preferences.getLong("cached_fast_location_timestamp", 0);
            long curTime = System.currentTimeMillis();

            // Same rule as loadLocation: exactly 3600000 ms after saving the entry is still
            // returned, and one millisecond more gives null.
            if ( curTime - saveTime > 3600000L) {
                return null;
            }

            WzLocation wzLocation;
            try {
                JsonObject json = (JsonObject)JsonUtils.parse(locationData);
                wzLocation = new WzLocation(new LocationResponse(json, requestId));
            } catch (JsonParseException e) {
                wzLocation = new WzLocation(new LocationResponse(null, requestId));
            }

            return wzLocation;
        }
        return null;
    }

}
