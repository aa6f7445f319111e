/*
 * Closes UseHelpActivity's wait dialog each time the WebView reports that a page has finished
 * loading.
 */
package com.jalvero.phonetoken;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UseHelpWebViewClient extends WebViewClient {
  final UseHelpActivity activity;

  UseHelpWebViewClient(UseHelpActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    activity.dismissWaitDialog();
  }
}
