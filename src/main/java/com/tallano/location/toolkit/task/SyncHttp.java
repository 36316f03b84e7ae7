/*
 * Sends one blocking HTTP request and returns its status and body as an HttpResponse. request
 * opens the connection and writes params as the body only for POST, gzip-compressed by writeGzip
 * when asked. It then reads the status and the whole reply into a string. Errors are logged and
 * swallowed, so callers get a response object instead of an exception and must inspect its code.
 */
package com.tallano.location.toolkit.task;

import android.util.Log;

import com.tallano.location.toolkit.utils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

/**
 * <p>HTTP网络访问</p>
 */
public class SyncHttp {

    /**
     * timeout is in milliseconds and bounds both connecting and each read; params becomes the body
     * only when httpMethod is POST, otherwise it is just logged.
     */
    public static HttpResponse request(String requestUrl, String httpMethod, int timeout, String params, boolean isGzip) {
        HttpURLConnection httpURLConnection = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream bout = null;
        HttpResponse response = new HttpResponse();
        // kept when the request fails before a status code is received
        response.code = 1009;
        try {
            Logger.logError("HTTP", "[请求]request:" + params);
            URL url = new URL(requestUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpMethod.equals("POST")) {
                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
            }
            httpURLConnection.setReadTimeout(timeout);
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod(httpMethod);
            Logger.logError("HTTP", "isGzip:" + isGzip);
            // This header only announces compression; the body itself is gzip-compressed further
            // down, and only for POST.
            if (isGzip) {
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
            }
            httpURLConnection.setRequestProperty("Content-Type", "application/json");

            if (httpMethod.equals("POST")) {
                outputStream = httpURLConnection.getOutputStream();
                // The body is encoded with the platform default charset, and bout.toString() below
                // decodes the reply with that same default.
                byte[] buffer = params.getBytes(Charset.defaultCharset());
                if (isGzip) {
                    writeGzip(buffer, outputStream);
                } else {
                    outputStream.write(buffer);
                    outputStream.flush();
                }
            }
            // getResponseCode sends the request and blocks until the status line arrives or the
            // timeout expires.
            int statusCode = httpURLConnection.getResponseCode();
            String statusMessage = httpURLConnection.getResponseMessage();
            response.code = statusCode;
            response.message = statusMessage;
            Logger.logError("HTTP", "[请求]statusCode:" + statusCode + " statusMessage:" + statusMessage);
            // For error statuses getInputStream throws, so control reaches the catch with code and
            // message already set and jsonData still null.
            inputStream = httpURLConnection.getInputStream();
            if (inputStream != null) {
                bout = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    bout.write(buffer, 0, length);
                }
                bout.flush();
                response.jsonData = bout.toString();
                Logger.logError("HTTP", "[请求]result:" + response.jsonData);
            }
        } catch (Throwable e) {
            // Every failure, including a null httpMethod, or a null params on POST, is only
            // logged; callers tell success apart by code and a non-null jsonData.
            Logger.logError("HTTP", Log.getStackTraceString(e));
        } finally {
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bout != null) {
                    bout.close();
                }
            } catch (IOException e) {
                Logger.logError("HTTP", e.toString());
            }
        }
        return response;
    }

    /**
     * Closing the GZIPOutputStream writes the gzip trailer and also closes out, which request
     * closes again in its finally block. Errors here are dropped silently, so request still goes
     * on to read a status for whatever body was sent.
     */
    private static void writeGzip(byte[] buffer, OutputStream out) {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(buffer);
            GZIPOutputStream zipout = new GZIPOutputStream(out);
            byte[] data = new byte[1024];
            int num;
            while ((num = bin.read(data)) != -1) {
                zipout.write(data, 0, num);
            }
            zipout.flush();
            zipout.close();
            bin.close();
        } catch (Throwable e) {
        }
    }

}
