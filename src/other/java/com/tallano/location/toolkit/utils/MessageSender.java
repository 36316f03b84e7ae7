/*
 * A single shared instance turns SDK events into Android Message objects and posts them to the
 * Handler installed with setHandler. sendErrorCode and sendLocation place a Bundle in msg.obj
 * rather than using setData, with what 5 and 4 respectively, while sendWhat sends only a what
 * code. Every send goes through postMessage, which drops the message when no handler is set and
 * swallows send errors, so callers get no feedback. removeCallbacks and stop clear pending work
 * from the current handler.
 */
package com.tallano.location.toolkit.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.LocationResult2;

import java.util.ArrayList;

public class MessageSender {

    /**
     * Created when the class loads, so every caller shares the same handler field.
     */
    private static final MessageSender instance = new MessageSender();

    public static MessageSender getInstance() {
        return instance;
    }

    private Handler handler;

    private MessageSender() {
    }

    /**
     * Replacing the handler does not clear messages already queued on the previous one. Passing
     * null turns later sends into no-ops.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Receivers must read the Bundle from msg.obj, not getData, and find the code under
     * BUNDLE_ERROR.
     */
    public void sendErrorCode(int errorCode) {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        msg.what = 5;
        data.putInt("BUNDLE_ERROR", errorCode);
        msg.obj = data;
        postMessage(msg);
    }

    public void sendWhat(int what) {
        Message msg = Message.obtain();
        msg.what =what;
        postMessage(msg);
    }

    /**
     * A null result sends nothing at all.
     */
    public void sendLocation(LocationResult2 locationResult2) {
        if (locationResult2 == null) return;
        Message msg = Message.obtain();
        msg.what = 4;
        Bundle data = new Bundle();
        // Each group of keys is added only when its source object is present, so receivers must
        // treat every key as optional. String fields of place and scenario are put even when their
        // values are null.
        if (!TextUtils.isEmpty(locationResult2.id)) {
            data.putString("BUNDLE_LOCATION_ID", locationResult2.id);
        }
        if (locationResult2.detail != null) {
            if (locationResult2.detail.position != null) {
                data.putDouble("BUNDLE_LOCATION_LAT", locationResult2.detail.position.point.latitude);
                data.putDouble("BUNDLE_LOCATION_LON", locationResult2.detail.position.point.longitude);
                data.putDouble("BUNDLE_LOCATION_ALT", locationResult2.detail.position.point.altitude);
                data.putDouble("BUNDLE_LOCATION_ACCURACY", locationResult2.detail.position.accuracy);
                data.putDouble("BUNDLE_LOCATION_BEARING", locationResult2.detail.position.bearing);
            }
            if (locationResult2.detail.place != null) {
                // Lists are added only when non-null and non-empty. For nearby the size is checked
                // before conversion; for tags and events it is checked after.
                ArrayList<String> businessAreas = ListUtils.toStringList(locationResult2.detail.place.businessAreas);
                if (businessAreas != null && businessAreas.size() > 0) {
                    data.putStringArrayList("BUNDLE_LOCATION_BUSINESS_AREAS", businessAreas);
                }
                data.putString("BUNDLE_LOCATION_ADDRESS", locationResult2.detail.place.address);
                data.putString("BUNDLE_LOCATION_ADDRESS_DESCRIPTION", locationResult2.detail.place.addressDescription);
                data.putString("BUNDLE_LOCATION_COUNTRY", locationResult2.detail.place.country);
                data.putString("BUNDLE_LOCATION_COUNTRY_CODE", locationResult2.detail.place.countryCode);
                data.putString("BUNDLE_LOCATION_PROVINCE", locationResult2.detail.place.province);
                data.putString("BUNDLE_LOCATION_PROVINCE_CODE", locationResult2.detail.place.provinceCode);
                data.putString("BUNDLE_LOCATION_CITY", locationResult2.detail.place.city);
                data.putString("BUNDLE_LOCATION_CITY_CODE", locationResult2.detail.place.cityCode);
                data.putString("BUNDLE_LOCATION_DISTRICT", locationResult2.detail.place.district);
                data.putString("BUNDLE_LOCATION_DISTRICT_CODE", locationResult2.detail.place.districtCode);
                data.putString("BUNDLE_LOCATION_TOWNSHIP", locationResult2.detail.place.township);
                data.putString("BUNDLE_LOCATION_STREET", locationResult2.detail.place.street);
                data.putString("BUNDLE_LOCATION_HOUSE_NUMBER", locationResult2.detail.place.houseNumber);
                data.putString("BUNDLE_LOCATION_ROOM", locationResult2.detail.place.room);
                data.putString("BUNDLE_LOCATION_FLOOR", locationResult2.detail.place.floor);
                if (locationResult2.detail.place.building != null) {
                    data.putString("BUNDLE_LOCATION_BUILDING_ID", locationResult2.detail.place.building.id);
                    data.putString("BUNDLE_LOCATION_BUILDING_NAME", locationResult2.detail.place.building.name);
                }
            }
            if (locationResult2.detail.scenario != null) {
                data.putString("BUNDLE_LOCATION_SCENARIO_ID", locationResult2.detail.scenario.id);
                data.putString("BUNDLE_LOCATION_SCENARIO_NAME", locationResult2.detail.scenario.name);
                if (locationResult2.detail.scenario.category != null) {
                    data.putString("BUNDLE_LOCATION_SCENARIO_CATEGORY_NAME", locationResult2.detail.scenario.category.name);
                    data.putInt("BUNDLE_LOCATION_SCENARIO_CATEGORY_ID", locationResult2.detail.scenario.category.id);
                }
                data.putString("BUNDLE_LOCATION_SCENARIO_TYPE", locationResult2.detail.scenario.type);
            }

            if (locationResult2.detail.nearby != null && locationResult2.detail.nearby.size() > 0) {
                data.putStringArrayList("BUNDLE_LOCATION_NEARBY", ListUtils.toStringList(locationResult2.detail.nearby));
            }
            // Tags and events belong to the result itself but are read only when detail is
            // non-null, so a result without detail sends just its id.
            ArrayList<String> tags = ListUtils.toStringList(locationResult2.tags);
            if (tags != null && tags.size() > 0) {
                data.putStringArrayList("BUNDLE_LOCATION_LIST_Tags", tags);
            }
            ArrayList<String> events = ListUtils.toStringList(locationResult2.events);
            if (events != null && events.size() > 0) {
                data.putStringArrayList("BUNDLE_LOCATION_EVENT", events);
            }
        }
        // The Bundle is attached even when empty, for example for a result with no id and no
        // detail.
        msg.obj = data;
        postMessage(msg);
    }

    private void postMessage(Message msg) {
        if (handler != null) {
            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null token removes every pending callback and message on this handler, including ones
     * posted by other code.
     */
    public void removeCallbacks() {
        if (handler != null) {
            try {
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the queue is cleared; the handler stays installed, so later sends are still delivered.
     */
    public void stop() {
        removeCallbacks();
    }
}
