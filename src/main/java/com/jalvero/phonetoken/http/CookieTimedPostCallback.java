/*
 * Forwards the handler's answer to a CookieTimedRequestThread POST to the RequestListener. A
 * status passed to serverResponseError and an empty body both become an IllegalArgumentException
 * through onException; a body decoded with the default charset goes to onComplete.
 */
package com.jalvero.phonetoken.http;

class CookieTimedPostCallback implements HttpHandlerCallback {

    final CookieTimedRequestThread requestThread;
    private final RequestListener listener;

    CookieTimedPostCallback(CookieTimedRequestThread requestThread, RequestListener listener) {
        this.requestThread = requestThread;
        this.listener = listener;
    }

    @Override
    public void onProgressUpdate(int progressPercentage) {
    }

    @Override
    public void serverResponseError(int statuscode) {
        // For example, status 500 yields the message "response httpcode is500".
        listener.onException(new IllegalArgumentException("response httpcode is"+statuscode));
    }

    @Override
    public void serverResponse(byte[] data) {
        String response = new String(data);
        if(response == null || response.equals("")){
            listener.onException(new IllegalArgumentException("response data is null"));
        }else{
            listener.onComplete(response);
        }
    }

}
