/*
 * Uses the same threading scheme as AsyncHttpCookie, but with its own static GHttpClient and
 * HttpHandler, so shutting down one class's client leaves the other's untouched. doRequest and
 * doTimedRequest go through RunnerRequestThread or RunnerTimedRequestThread and the handler. doGet
 * and doPost use the client on an anonymous thread, call the listener there, and treat a null or
 * empty body as an error.
 */
package com.jalvero.phonetoken.http;

public class AsyncHttpRunner 
{
	static GHttpClient httpclient = new GHttpClient();
	static HttpHandler httphandler = new HttpHandler();


    public static void doRequest(String url, RequestParams params, RequestListener listener) {
        RunnerRequestThread thread = new RunnerRequestThread(params, url, listener);
        thread.start();

    }

	public static void doGet(final String url, final RequestParams params, final RequestListener listener)
	{
		Thread t = new Thread()
		{
			public void run() 
			{
				String response = null;
				try{
					response = httpclient.httpGet(url, params.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					listener.onException(e);
					return;
				}
				if(response == null || response.equals("")){
					listener.onException(new IllegalArgumentException("response data is null"));
				}else{
					listener.onComplete(response);
				}
			}
		};
		t.start();
	}

    public static void doTimedRequest(String url, RequestParams params, RequestListener listener) {
        RunnerTimedRequestThread thread = new RunnerTimedRequestThread(params, url, listener);
        thread.start();

    }

	public static void doPost(final String url, final RequestParams params, final RequestListener listener) 
	{			
		Thread t = new Thread() 
		{
			public void run() 
			{
				String response = null;
				try{
					response = httpclient.httpPost(url, params.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					listener.onException(e);
					return;
				}
				if(response == null || response.equals("")){
					listener.onException(new IllegalArgumentException("response data is null"));
				}else{
					listener.onComplete(response);
				}
			}
		};
		t.start();
	}

    /**
     * Shuts the current client down before replacing it, so requests started afterward use a new
     * GHttpClient.
     */
    public synchronized static void resumeConnection()
	{
		if(httpclient != null)
		{
			httpclient.shutdownConnection();
		}
		httpclient = new GHttpClient();
	}
    
    /**
     * Leaves the field on the shut-down client; only resumeConnection installs a new one.
     */
    public synchronized static void shutdownConnection()
	{
		if(httpclient != null)
		{
			httpclient.shutdownConnection();
		}
	}
}
