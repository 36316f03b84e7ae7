/*
 * One typed place component read from JSON, with its type, id, name, code and category, and
 * written back as JSON. The constructor takes "type" or, failing that, "@type". It settles on a
 * category from either a single "category" object or the first entry of a "categories" array.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonArray;
import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;

public class PlaceAttribute implements JsonWritable {
  public String type;
  public String id;
  public String name;
  public String code;
  public PlaceCategory category;

  public PlaceAttribute(String type, String name) {
    this.type = type;
    this.name = name;
  }
  public PlaceAttribute(JsonObject jsonObject){
    if (jsonObject!=null){
      type = jsonObject.getString("type");
      if (TextUtils.isEmpty(type)) {
        type = jsonObject.getString("@type");
      }
      // A PlaceCategory built from a missing object keeps id 0, which sends the code on to the
      // "categories" array.
      category = new PlaceCategory(jsonObject.getObject("category"));
      if (category.id==0){
        JsonArray jsonArray=jsonObject.getArray("categories");
        if (jsonArray!=null && jsonArray.size()>0)
          category=new PlaceCategory((JsonObject) jsonArray.get(0));
      }
      // A category whose id is still 0 is dropped even if it has a name, so appendTo writes no
      // category key.
      if (category.id==0) category =null;
      name = jsonObject.getString("name");
      code = jsonObject.getString("code");
      id = jsonObject.getString("id");
    }
  }

  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{");
    // The type key is always written, so each of the remaining keys can start with a comma.
    b.append("\"type\":\"").append(JsonUtils.escape(type)).append("\"");
    if (!TextUtils.isEmpty(id)) b.append(",\"id\":\"").append(JsonUtils.escape(id)).append("\"");
    if (!TextUtils.isEmpty(name)) b.append(",\"name\":\"").append(JsonUtils.escape(name)).append("\"");

    if (category!=null){
      b.append(",\"category\":");
      category.appendTo(b);
    }
    if (!TextUtils.isEmpty(code)) b.append(",\"code\":\"").append(JsonUtils.escape(code)).append("\"");
    b.append("}");
    return b;
  }
}
