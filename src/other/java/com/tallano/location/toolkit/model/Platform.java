/*
 * Pairs a platform type string with Android details and writes both as JSON, with the details
 * under the key "android". When the helper yields null, putOpt drops that key.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台相关信息
 */

public class Platform implements MakeJSONObject{
    public String type = "";

    public AndroidPlatform platform;
    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("type",type);
            jsonObject.putOpt("android",JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(platform));
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
