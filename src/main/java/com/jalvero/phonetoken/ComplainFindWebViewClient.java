/*
 * Closes ComplainFindActivity's progress dialog whenever the WebView reports that a page has
 * finished loading; each later page load calls it again.
 */
package com.jalvero.phonetoken;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ComplainFindWebViewClient extends WebViewClient {
  final ComplainFindActivity activity;

  ComplainFindWebViewClient(ComplainFindActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    activity.dismissProgress();
  }
}
