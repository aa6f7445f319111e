/*
 * Closes WebViewActivity's wait dialog each time the WebView reports that a page has finished
 * loading.
 */
package com.jalvero.phonetoken;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebViewPageClient extends WebViewClient {
	final WebViewActivity activity;
	WebViewPageClient(WebViewActivity activity){
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissWaitDialog();
	}

}
