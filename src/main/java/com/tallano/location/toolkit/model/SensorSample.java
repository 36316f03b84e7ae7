/*
 * Pairs a timestamp with two data strings and writes them as one JSON object.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class SensorSample implements JsonWritable {
    public long timestamp = 0;
    public String locationData = "";
    public String sensorData = "";

    public SensorSample() {
    }
    /**
     * Stores the arguments as given, so null strings replace the empty-string defaults.
     */
    public SensorSample(long timestamp, String locationData, String sensorData) {
        this.timestamp = timestamp;
        this.locationData = locationData;
        this.sensorData = sensorData;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {

        sb.append("{");
        // The key is "timeStamp" with a capital S, unlike the field name, so readers of the JSON
        // must use that spelling.
        sb.append("\"timeStamp\":").append(this.timestamp);
        // locationData holds a whole report's JSON, so both are escaped as JSON strings.
        sb.append(",\"locationData\":\"").append(JsonUtils.escape(this.locationData)).append("\"");
        sb.append(",\"sensorData\":\"").append(JsonUtils.escape(this.sensorData)).append("\"");
        sb.append("}");
        return sb;
    }
}
