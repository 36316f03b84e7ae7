package com.tallano.location.toolkit.model;

public class SensorSample implements JsonWritable {
    public long timestamp = 0;
    public String locationData = "";
    public String sensorData = "";

    public SensorSample() {
    }
    public SensorSample(long timestamp, String locationData, String sensorData) {
        this.timestamp = timestamp;
        this.locationData = locationData;
        this.sensorData = sensorData;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {

        sb.append("{");
        // The key is spelled "timeStamp" here, while LocationEvent and LocationReport2 write
        // "timestamp".
        sb.append("\"timeStamp\":").append(this.timestamp);
        // locationData and sensorData are appended exactly as given, without escaping, so they
        // must not contain quotes or backslashes.
        sb.append(",\"locationData\":\"").append(this.locationData).append("\"");
        sb.append(",\"sensorData\":\"").append(this.sensorData).append("\"");
        sb.append("}");
        return sb;
    }
}
