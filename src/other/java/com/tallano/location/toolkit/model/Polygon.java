/*
 * Represents a GeoJSON-style polygon as a list of rings, each ring an ordered list of points,
 * written out as nested arrays.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Polygon implements Geometry<List<List<LngLat>>> {
    public static final String TYPE = "Polygon";
    private List<List<LngLat>> coordinates;

    @Override
    public String getType() {
        return TYPE;
    }
    @Override
    public List<List<LngLat>> getCoordinates() {
        return coordinates;
    }

    @Override
    public void setCoordinates(List<List<LngLat>> coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public JSONObject makeJSONObject() {

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("type", getType());

            // Each ring becomes an array of per-point arrays, keeping both ring and point order;
            // for example, one ring of four points gives coordinates [[p1,p2,p3,p4]]. An empty
            // ring gives an empty inner array, and a null or empty ring list leaves only "type".
            if (coordinates != null && coordinates.size() > 0) {
                JSONArray coordinatesArray = new JSONArray();
                for (List<LngLat> points : coordinates) {
                    JSONArray path = new JSONArray();
                    for (LngLat lngLatAlt : points) {
                        JSONArray lngJsonArray = lngLatAlt.toJsonArray();
                        path.put(lngJsonArray);
                    }
                    coordinatesArray.put(path);
                }
                jsonObject.put("coordinates", coordinatesArray);
            }
        } catch (JSONException e) {
            // A JSONException throws away the work done and returns null instead of a partial
            // object.
            return null;
        }
        return jsonObject;
    }
}
