/*
 * Parses a server reply into a LocationDetails with optional address, position and place, plus
 * lists of tags and events. A missing or empty piece leaves its field null rather than empty, and
 * requestId is kept only when non-empty.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.WzTag;
import com.tallano.location.toolkit.json.JsonArray;
import com.tallano.location.toolkit.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LocationResponse {
    public LocationDetails location;
    public List<WzTag> tags;
    public List<LocationEvent> events;
    public String requestId;

    /**
     * Leaves every field null; the requestId argument is not stored.
     */
    public LocationResponse(final String requestId) {
    }

    /**
     * The Constructor for Location Response
     */
    public LocationResponse(final JsonObject jsonObject, final String requestId) {
        // requestId is set before the null check, so a null jsonObject still gives a response
        // carrying the id.
        if (!TextUtils.isEmpty(requestId)) {
            this.requestId = requestId;
        }

        if (jsonObject == null) {
            return;
        }

        //1. Location
        JsonObject locationObj = jsonObject.getObject("location");
        if (null != locationObj) {
            location = new LocationDetails();
            JsonObject addressObj = locationObj.getObject("address");
            if (null != addressObj) {
                location.address = new PlaceAddress(addressObj);
            }

            JsonObject posObj = locationObj.getObject("position");
            if (null != posObj) {
                location.position = new Position(posObj);
            }

            JsonObject placeObj = locationObj.getObject("place");
            if (null != placeObj) {
                location.place = new Place(placeObj);
            }
        }

        //2.Tags
        JsonArray jsonArray = jsonObject.getArray("tags");
        if (null != jsonArray && jsonArray.size() > 0) {
            this.tags = new ArrayList<WzTag>();
            for (int i = 0; i < jsonArray.size(); i++) {
                // Each element is cast to JsonObject, so a non-object entry throws
                // ClassCastException out of the constructor; null entries are skipped.
                JsonObject tagObj = (JsonObject) jsonArray.get(i);
                if (null != tagObj) {
                    // id and name are used as getString returns them, with no check that either is
                    // present.
                    WzTag tag = new WzTag(
                            tagObj.getString("id"),
                            tagObj.getString("name"));
                    this.tags.add(tag);
                }
            }
        }

        //3.Events
        jsonArray = jsonObject.getArray("events");
        if (null != jsonArray && jsonArray.size() > 0) {
            this.events = new ArrayList<LocationEvent>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject eventObj = (JsonObject) jsonArray.get(i);
                if (null != eventObj) {
                    LocationEvent event = new LocationEvent();
                    event.id = eventObj.getString("id");
                    event.name = eventObj.getString("name");
                    event.type = eventObj.getString("type");
                    // LocationEvent writes a time only when it is non-zero, so 0 here reads as
                    // unset.
                    event.timestamp = eventObj.getLong("timestamp");
                    event.startTime = eventObj.getLong("startTime");
                    event.endTime = eventObj.getLong("endTime");
                    this.events.add(event);
                }
            }
        }
    }
}
