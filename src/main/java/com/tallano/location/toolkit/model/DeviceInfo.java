/*
 * Gathers device identity, SIM cards, OS integrity data and installed apps, and writes them as one
 * JSON object. The id key is always written first, so every later key can begin with a comma.
 * Optional text keys appear only when non-empty, and nested objects appear only when present.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.utils.JsonArrayWriter;

import java.util.List;

public class DeviceInfo  implements JsonWritable {
    public String id="";
    public String customizedId;
    public String manufacturer="";
    public String deviceModel="";
    public String imei="";
    public SimCard simCard;
    public SimCard slaveSimCard;
    public IntegrityInfo os;
    public List<AppInfo> apps;
    public String macAddress;
    public String serialNumber;
    public String uniqueId;
    public String architecture="";

    /**
     * Defaults to 100 and, unlike most fields, is written on every call.
     */
    public int virtualMachineCredit=100;

    public DeviceInfo(){
    }

  @Override
  public StringBuilder appendTo(StringBuilder b) {
       b.append("{");
    b.append("\"id\":\"" +JsonUtils.escape(id)+"\"");
    if (!TextUtils.isEmpty(customizedId))
      b.append(",\"customizedId\":\"" +JsonUtils.escape(customizedId)+"\"");
    if (!TextUtils.isEmpty(manufacturer))
      b.append(",\"manufacturer\":\"" +JsonUtils.escape(manufacturer)+"\"");
    if (!TextUtils.isEmpty(deviceModel))
      b.append(",\"model\":\"" +JsonUtils.escape(deviceModel)+"\"");
    if (!TextUtils.isEmpty(imei))
      b.append(",\"imei\":\"" +JsonUtils.escape(imei)+"\"");
    // Unlike the SIM cards, os is written whenever it is non-null, with no emptiness check.
    if (os!=null){
      b.append(",\"os\":");
      os.appendTo(b);
    }
    // A SIM counts as empty when both imsi and phoneNumber are empty, so a card that holds only a
    // carrier name is left out.
    if (simCard!=null && !simCard.isEmpty()) {
      b.append(",\"simCard\":");
      simCard.appendTo(b);
    }
    if (slaveSimCard!=null && !slaveSimCard.isEmpty()) {
      b.append(",\"slaveSimCard\":");
      slaveSimCard.appendTo(b);
    }

    if (!TextUtils.isEmpty(macAddress))
      b.append(",\"macAddress\":\"").append(JsonUtils.escape(macAddress)).append("\"");
    if (!TextUtils.isEmpty(serialNumber))
      b.append(",\"serialNumber\":\"").append(JsonUtils.escape(serialNumber)).append("\"");
    if (!TextUtils.isEmpty(uniqueId))
      b.append(",\"uniqueId\":\"").append(JsonUtils.escape(uniqueId)).append("\"");
    if (!TextUtils.isEmpty(architecture))
      b.append(",\"architecture\":\"").append(JsonUtils.escape(architecture)).append("\"");
    b.append(",\"virtualMachineCredit\":").append(virtualMachineCredit);
    // A null or empty list leaves out the apps key entirely rather than writing an empty array.
    if (apps!=null && apps.size()>0){
      b.append(",\"apps\":[");
      JsonArrayWriter.appendItems(apps, b);
      b.append("]");
    }

    b.append("}");
    return b;
  }
}
