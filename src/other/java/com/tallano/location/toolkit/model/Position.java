/*
 * Models a position resolved by the server: the point, its source and spatial reference,
 * confidence, the accuracies, speed and heading, and whether a satellite fix was involved. The
 * JSON constructor reads the point first and fills the other fields only after longitude and
 * latitude have parsed. makeJSONObject writes back just source, timestamp and point.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置
 */
public class Position implements MakeJSONObject, Serializable {
    /**
     * 时间戳
     */
    public long timestamp = 0;
    /**
     * 来源
     */
    public String source = "";
    /**
     * 经纬度
     */
    public LngLat point = null;

    /**
     * 坐标参考系
     */
    public String spatialReference;

    /**
     * 该经纬度可信度
     */
    public double confidence = 0;
    /**
     * 精度
     */
    public double accuracy = 0;

    /**
     * 垂直精度
     */
    public double verticalAccuracy = 0d;

    /**
     * 速度
     */
    public double velocity = 0;

    /**
     * 速度的偏差,与Velocity对应
     */
    public double velocityAccuracy = 0;

    /**
     * 方向 -1表示未知
     */
    public double heading = -1;

    /**
     * 方向的偏差,与heading对应
     */
    public double headingAccuracy = 0;

    /**
     * Read from "hasGnss" by the JSON constructor, and false when that key is absent.
     */
    public boolean hasGnss;

    public Position() {
    }

    public Position(JSONObject positionJsonObj) {
        JSONObject pointJsonObj = (JSONObject) positionJsonObj.opt("point");
        // If the "point" object is missing, or lacks either longitude or latitude, the constructor
        // finishes with every field at its default.
        if (pointJsonObj != null) {
            Object longitude = pointJsonObj.opt("longitude");
            Object latitude = pointJsonObj.opt("latitude");
            Object altitude = pointJsonObj.opt("altitude");
            if (longitude != null && latitude != null) {
                try {
                    this.point = new LngLat();
                    try {
                        // Going through String accepts both numbers and numeric strings, e.g.
                        // "31.2" becomes 31.2. A parse failure here leaves point null and every
                        // field at its default, as a missing coordinate does.
                        this.point.longitude = Double.valueOf(String.valueOf(longitude));
                        this.point.latitude = Double.valueOf(String.valueOf(latitude));
                    } catch (Exception e) {
                        this.point = null;
                        return;
                    }
                    if (altitude != null) {
                        // A non-numeric altitude throws to the outer catch. point then keeps its
                        // longitude and latitude with altitude 0, and every field after this step
                        // stays unread.
                        this.point.altitude = Double.valueOf(String.valueOf(altitude));
                    } else {
                        this.point.altitude = 0;
                    }

                    timestamp = positionJsonObj.optLong("timestamp");
                    try {
                        this.source = positionJsonObj.optString("source");
                    } catch (Exception e) {
                    }

                    this.spatialReference = positionJsonObj.optString("spatialReference");
                    // optDouble without a fallback returns NaN for a missing key. So confidence,
                    // accuracy, verticalAccuracy, velocityAccuracy and headingAccuracy become NaN
                    // rather than 0 when absent.
                    confidence = positionJsonObj.optDouble("confidence");
                    try {
                        accuracy = positionJsonObj.optDouble("accuracy");
                    } catch (Exception e) {
                    }
                    try {
                        verticalAccuracy = positionJsonObj.optDouble("verticalAccuracy");
                    } catch (Exception e) {
                    }
                    // velocity and heading pass explicit fallbacks, so a missing key gives 0 and
                    // -1, the same as the field defaults.
                    velocity = positionJsonObj.optDouble("velocity", 0);
                    try {
                        velocityAccuracy = positionJsonObj.optDouble("velocityAccuracy");
                    } catch (Exception e) {
                    }
                    heading = positionJsonObj.optDouble("heading", -1);
                    headingAccuracy = positionJsonObj.optDouble("headingAccuracy");
                    hasGnss = positionJsonObj.optBoolean("hasGnss");
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("source", source);
            jsonObject.putOpt("timestamp", timestamp);
            jsonObject.putOpt("point", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(point));
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
