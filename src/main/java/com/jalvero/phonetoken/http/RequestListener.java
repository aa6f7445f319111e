/*
 * A callback base with no-op methods: callers override onComplete to get the response text and
 * onException to get failures.
 */
package com.jalvero.phonetoken.http;

/**
 * 请求回调，调用方覆写需要的方法
 */
public class RequestListener {
	public void onComplete(String response) {
	}

	public void onException(Exception e) {
	}
}
