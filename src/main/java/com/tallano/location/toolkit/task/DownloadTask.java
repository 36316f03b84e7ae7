/*
 * Runs one download per instance: doInBackground returns an integer status, and onPostExecute maps
 * exactly 200 to onSuccess and anything else to onFailure with the path.
 */
package com.tallano.location.toolkit.task;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into the file at path off the main thread, then tells the listener once on the
 * main thread. The connection opens through HttpPostTask.resolveUrl, like every other request.
 */
public final class DownloadTask extends AsyncTask<Void, Void, Integer> {

    public interface Listener {
        /** status is the HTTP status, or -1 when no file could be fetched or written. */
        void onFailure(String path, int status);

        void onSuccess();
    }

    private final String url;
    private final String path;
    private final Listener listener;

    public DownloadTask(String url, String path, Listener listener) {
        this.url = url;
        this.path = path;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HttpPostTask.resolveUrl(url)).openConnection();
            // Connecting may take 10 s, and each read may then wait up to 30 s, with no cap on the
            // whole transfer.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            // Other statuses, including other 2xx such as 204, return before the file is opened,
            // so path is left untouched.
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            InputStream in = connection.getInputStream();
            // Opening the stream creates the file or discards its earlier contents.
            OutputStream out = new FileOutputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Malformed URLs, timeouts and read or write errors all become -1, so the listener
            // cannot tell them apart.
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        if (status == HttpURLConnection.HTTP_OK) {
            listener.onSuccess();
        } else {
            listener.onFailure(path, status);
        }
    }

    public void startTask() {
        // The pool lets downloads run alongside other AsyncTasks instead of waiting on the default
        // serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
