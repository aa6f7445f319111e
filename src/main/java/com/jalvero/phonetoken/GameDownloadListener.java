/*
 * Hands each download a page starts to the app that handles an ACTION_VIEW intent for that URL;
 * user agent, MIME type and length are not used.
 */
package com.jalvero.phonetoken;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

// 网页中的下载链接交给系统处理
class GameDownloadListener implements DownloadListener {
	final GameWebViewActivity activity;

	GameDownloadListener(GameWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// If no installed app can view the URL, startActivity throws ActivityNotFoundException.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
