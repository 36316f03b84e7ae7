/*
 * Carries the server's answer to a location request: an address, a position, three place slots,
 * nearby places and a timestamp. makeJSONObject turns it back into one JSON object, with each
 * member serialized through the shared JsonUtil helpers.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务端返回结果
 */
public class LocationResponse implements MakeJSONObject, Serializable {
    public Address address;
    public Place sub;
    public Place main;
    public Place place;
    public List<NearbyPlace> nearbyPlaces;
    public Position position;
    public long timestamp = 0;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so any member whose helper result is null is absent from
            // the output rather than written as JSON null. timestamp is always present, and it is
            // 0 when never set.
            jsonObject.putOpt("address", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(address));
            jsonObject.putOpt("position", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(position));
            jsonObject.putOpt("main", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(main));
            jsonObject.putOpt("sub", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(sub));
            jsonObject.putOpt("place", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(place));
            jsonObject.putOpt("nearbyPlaces", JsonUtil.getJSONArrayFromMakeJSONObjectOrNull(nearbyPlaces));
            jsonObject.putOpt("timestamp", timestamp);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
