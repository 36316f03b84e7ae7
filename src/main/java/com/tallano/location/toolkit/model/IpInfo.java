/*
 * Wraps an IP address and writes it either as an object with an ip key or, when ip is null or
 * empty, as the JSON literal null, so it can go straight into a value position.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonUtils;

public class IpInfo implements JsonWritable {

  public String ip;

  @Override
  public StringBuilder appendTo(StringBuilder b) {
      if (!isEmpty()) {
        b.append("{\"ip\":\"").append(JsonUtils.escape(ip)).append("\"}");
      } else {
        b.append("null");
      }
    return b;
  }


  public boolean isEmpty(){
    return TextUtils.isEmpty(ip);
  }

}
