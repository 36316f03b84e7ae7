/*
 * Bundles one location report (asset, id, product data, a location, events, sensor readings and
 * Bluetooth scans) and writes it as JSON, leaving out whatever is null or empty.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;
import com.tallano.location.toolkit.utils.JsonArrayWriter;

import java.util.List;

public class LocationReport implements JsonWritable{
  public String asset="";
  public long timestamp=0;
  public LocationReport2 location;
  public List<LocationEvent> events;
  public String  id;
  public SoftwareInfo product;
  public List<SensorRecord> sensors;
  public List<BluetoothInfo> bluetooths;

  public String toJsonString(){
    return appendTo(new StringBuilder()).toString();
  }
  @Override
  public StringBuilder appendTo(StringBuilder b) {
    // The timestamp key takes the clock at the moment of writing, not the timestamp field, so two
    // calls on the same report give different values.
    b.append("{\"asset\":\"").append(JsonUtils.escape(asset)).append("\"")
            .append(",\"timestamp\":").append(System.currentTimeMillis())
            .append(",\"id\":\"").append(JsonUtils.escape(id)).append("\"");
    if (product != null) {
      b.append(",\"product\":");
      product.appendTo(b);
    }
    if (location!=null){
      b.append(",\"location\":");
      // The location supplies its own JSON text through toJson, and that text is appended as it is
      // rather than written into the builder.
      b.append(location.toJson());
    }
    if (events!=null && events.size()>0){
        b.append(",\"events\":[");
        JsonArrayWriter.appendItems(events,b);
        b.append("]");
    }
    if (sensors!=null && sensors.size()>0){
      b.append(",\"sensors\":[");
      JsonArrayWriter.appendItems(sensors,b);
      b.append("]");
    }
    if (bluetooths!=null && bluetooths.size()>0){
      b.append(",\"bluetooths\":[");
      JsonArrayWriter.appendItems(bluetooths,b);
      b.append("]");
    }
    b.append("}");
    return b;
  }
}
