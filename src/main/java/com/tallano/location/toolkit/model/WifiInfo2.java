/*
 * A Wi-Fi access point record that adds a connected flag to WifiInfoBase and writes the signal,
 * MAC address, SSID, frequency and channel as JSON.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class WifiInfo2 extends WifiInfoBase implements JsonWritable {
  public boolean connected =false;
  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{");
    // The signalStrength field comes from BaseRecord.
    b.append("\"signalStrength\":").append(signalStrength);
    b.append(",\"macAddress\":\"").append(JsonUtils.escape(macAddress)).append("\"");
    b.append(",\"ssid\":\"").append(JsonUtils.escape(ssid)).append("\"");
    b.append(",\"frequency\":").append(frequency);
    b.append(",\"channel\":").append(channel);
    // The connected key appears only when true, so its absence stands for false.
    if (connected) b.append(",\"connected\": true");
    b.append("}");
    return b;
  }


}
