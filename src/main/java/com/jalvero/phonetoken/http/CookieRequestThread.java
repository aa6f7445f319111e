package com.jalvero.phonetoken.http;

import com.jalvero.phonetoken.util.Util;

/**
 * Cookie Encapsulate RequestThread Class
 * Without params a GET request with a time parameter is sent,
 * otherwise the params are sent by POST
 */
class CookieRequestThread extends Thread{

    private final RequestParams params;
    private final String url;
    private final RequestListener listener;

    CookieRequestThread(RequestParams params, String url, RequestListener listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (params!=null) {
            if (params.toString().equals("")) {
                AsyncHttpCookie.httphandler.get(url + "?time=" + Util.getCurrentData(), new CookieGetCallback(this, listener));
            } else {
                AsyncHttpCookie.httphandler.post(url, params.toString(), new CookiePostCallback(this, listener));
            }
        }
    }
}
