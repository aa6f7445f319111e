/*
 * Receives HttpHandler results on the main thread; HttpHandler calls serverResponse and
 * serverResponseError but never onProgressUpdate.
 */
package com.jalvero.phonetoken.http;

public interface HttpHandlerCallback {
	void onProgressUpdate(int progressPercentage);

	void serverResponseError(int statuscode);

	void serverResponse(byte[] data);
}
