/*
 * Turns handler results for a CookieRequestThread POST into RequestListener calls. A reported
 * error status becomes an IllegalArgumentException naming the code, and the body, decoded with the
 * platform default charset, goes to onComplete unless it is empty.
 */
package com.jalvero.phonetoken.http;

import com.jalvero.phonetoken.util.LogUtil;

class CookiePostCallback implements HttpHandlerCallback {

    final CookieRequestThread requestThread;
    private final RequestListener listener;

    CookiePostCallback(CookieRequestThread requestThread, RequestListener listener) {
        this.requestThread = requestThread;
        this.listener = listener;
    }

    @Override
    public void onProgressUpdate(int progressPercentage) {
    }

    @Override
    public void serverResponseError(int statuscode) {
        listener.onException(new IllegalArgumentException("response httpcode is"+statuscode));
    }

    @Override
    public void serverResponse(byte[] data) {
        String response = new String(data);
        // The whole body is logged at error level before the empty check, so empty bodies are
        // logged too.
        LogUtil.e("-----------------response data is:"+response);
        if(response == null || response.equals("")){
            listener.onException(new IllegalArgumentException("response data is null"));
        }else{
            listener.onComplete(response);
        }
    }

}
