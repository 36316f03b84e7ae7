/*
 * Callback contract receiving an HTTP status code, its status message and the response body.
 */
package com.tallano.location.toolkit.task;

public interface HttpCallback {
    void onResult(int responseCode, String responseMessage, String result);
}
