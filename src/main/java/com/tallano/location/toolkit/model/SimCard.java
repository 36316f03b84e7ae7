/*
 * One SIM card's IMSI, phone number, carrier name and validity flag, written as JSON with imsi and
 * valid always present and the other two only when non-empty.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonUtils;

public class SimCard implements JsonWritable {

  public String imsi = "";
  public String phoneNumber = "";
  public boolean valid = true;
  public String carrierName = "";
  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{");
    b.append("\"imsi\":\"").append(JsonUtils.escape(imsi)).append("\"");
    if (!TextUtils.isEmpty(phoneNumber)) b.append(",\"phoneNumber\":\"").append(JsonUtils.escape(phoneNumber)).append("\"");
    if (!TextUtils.isEmpty(carrierName)) b.append(",\"carrierName\":\"").append(JsonUtils.escape(carrierName)).append("\"");
    b.append(",\"valid\":").append(valid);
    b.append("}");
    return b;
  }

  /**
   * Only imsi and phoneNumber count here, so a card with just a carrier name is empty; DeviceInfo
   * uses this check to skip a card.
   */
  public boolean isEmpty(){
    return TextUtils.isEmpty(imsi) &&TextUtils.isEmpty(phoneNumber);
  }
}
