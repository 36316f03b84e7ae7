/*
 * Represents a GeoJSON-style line as a type tag plus an ordered list of points, written out as an
 * array of per-point arrays.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineString implements Geometry<List<LngLat>> {
    public static final String TYPE = "LineString";
    private List<LngLat> coordinates;

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public List<LngLat> getCoordinates() {
        return coordinates;
    }

    @Override
    public void setCoordinates(List<LngLat> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public JSONObject makeJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", getType());
            // A null or empty list yields an object holding only "type". Otherwise each point
            // becomes its own array through toJsonArray, in list order.
            if (coordinates != null && coordinates.size() > 0) {
                JSONArray coordinatesArray = new JSONArray();
                for (LngLat lngLatAlt : coordinates) {
                    JSONArray lngJsonArray = lngLatAlt.toJsonArray();
                    coordinatesArray.put(lngJsonArray);
                }
                jsonObject.put("coordinates", coordinatesArray);
            }
        } catch (JSONException e) {
            // A JSONException here makes the whole result null rather than partial, so callers
            // must handle null.
            return null;
        }
        return jsonObject;
    }

}
