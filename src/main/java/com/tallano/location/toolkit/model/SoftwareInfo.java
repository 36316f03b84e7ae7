/*
 * Writes a software name and version as a JSON object in which both keys are always present as
 * escaped strings.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class SoftwareInfo implements JsonWritable {
    /**
     * Neither field has a default, so both start null.
     */
    public String name;
    public String version;

    @Override
    public StringBuilder appendTo(StringBuilder sb) {
        sb.append("{");
        sb.append("\"name\":\"").append(JsonUtils.escape(this.name)).append("\",");
        sb.append("\"version\":\"").append(JsonUtils.escape(this.version)).append("\"");
        sb.append("}");
        return sb;
    }
}
