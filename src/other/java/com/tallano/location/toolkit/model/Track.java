/*
 * Bundles one upload: id, asset, product, current location, sensor data and events. makeJSONObject
 * writes them as a single JSON object, nesting each member through the JsonUtil helpers, and
 * toJsonString is its string form.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Track implements MakeJSONObject, ToJson {
    /**
     * 用户id
     */
    public String id;
    /**
     * 回传的时间戳
     */
    public long timestamp=0l;
    /**
     * 轨迹上传的固定请求
     */
    public Asset asset;

    /**
     * sdk版本 和 基础版本
     */
    public Product product;

    /**
     * 当前上传的位置信息
     */
    public LocationInfo location;

    /**
     * 传感器的数据
     */
    public List<SensorData> sensorDatas;

    /**
     * 当前需要上报的Event信息
     */
    public List<Event> event;

    /**
     * 当前蓝牙信息
     */
    public List<BlueToothObservation> blueToothObservations;

    public Track() {
    }

    @Override
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("asset", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(asset));
            jsonObject.putOpt("id", id);
            // The timestamp written is the time of serialization from System.currentTimeMillis,
            // not the timestamp field, so two calls give different values.
            jsonObject.putOpt("timestamp", System.currentTimeMillis());
            jsonObject.putOpt("product",JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(product));
            jsonObject.putOpt("location",JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(location));
            // The event list goes out under the plural key "events". A list or nested object whose
            // helper result is null is dropped by putOpt, and blueToothObservations is never
            // written.
            jsonObject.putOpt("events", JsonUtil.getJSONArrayFromMakeJSONObjectOrNull(event));
            jsonObject.putOpt("sensorDatas",JsonUtil.getJSONArrayFromMakeJSONObjectOrNull(sensorDatas));
        } catch (JSONException e) {
        }
        return jsonObject;
    }


}
