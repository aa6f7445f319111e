/*
 * Opens the URL passed in the intent's url extra in a WebView with JavaScript, file access and
 * zoom enabled, showing a loading dialog from the start. A delayed handler message is scheduled
 * only when offline, and downloads, navigation and browser-chrome events each go to their own
 * object built with this activity. The back image finishes the activity, and the back key walks
 * web history before closing it.
 */
package com.jalvero.phonetoken;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;

public class GameWebViewActivity extends FragmentActivity implements View.OnClickListener {

	private WebView webView;

	private ImageView backButton;

	private String url;

	LinearLayout toolbarLayout;

	ProgressDialog waitDialog = null;

	Handler handler = new GameWebHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_web_view);
		// The dialog is shown at once, but the delayed message 1 is scheduled only when offline,
		// after 5 seconds.
		showWaitDialog("正在加载...");
		if (NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
			handler.sendEmptyMessageDelayed(1, 5000);
		}
		// Must run before initWebView, which loads the url field; if the intent carries no url
		// extra the field is null.
		readUrlExtra();
		initWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		dismissWaitDialog();
	}

	/**
	 * 初始化webView
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.gameWebView);
		backButton = (ImageView) findViewById(R.id.game_back);
		toolbarLayout = (LinearLayout) findViewById(R.id.game_toolbar);
		backButton.setOnClickListener(this);
		toolbarLayout.setOnClickListener(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		try {
			// Wrapped so an exception thrown while starting the load is printed instead of ending
			// onCreate.
			webView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The listeners are attached after loadUrl is called, each built with this activity.
		webView.setDownloadListener(new GameDownloadListener(this));
		webView.setWebViewClient(new GameWebViewClient(this));
		webView.setWebChromeClient(new GameChromeClient(this));
	}

	/**
	 * 获取url
	 */
	private void readUrlExtra() {
		url = getIntent().getStringExtra("url");
	}

	/**
	 * 展示等待dialog
	 */
	public ProgressDialog showWaitDialog(String title) {
		// Created once, then only its message is updated and it is shown again; the field is
		// cleared on dismiss so the next call rebuilds it.
		if (waitDialog == null) {
			waitDialog = ProgressDialogUtil.createProgressDialog(this, title);
		}
		if (waitDialog != null) {
			waitDialog.setMessage(title);
			waitDialog.show();
			Log.i("_waitDialog", "网页走过了");
		}
		return waitDialog;
	}

	/**
	 * 取消等待dialog
	 */
	public void dismissWaitDialog() {
		if (waitDialog != null) {
			try {
				waitDialog.dismiss();
				waitDialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back image finishes the activity; a toolbar click also arrives here and does
		// nothing.
		if (v.getId() == R.id.game_back) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 捕获返回按键，回退上一网页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with web history steps back one page and consumes the key; back without history
		// finishes; other keys return false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}
}
