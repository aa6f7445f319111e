/*
 * Closes the footprint page's wait dialog as soon as the WebView reports that a page has finished
 * loading.
 */
package com.jalvero.phonetoken;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class FootPrintWebViewClient extends WebViewClient {
	final FootPrintActivity activity;

	FootPrintWebViewClient(FootPrintActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissWaitDialog();
	}
}
