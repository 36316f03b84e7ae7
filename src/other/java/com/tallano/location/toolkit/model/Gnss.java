/*
 * Holds one satellite fix as public fields: a validity flag, coordinates, horizontal and vertical
 * error, speed, heading, a mock flag and a timestamp. clone makes a copy of it, and makeJSONObject
 * writes it as JSON. The static range checks below read only their argument and touch no instance
 * state.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 位置信息类
 */

public class Gnss implements MakeJSONObject,Cloneable{
    /**
     * 是否是有效的
     */
    public boolean valid = true;
    /**
     * 经纬度，高度
     */
    public LngLat lngLat = new LngLat();

    /**
     * 误差(水平方向上)
     */
    public float accuracy = 0;

    /**
     * 移动速度
     */
    public float velocity = 0;

    /**
     * 方向
     */
    public int heading = -1;

    /**
     * 是否被模拟
     */
    public boolean mock = false;

    /**
     * 垂直方向上的误差
     */
    public float verticalAccuracy = 0;


    /**
     * 时间戳
     */
    public long timestamp;


    @Override
    public Gnss clone() {
        Gnss gnss = new Gnss();
        gnss.valid = this.valid;
        // lngLat is the only reference field, and it goes through LngLat.clone rather than being
        // shared. Every other field is a primitive copied by value.
        gnss.lngLat = this.lngLat.clone();
        gnss.accuracy = this.accuracy;
        gnss.velocity = this.velocity;
        gnss.heading = this.heading;
        gnss.mock = this.mock;
        gnss.verticalAccuracy = this.verticalAccuracy;
        gnss.timestamp = this.timestamp;
        return gnss;
    }
    private static boolean isVerticalAccuracyValid(float verticalAccuracyIn) {
        // Written as the negation of <= 0, so positive values pass and zero and negatives fail.
        // NaN also passes, because NaN <= 0 is false.
        return !(verticalAccuracyIn <= 0);
    }

    private static boolean isAccuracyValid(float accuracyIn) {
        return !(accuracyIn <= 0);
    }

    private static final int SPEED_MAX = 1000;// 1000m/s = 3600km/h
    private static boolean isVelocityValid(float velocityIn) {
        // Accepts speeds in (0, SPEED_MAX]: 1000 passes, while 0 and 1000.5 fail.
        return !(velocityIn <= 0 || velocityIn > SPEED_MAX);
    }

    private static final int BEARING_MAX = 360;
    private static boolean isHeadingValid(int headingIn) {
        // Accepts 1 to 360 inclusive, so both the default -1 and a heading of exactly 0 fail.
        return !(headingIn <= 0) && !(headingIn > BEARING_MAX);
    }
    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("timestamp",timestamp);
            jsonObject.putOpt("valid",valid);
            // putOpt drops null values, so "point" is left out whenever the helper yields null,
            // while the boxed primitives are always written. A JSONException stops the filling,
            // and the object built so far is returned.
            jsonObject.putOpt("point", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(lngLat));
            jsonObject.putOpt("mock",mock);
            jsonObject.putOpt("velocity",velocity);
            jsonObject.putOpt("accuracy",accuracy);
            jsonObject.putOpt("heading",heading);
            jsonObject.putOpt("verticalAccuracy",verticalAccuracy);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
