/*
 * Stops each page load that starts in the background WebView and opens ComplainWebViewActivity
 * instead, passing the URL's type query parameter as the webtype extra.
 */
package com.jalvero.phonetoken;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 后台 WebView 的客户端：打开所选类型的投诉页面
class ComplainWebClient extends WebViewClient {
	final ComplainActivity activity;

	ComplainWebClient(ComplainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Stopping first keeps the background view from loading the page it hands on.
		view.stopLoading();
		Intent intent = new Intent(activity, ComplainWebViewActivity.class);
		// A URL without a type parameter passes null, and a non-hierarchical URI makes
		// getQueryParameter throw UnsupportedOperationException.
		intent.putExtra("webtype", Uri.parse(url).getQueryParameter("type"));
		activity.startActivity(intent);
	}
}
