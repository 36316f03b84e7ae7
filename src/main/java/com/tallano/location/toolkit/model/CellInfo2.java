/*
 * Writes one cell observation as a JSON object. The identifiers come from CellInfoBase, and the
 * keys are written in a fixed order.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class CellInfo2 extends CellInfoBase implements JsonWritable {

  /**
   * This field is package-private, so only code in this package can set it.
   */
  boolean connected = false;

  /**
   * The signalStrength field comes from BaseRecord. "connected" is written only when true.
   */
  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{\"cellId\":").append(cellId);
    if (connected) b.append(",\"connected\": true");
    // Only the signalStrength field is written here, and signalDbm is left out.
    b.append(",\"signalStrength\":").append(signalStrength);
    b.append(",\"radioType\":\"").append(JsonUtils.escape(radioType)).append("\"");
    b.append(",\"mobileCountryCode\":").append(mobileCountryCode);
    b.append(",\"mobileNetworkCode\":").append(mobileNetworkCode);
    b.append(",\"locationAreaCode\":").append(locationAreaCode);
    b.append("}");
    return b;
  }
}
