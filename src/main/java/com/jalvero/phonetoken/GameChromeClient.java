/*
 * Closes the game page's wait dialog when loading progress reaches 100;
 * GameWebViewClient.onPageFinished also closes it, so both calls can happen.
 */
package com.jalvero.phonetoken;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class GameChromeClient extends WebChromeClient {
	final GameWebViewActivity activity;

	GameChromeClient(GameWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		if (newProgress == 100) {
			activity.dismissWaitDialog();
		}
	}
}
