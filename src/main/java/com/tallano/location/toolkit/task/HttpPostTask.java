package com.tallano.location.toolkit.task;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.tallano.location.toolkit.utils.CrashHandler;
import com.tallano.location.toolkit.utils.Logger;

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

/**
 * Sends a JSON body by POST (or makes a GET) off the main thread and reports the outcome once
 * through HttpCallback on the main thread. Each instance can run only once, as with any AsyncTask.
 */
public final class HttpPostTask extends AsyncTask<Void, Void, String> {

	private String url = "";
	private String userAgent;
	private HttpCallback callback = null;
	/**
	 * Stays at this initial value when no response status was read, for example when the URL is
	 * malformed or the connection fails.
	 */
	private int responseCode = 1009;
	private String responseMessage = "";
	private String requestBody;
	private boolean useGzip = true;
	private int timeoutMs;
	private String method = "POST";
	/**
	 * The setting that points the service addresses named in the code at another server, for
	 * example "http://127.0.0.1:8888": a system property read where each connection is opened.
	 * Unset, the named addresses stand.
	 */
	public static final String SERVER_SETTING = "tallano.location.server";
	//thread pool
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5, 10000, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(),
			new ThreadPoolExecutor.DiscardPolicy());

	public HttpPostTask(int timeoutMs, String userAgent, String url, String requestBody, HttpCallback callback) {
		this.url = url;
		this.userAgent = userAgent;
		this.callback = callback;
		this.requestBody = requestBody == null ? "" : requestBody;
		this.timeoutMs = timeoutMs;
	}

	public HttpPostTask(int timeoutMs, String userAgent, String url, String requestBody,boolean useGzip, HttpCallback callback) {
		this.url = url;
		this.userAgent = userAgent;
		this.callback = callback;
		this.requestBody = requestBody == null ? "" : requestBody;
		this.useGzip = useGzip;
		this.timeoutMs = timeoutMs;
	}

	public HttpPostTask(int timeoutMs, String userAgent, String method, String url, String requestBody, boolean useGzip,
						HttpCallback callback) {
		this(timeoutMs, userAgent, url, requestBody, useGzip, callback);
		this.method = method;
	}

	/**
	 * Replaces the scheme, host and port of url with the server that SERVER_SETTING names, keeping
	 * the path and query; without the setting url is returned as it is.
	 */
	public static String resolveUrl(String url) {
		String server = System.getProperty(SERVER_SETTING);
		int start = url == null ? -1 : url.indexOf("://");
		if (TextUtils.isEmpty(server) || start < 0) {
			return url;
		}
		int end = url.indexOf('/', start + 3);
		return server + (end < 0 ? "" : url.substring(end));
	}

	@Override
	protected String doInBackground(Void... voids) {

		/*
		 * Install crash handler.
		 */
		Thread.currentThread().setUncaughtExceptionHandler(CrashHandler.defaultHandler);

		HttpURLConnection connection = null;
		OutputStream outputStream = null;
		ByteArrayInputStream inputStream = null;
		String result = null;
		try {
			Logger.logLong("HTTP","doInBackground:url: " + this.url);
			Logger.logLong("HTTP", "doInBackground: request:" + requestBody);

			Logger.logError("SIMPLIFY","doInBackground: request:" + this.url);
			Logger.logError("SIMPLIFY", "doInBackground: request:" + requestBody);

			boolean post = "POST".equals(method);
			connection = (HttpURLConnection) new URL(resolveUrl(this.url)).openConnection();
			connection.setDoInput(true);
			connection.setDoOutput(post);
			// Values outside 1..29999 ms, including 0 and negatives, fall back to 10000. Only the
			// connect timeout is set; reads are not bounded here.
			timeoutMs = timeoutMs > 0 && timeoutMs<30000 ? timeoutMs : 10000;
			connection.setConnectTimeout(timeoutMs);
			connection.setUseCaches(false);
			connection.setRequestMethod(method);
			if (!TextUtils.isEmpty(userAgent)) {
				connection.setRequestProperty("User-Agent", userAgent);
			}
			connection.setRequestProperty("Content-Type", "application/json");
			// Only a POST carries the body.
			if (post && useGzip) {
				inputStream = new ByteArrayInputStream(
						requestBody.getBytes(Charset.defaultCharset()));
				connection.setRequestProperty("Content-Encoding", "gzip");
				// gzipCopy closes the connection's output stream. That close writes the gzip
				// trailer, so it has to finish before getResponseCode sends the request.
				gzipCopy(inputStream, connection.getOutputStream(), 1024);
			} else if (post) {
				outputStream = connection.getOutputStream();
				// Encodes with the platform default charset. The Content-Type header does not name
				// a charset.
				outputStream.write(requestBody.getBytes(Charset.defaultCharset()));
				outputStream.flush();
			}
			responseCode = connection.getResponseCode();
			responseMessage = connection.getResponseMessage();
			Logger.logLong("HTTP", "doInBackground: statusCode:" + responseCode + " statusMessage:" + responseMessage);
			Logger.logError("SIMPLIFY", "doInBackground: statusCode:" + responseCode + " statusMessage:" + responseMessage);
			// HttpURLConnection throws here for 4xx/5xx statuses. The catch then sets a null
			// result, but responseCode keeps the status that was already read.
			result = readResponse(connection.getInputStream());
		} catch (Exception e) {
			// The callback receives the exception text in place of the HTTP status message, and it
			// may be null.
			responseMessage = e.getMessage();
			result = null;
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}

				if (inputStream != null) {
					inputStream.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
			} catch (IOException e) {

			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (callback != null) {
			// Runs on the main thread. A null result means failure: an error status, or 1009 when no
			// status was read or the body broke off.
			callback.onResult(responseCode, responseMessage, result);
		}
	}

	/**
	 * Compresses all of input into output, then closes both the gzip stream and the stream it
	 * wraps.
	 */
	private static void gzipCopy(InputStream input, OutputStream output, int bufferSize) throws IOException {
		GZIPOutputStream gzip = new GZIPOutputStream(output);
		byte[] buf = new byte[bufferSize];
		int len = -1;
		while ((len = input.read(buf, 0, bufferSize)) != -1) {
			gzip.write(buf, 0, len);
		}

		gzip.flush();
		gzip.close();
	}

	/**
	 * Lines are joined without separators, so any line breaks in the response body are lost.
	 */
	private String readResponse(InputStream inputStream) throws IOException {
		if (inputStream != null) {
			try {
				BufferedReader in = new BufferedReader(
						new InputStreamReader(inputStream));
				StringBuilder sb = new StringBuilder();
				String str;
				while ((str = in.readLine()) != null) {
					sb.append(str);
				}
				in.close();
				Logger.logLong("HTTP", "parseResponse: results\uff1a" + sb.toString());
				Logger.logError("SIMPLIFY", "parseResponse: results\uff1a" + sb.toString());
				return sb.toString();
			} catch (Exception e) {
				// A body that breaks off fails the request, whatever status came before it.
				responseCode = 1009;
				throw e;
			}
		}
		return null;
	}

	/**
	 * True only for 2xx statuses, for example 200 or 204; 304 gives false.
	 */
	public static boolean isSuccessCode(int code) {
		if (code >= 200 && code < 300) {
			return true;
		}
		return false;
	}

	public void startRequest() {
		// Runs through the shared pool on API 11+, whose queue keeps every pending request in turn.
		// Older releases use AsyncTask's default executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(executor);
		} else {
			execute();
		}
	}

}
