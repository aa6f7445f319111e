/*
 * Runs one cookie request off the caller's thread through AsyncHttpCookie's shared handler. When
 * params render as an empty string it sends a GET with a time query; otherwise it sends a POST
 * with the params as body. Null params make run do nothing, so the listener is never called.
 */
package com.jalvero.phonetoken.http;

import com.jalvero.phonetoken.util.Util;

/**
 * Cookie封装 RequestThread类
 * 无参数时以GET请求并附加时间戳, 否则以POST请求发送参数
 */
class CookieTimedRequestThread extends Thread{

    private final RequestParams params;
    private final String url;
    private final RequestListener listener;

    CookieTimedRequestThread(RequestParams params, String url, RequestListener listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (params!=null) {
            if (params.toString().equals("")) {
                AsyncHttpCookie.httphandler.get(url + "?time=" + Util.getCurrentData(), new CookieTimedGetCallback(this, listener));
            } else {
                // The POST body is the params text as given, with no time value added.
                AsyncHttpCookie.httphandler.post(url, params.toString(), new CookieTimedPostCallback(this, listener));
            }
        }
    }
}
