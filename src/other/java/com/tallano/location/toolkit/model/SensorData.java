/*
 * Holds one sensor recording: its name, precision and frequency, start and end timestamps, and the
 * sampled integer values. clone gives a copy with its own value list, and makeJSONObject, also
 * reached through toJsonString, gives the JSON form.
 */
package com.tallano.location.toolkit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 传感器
 */

public class SensorData implements MakeJSONObject, ToJson, Cloneable{
    /**
     * 名字
     */
    public String name;
    /**
     * 精度
     */
    public int precision;
    /**
     * 频率
     */
    public int frequency;
    /**
     * 开始时间戳
     */
    public long startTime;
    /**
     * 结束时间戳
     */
    public long endTime;

    /**
     * 所有值
     */
    public List<Integer> values;

    @Override
    public SensorData clone() {
        SensorData sensorData = new SensorData();
        sensorData.name = this.name;
        sensorData.frequency = this.frequency;
        sensorData.precision = this.precision;
        sensorData.startTime = this.startTime;
        sensorData.endTime = this.endTime;
        // The values go into a new ArrayList, so adding or removing samples on the clone leaves
        // this list unchanged. The Integer elements are shared, which has no effect because
        // Integer is immutable.
        sensorData.values = new ArrayList<Integer>();
        sensorData.values.addAll(this.values);
        return sensorData;
    }

    @Override
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("name",name);
            jsonObject.putOpt("frequency",frequency);
            jsonObject.putOpt("precision",precision);
            jsonObject.putOpt("startTime",startTime);
            jsonObject.putOpt("endTime",endTime);
            JSONArray jsonArray = new JSONArray();
            // "values" is always present, as an empty array when the list is null or empty, and
            // otherwise with the samples in list order. The scalar fields are written first and
            // are also always present.
            if (values!=null&& values.size()>0){
                for (Integer i:values){
                    jsonArray.put(i);
                }
            }
            jsonObject.putOpt("values",jsonArray);
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
