/*
 * Checked exception recording the input position, a numeric error type and the offending value,
 * such as a token or an IOException.
 */
package com.tallano.location.toolkit.json2;

public class JsonParseException extends Exception
{

    private int errorType;
    private Object value;
    private int position;

    public JsonParseException(int position, int errorType, Object value) {
        this.position = position;
        this.errorType = errorType;
        this.value = value;
    }

}
