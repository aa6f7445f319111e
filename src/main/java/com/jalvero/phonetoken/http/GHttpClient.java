/*
 * Performs blocking HTTP calls with HttpURLConnection and returns the whole body as a UTF-8
 * string. httpGet appends the params text after "?", httpPost sends it as a form body, and both go
 * through request, which opens a new connection for each call.
 */
package com.jalvero.phonetoken.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的 HTTP 客户端（GET 参数拼在地址后，POST 参数为表单）
 */
public class GHttpClient {

	public String httpGet(String url, String params) throws IOException {
		// An empty params string leaves the URL as it is, so (url, "") requests url itself; null
		// params throw NullPointerException.
		return request(params.length() > 0 ? url + "?" + params : url, null);
	}

	public String httpPost(String url, String params) throws IOException {
		return request(url, params);
	}

	/**
	 * No connection is kept between calls, so there is nothing to release.
	 */
	public void shutdownConnection() {
	}

	private String request(String url, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A null body means a GET, which is HttpURLConnection's default method.
		if (body != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// A status of 400 or above makes getInputStream throw IOException, which reaches the
		// caller.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			data.write(buffer, 0, n);
		}
		in.close();
		// The bytes are collected first and decoded once, so a multibyte character split across
		// two reads still decodes correctly.
		return data.toString("UTF-8");
	}
}
