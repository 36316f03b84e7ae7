/*
 * Groups four strings, each starting empty rather than null.
 */
package com.tallano.location.toolkit.model;

public class StringFields {
    public String deviceId;
    public String product;
    public String userAgent;
    public String accessKey;

    public StringFields() {
        deviceId = "";
        product = "";
        userAgent = "";
        accessKey = "";
    }
}
