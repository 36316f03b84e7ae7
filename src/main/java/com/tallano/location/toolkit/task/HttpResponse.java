/*
 * Plain holder for the status code, status message and body of an HTTP reply.
 */
package com.tallano.location.toolkit.task;

public class HttpResponse {

    public int code;

    public String message;

    public String jsonData;

}
