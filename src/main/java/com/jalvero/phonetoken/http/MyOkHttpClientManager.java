/*
 * Fetches a URL with a blocking GET through a new GHttpClient and returns the body text, passing
 * on any IOException.
 */
package com.jalvero.phonetoken.http;

import java.io.IOException;

/**
 * 同步 GET，返回响应文本
 */
public class MyOkHttpClientManager {

	public static String getAsString(String url) throws IOException {
		return new GHttpClient().httpGet(url, "");
	}
}
