/*
 * Holds a code and a package name and writes them as a JSON object, with both keys always present
 * and escaped through JsonUtils.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class AppIdentity  implements JsonWritable {
  public String code="";
  public String packageName="";

  public AppIdentity(){}

  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{\"code\":\"").append(JsonUtils.escape(code)).append("\"");
    b.append(",\"packageName\":\"").append(JsonUtils.escape(packageName)).append("\"}");
    return b;
  }
}
