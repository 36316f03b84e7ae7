/*
 * Copies the fields of the update descriptor from a parsed JsonObject. A version given as a
 * numeric string is also accepted, and any other text throws NumberFormatException.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.json.JsonObject;

/**
 * The update descriptor (build.json): {"version":int, "minSupportVersion":int,
 * "checksumType":"md5", "checksumValue":hex, "packageUrl":url}. Missing numbers read as 0.
 */
public class DyInfo {
    public int version;
    public int minSupportVersion;
    public String checksumType;
    public String checksumValue;
    public String packageUrl;

    public DyInfo(JsonObject json) {
        version = json.getInt("version", 0);
        minSupportVersion = json.getInt("minSupportVersion", 0);
        // Absent keys leave these fields null.
        checksumType = json.getString("checksumType");
        checksumValue = json.getString("checksumValue");
        packageUrl = json.getString("packageUrl");
    }
}
