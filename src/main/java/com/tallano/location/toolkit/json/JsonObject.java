package com.tallano.location.toolkit.json;

import java.util.HashMap;

/**
 * A parsed JSON object: a map from key to String, Long, Double, Boolean, JsonObject, JsonArray or
 * null. A typed getter gives null (or the default) when the key is absent or null; a number getter
 * also reads a numeric string and throws NumberFormatException for any other text.
 */
public class JsonObject extends HashMap<String, Object> {

    public JsonObject() {
    }

    /** The value as text, numbers and booleans in their string form. */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    /** Null when the value is absent or not an object. */
    public JsonObject getObject(String key) {
        Object value = get(key);
        return value instanceof JsonObject ? (JsonObject) value : null;
    }

    /** Null when the value is absent or not an array. */
    public JsonArray getArray(String key) {
        Object value = get(key);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public int getInt(String key, int defaultValue) {
        Number value = getNumber(key);
        return value == null ? defaultValue : value.intValue();
    }

    public long getLong(String key) {
        Number value = getNumber(key);
        return value == null ? 0L : value.longValue();
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    public double getDouble(String key, double defaultValue) {
        Number value = getNumber(key);
        return value == null ? defaultValue : value.doubleValue();
    }

    private Number getNumber(String key) {
        Object value = get(key);
        if (value == null || value instanceof Number) {
            return (Number) value;
        }
        return Double.valueOf(String.valueOf(value));
    }
}
