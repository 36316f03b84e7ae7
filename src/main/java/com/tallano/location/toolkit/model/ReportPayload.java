/*
 * Combines device, client and software information into one JSON object, writing each of its three
 * keys only when that part is non-null.
 */
package com.tallano.location.toolkit.model;

public class ReportPayload implements JsonWritable {

    public DeviceInfo asset;
  public ClientInfo platform;
    public SoftwareInfo product;

  public String toJsonString() {
    return appendTo(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{");
    if (asset != null) {
      b.append("\"asset\":");
      asset.appendTo(b);
      b.append(",");
    }
    if (platform != null) {
      b.append("\"platform\":");
      platform.appendTo(b);
      b.append(",");
    }
    if (product != null) {
      b.append("\"product\":");
      product.appendTo(b);
    }
    // Without a product the comma after the last key written has nothing to follow it.
    if (b.charAt(b.length() - 1) == ',') b.deleteCharAt(b.length() - 1);
    // With only asset set the output is {"asset":{...}}, and with nothing set the last character
    // checked is the opening brace, so the result is {}.
    b.append("}");
    return b;
  }
}
