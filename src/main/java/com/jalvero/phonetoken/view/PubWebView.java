/*
 * A WebView with JavaScript turned on. Page events from its own WebViewClient and WebChromeClient
 * all go to one optional OnLoadListener. When no listener is set, the events are dropped and links
 * load inside the view.
 */
package com.jalvero.phonetoken.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 公用 WebView：WebViewClient/WebChromeClient 的事件报给 OnLoadListener
 */
public class PubWebView extends WebView {
	private OnLoadListener listener;

	public PubWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself. The listener returns true
				// to take over the navigation.
				return listener != null && listener.showH5ViewChanged(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (listener != null) {
					listener.onH5PageStarted(view, url, favicon);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (listener != null) {
					listener.onH5PageFinished(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (listener != null) {
					listener.onH5ReceivedError(view, errorCode, description, failingUrl);
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (listener != null) {
					listener.onH5ReceivedTitle(view, title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (listener != null) {
					listener.onH5ProgressChanged(view, newProgress);
				}
			}
		});
	}

	public void setCache(boolean cache) {
		// LOAD_DEFAULT uses the cache as HTTP headers allow. LOAD_NO_CACHE always fetches from the
		// network.
		getSettings().setCacheMode(cache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
	}

	public void setOnLoadH5Listener(OnLoadListener listener) {
		// Can be set or replaced at any time. Each client reads the field when the event happens.
		this.listener = listener;
	}

	/**
	 * Only the result of showH5ViewChanged is used. The clients above ignore the boolean results
	 * of the other methods.
	 */
	public interface OnLoadListener {
		boolean showH5ViewChanged(WebView webView, String url);

		boolean onH5PageStarted(WebView view, String url, Bitmap favicon);

		boolean onH5PageFinished(WebView view, String url);

		boolean onH5ReceivedError(WebView view, int errorCode, String description, String failingUrl);

		boolean onH5ReceivedTitle(WebView view, String title);

		boolean onH5ProgressChanged(WebView view, int newProgress);
	}
}
