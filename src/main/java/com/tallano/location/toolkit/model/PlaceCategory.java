/*
 * A place category with a numeric id and a name, where id 0 stands for no id and is left out when
 * writing JSON.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonObject;
import com.tallano.location.toolkit.json.JsonUtils;

public class PlaceCategory implements JsonWritable {
  public int id=0;
  public String name;

  public PlaceCategory(){
  }

  public PlaceCategory(JsonObject jsonObject){
    if (jsonObject!=null){
      id = jsonObject.getInt("id",0);
      name = jsonObject.getString("name");
    }
  }
  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{");
      if (id!=0) b.append("\"id\":").append(id);
    if (!TextUtils.isEmpty(name)){
      // The comma is needed only when an id came first: id 0 with name "Mall" gives
      // {"name":"Mall"}, and neither set gives {}.
      if (id!=0) b.append(",");
      b.append("\"name\":\"").append(JsonUtils.escape(name)).append("\"");
    }
    b.append("}");
    return b;
  }
}
