// Stand-in for NoHttp (com.yolanda.nohttp, served by no registry): JSON requests over java.net,
// run by request queues with their own worker threads. Only the members the app calls.
package com.yolanda.nohttp;

import android.content.Context;

import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class NoHttp {
    static int connectTimeout = 10000;
    static int readTimeout = 10000;

    public static void initialize(Context context) {
    }

    public static void setDefaultConnectTimeout(int millis) {
        connectTimeout = millis;
    }

    public static void setDefaultReadTimeout(int millis) {
        readTimeout = millis;
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        Request<JSONObject> request = new Request<>(url, method);
        request.setConnectTimeout(connectTimeout);
        request.setReadTimeout(readTimeout);
        return request;
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }
}
