/*
 * Collects form parameters in insertion order and turns them into key=value pairs joined by &,
 * URL-encoding only the values, as UTF-8.
 */
package com.jalvero.phonetoken.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，toString 为表单形式 "k=v&k2=v2"（无参数时为空串）
 */
public class RequestParams {
	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		// Putting a key that already exists replaces its value but keeps its first position.
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Example: a="x y" then b="1" gives a=x+y&b=1; keys are written unencoded, and a
				// null value makes encode throw.
				body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}
}
