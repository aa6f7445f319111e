/*
 * Works like RunnerRequestThread but stamps each request with Util.getCurrentData(). A GET gets it
 * as a time query on the url, and a POST gets it as a time entry in the params. Null params mean
 * no request and no listener call.
 */
package com.jalvero.phonetoken.http;

import com.jalvero.phonetoken.util.Util;

class RunnerTimedRequestThread extends Thread{

    private final RequestParams params;
    private final String url;
    private final RequestListener listener;

    RunnerTimedRequestThread(RequestParams params, String url, RequestListener listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (params != null) {
            if (params.toString().equals("")) {
                //没有参数时调用get请求
                AsyncHttpRunner.httphandler.get(url+ "?time=" + Util.getCurrentData()
                        , new RunnerTimedGetCallback(this, listener));
            } else {
                //有参数时调用post请求
                params.put("time", Util.getCurrentData());
                // toString runs after the put, so the body includes time; the entry also stays in
                // the caller's RequestParams object.
                AsyncHttpRunner.httphandler.post(url, params.toString(), new RunnerTimedPostCallback(this, listener));
            }
        }
    }
}
