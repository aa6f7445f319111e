/*
 * Runs one request on its own thread through AsyncHttpRunner's shared handler. It sends a GET to
 * the url unchanged or a POST, depending on whether params render empty. With null params nothing
 * is sent and the listener is never called.
 */
package com.jalvero.phonetoken.http;

class RunnerRequestThread extends Thread{

    private final RequestParams params;
    private final String url;
    private final RequestListener listener;

    RunnerRequestThread(RequestParams params, String url, RequestListener listener) {
        this.params = params;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (params != null) {
            if (params.toString().equals("")) {
                //没有参数时调用get请求
                AsyncHttpRunner.httphandler.get(url, new RunnerGetCallback(this, listener));
            } else {
                //有参数时调用post请求
                AsyncHttpRunner.httphandler.post(url, params.toString(), new RunnerPostCallback(this, listener));
            }
        }
    }
}
