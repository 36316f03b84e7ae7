package com.tallano.location.toolkit.utils;

import com.tallano.location.toolkit.model.JsonWritable;

import java.util.List;

/**
 * Writes lists as JSON array contents: items separated by commas. Callers write the brackets,
 * except toJson, which returns a whole array.
 */
public class JsonArrayWriter {

    public static StringBuilder appendTo(List<? extends JsonWritable> items, StringBuilder b) {
        if (items == null) {
            return b;
        }
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                b.append(',');
            }
            items.get(i).appendTo(b);
        }
        return b;
    }

    public static StringBuilder appendItems(List<? extends JsonWritable> items, StringBuilder b) {
        return appendTo(items, b);
    }

    public static StringBuilder appendIntegers(List<Integer> values, StringBuilder b) {
        return join(values, b);
    }

    /** Writes each value's plain string form, comma separated, without quotes. */
    public static StringBuilder join(List<?> values, StringBuilder b) {
        if (values == null) {
            return b;
        }
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                b.append(',');
            }
            b.append(values.get(i));
        }
        return b;
    }

    /** The whole list as a JSON array; "" for a null list. */
    public static String toJson(List<? extends JsonWritable> items) {
        if (items == null) {
            return "";
        }
        StringBuilder b = new StringBuilder("[");
        appendTo(items, b);
        return b.append(']').toString();
    }
}
