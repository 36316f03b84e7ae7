/*
 * Writes client details as a JSON object with a required escaped "type" string and an optional
 * nested "android" object, which writes itself into the same builder.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonUtils;

public class ClientInfo implements JsonWritable {
    public AppIdentity android;
    public String type;

    public ClientInfo() {
        // Starts empty rather than null, so a new instance writes "type" as an empty string.
        this.type = "";
    }

    @Override
    public StringBuilder appendTo(StringBuilder sb) {

        sb.append("{\"type\":\"").append(JsonUtils.escape(this.type)).append("\"");
        if (null != this.android) {
            sb.append(",\"android\":");
            this.android.appendTo(sb);
        }
        sb.append("}");
        return sb;
    }
}
