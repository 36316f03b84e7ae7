package com.tallano.location.toolkit.json;

import java.util.ArrayList;

/**
 * A parsed JSON array; elements are of the same kinds as JsonObject's values.
 */
public class JsonArray extends ArrayList<Object> {

    public JsonArray() {
    }
}
