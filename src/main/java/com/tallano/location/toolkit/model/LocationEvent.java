/*
 * Writes one event as a JSON object in which "id" is always present and each other key is written
 * only when set.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.json.JsonUtils;

public class LocationEvent implements JsonWritable {
    public String type;
    public long timestamp = 0;
    public String name = "";
    public long startTime = 0;
    public long endTime = 0;
    public String id = "";

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        sb.append("{");
        sb.append("\"id\":\"").append(JsonUtils.escape(this.id)).append("\"");
        // Null and empty strings are both skipped, so an unset name never appears as "".
        if (this.name != null&& !TextUtils.isEmpty(this.name)) {
            sb.append(",\"name\":\"").append(JsonUtils.escape(this.name)).append("\"");
        }
        if (this.type != null&& !TextUtils.isEmpty(this.type)) {
            sb.append(",\"type\":\"").append(JsonUtils.escape(this.type)).append("\"");
        }
        // Zero stands for unset on all three times, so a real value of 0 is left out of the JSON.
        if (this.startTime != 0) {
            sb.append(",\"startTime\":").append(this.startTime);
        }
        if (this.endTime != 0) {
            sb.append(",\"endTime\":").append(this.endTime);
        }
        if (this.timestamp != 0) {
            sb.append(",\"timestamp\":").append(this.timestamp);
        }
        sb.append("}");
        return sb;
    }
}
