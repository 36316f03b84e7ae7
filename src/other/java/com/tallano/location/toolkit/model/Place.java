/*
 * Describes a place by id, name, code, type, category and parent. It can be created empty, from
 * plain values, or from a server JSON object, and makeJSONObject writes it back to JSON. The JSON
 * constructor recurses into "parent" to build a chain of ancestors, but makeJSONObject writes only
 * this level and omits parent.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.utils.JsonUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户信息
 */

public class Place implements MakeJSONObject, ToJson, Serializable {
    /**
     * 商户id
     */
    public String id;

    /**
     * 商户名字
     */
    public String name;

    /**
     * 商户编码
     */
    public String code;

    /**
     * 商户类型
     */
    public String type;

    /**
     * 商户类别
     */
    public Category category;

    /**
     * 父的关系，用于往上找
     */
    public Place parent;

    public Place() {
    }

    public Place(String id, String name, String type, int categoryId, String categoryName) {
        this.id = id;
        this.category = new Category();
        this.category.id = categoryId;
        this.category.name = categoryName;
        this.type = type;
        this.name = name;
    }

    public Place(JSONObject placeJsonObj) {
        if (placeJsonObj != null) {
            // optString yields "" for a missing key, so a place with neither "type" nor "@type"
            // ends with type "" rather than null. The same holds for name, code and id below.
            type = placeJsonObj.optString("type");
            if (TextUtils.isEmpty(type)) {
             type = placeJsonObj.optString("@type");
            }
            category = new Category(placeJsonObj.optJSONObject("category"));
            // A category id of 0 counts as no category. The "category" object is tried first, then
            // the first element of "categories", and if both give 0 the field is set to null,
            // which makeJSONObject then omits.
            if (category.id==0){
                JSONArray jsonArray = placeJsonObj.optJSONArray("categories");
                if (jsonArray!=null && jsonArray.length()>0) {
                    category = new Category((JSONObject)jsonArray.opt(0));
                }
            }
            if (category.id==0){
                category=null;
            }
            name = placeJsonObj.optString("name");
            code = placeJsonObj.optString("code");
            id = placeJsonObj.optString("id");
            JSONObject parentJsonObj = placeJsonObj.optJSONObject("parent");
            if (parentJsonObj != null) {
                // Each nested "parent" object becomes another Place, so the chain is as deep as
                // the nesting in the JSON.
                parent = new Place(parentJsonObj);
            }
        }
    }

    @Override
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("id", id);
            jsonObject.putOpt("type",type);
            jsonObject.putOpt("name",name);
            jsonObject.putOpt("category", JsonUtil.getJSONObjectFromMakeJSONObjectOrNull(category));
            jsonObject.putOpt("code",code);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
