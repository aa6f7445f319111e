/*
 * Runs one HTTP request synchronously on the calling thread and reports the outcome on the main
 * thread through an HttpHandlerCallback. get and post both use request, which sets 10-second
 * timeouts, sends a non-null body as a form POST and reads the body only for status 200. On
 * success the bytes go to serverResponse; any other outcome goes to serverResponseError with a
 * status code.
 */
package com.jalvero.phonetoken.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在调用线程上发出请求，结果交给主线程的回调
 */
public class HttpHandler {
	/**
	 * Bound to the main looper, so the callbacks run on the UI thread whichever thread called get
	 * or post.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void get(String url, HttpHandlerCallback callback) {
		request(url, null, callback);
	}

	public void post(String url, String body, HttpHandlerCallback callback) {
		request(url, body, callback);
	}

	/**
	 * Blocks until the body is read, so callers must not call it on the main thread, where Android
	 * rejects network access.
	 */
	private void request(String url, String body, final HttpHandlerCallback callback) {
		// Stays -1 when the connection or the write fails before a status is read, so
		// serverResponseError(-1) means there was no HTTP status.
		int code = -1;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					data.write(buffer, 0, n);
				}
				in.close();
				final byte[] bytes = data.toByteArray();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.serverResponse(bytes);
					}
				});
				// Returning here skips the error post, so each request posts exactly one callback.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A status other than 200, such as 404, is reported as it is; a read that fails after a
		// 200 is reported with code 200.
		final int statuscode = code;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callback.serverResponseError(statuscode);
			}
		});
	}
}
