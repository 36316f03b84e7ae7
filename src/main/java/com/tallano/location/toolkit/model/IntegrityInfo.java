/*
 * Writes integrity details as a JSON object whose three keys are always present: escaped "type"
 * and "version" strings and a numeric "tamperedCredit".
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class IntegrityInfo implements JsonWritable {
    public String version;
    public String type;
    public int tamperedCredit;

    /**
     * With these defaults a new instance writes {"type":"","version":"","tamperedCredit":0}.
     */
    public IntegrityInfo() {
        this.type = "";
        this.version = "";
        this.tamperedCredit = 0;
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        sb.append("{\"type\":\"").append(JsonUtils.escape(this.type)).append("\"");
        sb.append(",\"version\":\"").append(JsonUtils.escape(this.version)).append("\"");
        sb.append(",\"tamperedCredit\":").append(this.tamperedCredit);
        sb.append("}");
        return sb;
    }
}
