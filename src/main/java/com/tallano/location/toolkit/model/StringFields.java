package com.tallano.location.toolkit.model;

/**
 * All fields start as empty strings, never null.
 */
public class StringFields {
    public String name;
    public String value;
    public String key;
    public String description;

    public StringFields() {
        name = "";
        value = "";
        key = "";
        description = "";
    }
}
