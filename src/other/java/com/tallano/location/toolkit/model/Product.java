/*
 * Names a product and its version, parsed from a "name/version" string, plus optional comment
 * strings, and writes them as JSON.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk版本 和 baseversion的信息
 */

public class Product implements MakeJSONObject {
    public String name;
    public String version;
    public String[] comment;

    public Product(){

    }

    public Product(String ua) {
        if (!TextUtils.isEmpty(ua)) {
            // The string is used only when splitting on "/" gives exactly two parts. "sdk / 1.2"
            // gives name "sdk" and version "1.2" after trimming, while "a/b/c" or "sdk" leaves
            // both fields null.
            String [] nameAndVersion =ua.split("/");
             if(nameAndVersion.length==2){
                this.name = nameAndVersion[0].trim();
                this.version = nameAndVersion[1].trim();
            }
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name",name);
            jsonObject.putOpt("version", version);
            // "comment" is always written, as an empty array when comment is null or empty.
            JSONArray commentArray = new JSONArray();
            if (comment != null && comment.length > 0) {
                for (String s : comment) {
                    commentArray.put(s);
                }
            }
            jsonObject.putOpt("comment",commentArray);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
