/*
 * Closes the complaint page's progress display when the WebView reports 100 percent loaded;
 * ComplainWebViewClient.onPageFinished also closes it, so both calls can happen for one load.
 */
package com.jalvero.phonetoken;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ComplainChromeClient extends WebChromeClient {
	final ComplainWebViewActivity activity;

	ComplainChromeClient(ComplainWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			activity.dismissProgress();
		}
	}
}
