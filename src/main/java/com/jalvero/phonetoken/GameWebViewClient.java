/*
 * Closes the game page's wait dialog when the WebView finishes a page, together with
 * GameChromeClient's check for 100 percent.
 */
package com.jalvero.phonetoken;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class GameWebViewClient extends WebViewClient {
	final GameWebViewActivity activity;

	GameWebViewClient(GameWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.dismissWaitDialog();
	}
}
