/*
 * Closes the complaint page's progress display once the WebView finishes a page, alongside
 * ComplainChromeClient's check for 100 percent.
 */
package com.jalvero.phonetoken;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ComplainWebViewClient extends WebViewClient {
	final ComplainWebViewActivity activity;

	ComplainWebViewClient(ComplainWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissProgress();
	}
}
