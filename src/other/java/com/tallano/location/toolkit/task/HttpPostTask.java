/*
 * Sends one HTTP request with a JSON body, optionally gzip-compressed, on a background thread and
 * passes the status code, message and body text to a callback. startTask runs doInBackground on
 * the shared executor; doInBackground stores responseCode and responseMessage in fields and
 * returns the body, or null on any failure. onPostExecute then queues the callback on the same
 * executor, so the callback runs off the main thread. With one core thread and an unbounded queue,
 * the pool never grows beyond one thread, so requests and callbacks run one at a time in
 * submission order.
 */
package com.tallano.location.toolkit.task;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.utils.CrashHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public final class HttpPostTask extends AsyncTask<Void, Void, String> {
    private String body;
    private String userAgent;
    private String url = "";
    private ResultCallback callback = null;
    /**
     * Shared by all tasks and their callbacks. Its queue keeps every pending job in turn, so each
     * request and its callback run.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1,
            5, 10000, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.DiscardPolicy());

    private boolean gzipEnabled = true;
    /**
     * Values at or below 0 or at or above 30000 ms are replaced with 10000 before use.
     */
    private int timeout;
    /**
     * Compared with "POST" by exact case; only POST sends the body.
     */
    private String method;

    /**
     * Reported when no response code was read, for example when the URL is invalid or the
     * connection fails, and when the response body breaks off.
     */
    private int responseCode = 1009;
    /**
     * Holds the server's reason phrase, or the exception message when the request fails.
     */
    private String responseMessage = "";

    public HttpPostTask(int timeout, String userAgent, String method, String url, String body, boolean gzipEnabled,
                        ResultCallback callback) {
        this.url = url;
        this.userAgent = userAgent;
        this.callback = callback;
        // A null body becomes empty, so getBytes never sees null.
        this.body = (body == null ? "" : body);
        this.gzipEnabled = gzipEnabled;
        this.timeout = timeout;
        this.method = method;
    }

    @Override
    protected String doInBackground(Void... params) {
        Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.handler);
        HttpURLConnection connection = null;
        OutputStream os = null;
        try {
            URL url = new URL(
                    this.url);
            connection = (HttpURLConnection) url.openConnection();
            if (method.equals("POST")) {
                connection.setDoInput(true);
                connection.setDoOutput(true);
            }
            // e.g. 45000 becomes 10000, while 5000 stays 5000.
            if (timeout <= 0 || timeout >= 30000) {
                //默认10s
                timeout = 10000;
            }
            // 读取超时
            connection.setReadTimeout(timeout);
            // 连接超时
            connection.setConnectTimeout(timeout);
            // 不使用缓存
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            if (!TextUtils.isEmpty(userAgent)) {
                connection.setRequestProperty("User-Agent", userAgent);
            }

            if (gzipEnabled) {
                // Only declares the encoding; the body itself is compressed below under the same
                // flag.
                connection.setRequestProperty("Content-Encoding", "gzip");
            }

            connection.setRequestProperty("Content-Type", "application/json");

            if (method.equals("POST")) {
                os = connection.getOutputStream();
                // Encodes with the platform default charset, and readStream decodes with it as
                // well.
                byte[] postBody = body.getBytes(Charset.defaultCharset());
                if (gzipEnabled) {
                    writeGzip(postBody, os);
                } else {
                    os.write(postBody);
                    os.flush();
                }

            }

            // For a status of 400 or more getInputStream throws, so the callback gets the real
            // code, e.g. 404, with the exception message and a null body.
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            // 取得输入流，并使用Reader读取
            return readStream(connection.getInputStream());
        } catch (Throwable e) {
            responseMessage = e.getMessage();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);

        try {

            // Hands the stored fields and the body to the callback on the executor thread instead
            // of the main thread.
            executor.execute(new Runnable() {
                @Override
                public void run() {

                    if (callback != null) {
                        callback.onResult(responseCode, responseMessage, result);
                    }

                }
            });
        } catch (Throwable t) {

        }
    }

    /**
     * Closing the gzip stream writes the gzip trailer and also closes os. Errors reach
     * doInBackground, which reports the request as failed.
     */
    private static void writeGzip(byte[] postBody, OutputStream os)
            throws IOException {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(
                    postBody);
            GZIPOutputStream outputStream = new GZIPOutputStream(os);


            // Copies in 1024-byte chunks; e.g. a 2500-byte body is written as 1024, 1024 and 452
            // bytes.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Throwable t) {
            throw t;
        }

    }

    /**
     * Reads the whole stream into one string, dropping line breaks, and closes it.
     *
     * @throws IOException when the body breaks off; the request then counts as failed (1009).
     */
    private String readStream(InputStream inputStream) throws IOException {
        String result = null;
        if (inputStream != null) {
            BufferedReader inReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            try {
                String line = "";
                StringBuilder resultBuffer = new StringBuilder();
                while ((line = inReader.readLine()) != null) {
                    // readLine strips line endings, so "a\nb" comes back as "ab".
                    resultBuffer.append(line);
                }
                result = resultBuffer.toString();

            } catch (IOException e) {
                // Replaces the code already read, so a response whose body breaks off reports
                // 1009.
                responseCode = 1009;
                throw e;
            } finally {
                inReader.close();
            }
        }
        return result;
    }

    /**
     * 200 to 299 count as success; e.g. 204 passes, while 301 and 1009 fail.
     */
    public static boolean isSuccessCode(int code) {
        return code >= 200 && code < 300;
    }

    public void startTask() {
        // Before Honeycomb, executeOnExecutor is not available, so the task runs through execute
        // and AsyncTask's default pool instead of the shared executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            executeOnExecutor(executor);
        } else {
            execute();
        }
    }
}
