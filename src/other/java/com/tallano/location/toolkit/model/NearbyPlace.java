/*
 * A nearby place with a name, distance, categories and type, serialized through makeJSONObject;
 * toJsonString is the string form of that object.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPlace implements MakeJSONObject, ToJson,Serializable{
    public String name;
    public double distance=0;
    public List<Category> categories;
    public String type;

    @Override
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name", name);
            jsonObject.putOpt("type",type);
            // Only the first category is emitted, flattened into categoryName and categoryId.
            // distance is never written, and a null name or type is omitted by putOpt.
            if (categories!=null&&categories.size()>0&&categories.get(0)!=null){
                jsonObject.putOpt("categoryName",categories.get(0).name);
                jsonObject.putOpt("categoryId",categories.get(0).id);
            }

        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
