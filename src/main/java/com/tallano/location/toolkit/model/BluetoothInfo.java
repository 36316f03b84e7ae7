/*
 * Holds one Bluetooth device's address, name and signal strength, and writes them as a single JSON
 * object. The fields are public and set directly, because the constructor assigns nothing.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class BluetoothInfo  extends BaseRecord implements JsonWritable {
    public String macAddress="";
    public String name="";
    public String description="";

  public BluetoothInfo(){

    }

  /**
   * The signalStrength field comes from BaseRecord. The description is not written.
   */
  @Override
  public StringBuilder appendTo(StringBuilder b) {
      b.append("{\"macAddress\":\"").append(macAddress).append("\",\"signalStrength\":").append(signalStrength)
          .append(",\"name\":\"").append(JsonUtils.escape(name)).append("\"}");
    return b;
  }


}
