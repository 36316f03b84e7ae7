package com.tallano.location.toolkit.json;

import com.tallano.location.toolkit.json2.JsonParseException;
import com.tallano.location.toolkit.json2.JsonParser;

/**
 * Reads JSON text into JsonObject/JsonArray trees and escapes text for the model's writers.
 */
public class JsonUtils {

    /**
     * Parses one JSON value: a JsonObject, JsonArray, String, Long, Double, Boolean or null.
     * Malformed or empty text raises JsonParseException.
     */
    public static Object parse(String text) throws JsonParseException {
        return new JsonParser().parseString(text);
    }

    /**
     * Escapes text for use between JSON quotes; null gives "".
     */
    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
