/*
 * A batch of integer readings from one named sensor, with its frequency, precision and time span,
 * which can be copied and written as JSON.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonArrayWriter;

import java.util.ArrayList;
import java.util.List;

public class SensorRecord implements JsonWritable, Cloneable {
  public String name;

  public int frequency;

  public int precision;

  public long startTime;
  public long endTime;

  public List<Integer> values;


  public SensorRecord(){
  }

  public SensorRecord copy(){
    SensorRecord copy=new SensorRecord();
    copy.name=name;
    copy.frequency=frequency;
    copy.precision=precision;
    copy.startTime=startTime;
    copy.endTime=endTime;
    // The copy gets its own list, so adding to or removing from either record's values leaves the
    // other unchanged; values must be non-null, since addAll on null throws NullPointerException.
    copy.values= new ArrayList<>();
    copy.values.addAll(values);
    return copy;
  }

  @Override
  public StringBuilder appendTo(StringBuilder b) {
    b.append("{\"name\":\"").append(name).append("\"");
    b.append(",\"frequency\":").append(frequency);
    b.append(",\"precision\":").append(precision);
    b.append(",\"startTime\":").append(startTime);
    b.append(",\"endTime\":").append(endTime);
    b.append(",\"values\":[");
    JsonArrayWriter.appendIntegers(values, b);
    b.append("]}");
    return b;
  }
}
