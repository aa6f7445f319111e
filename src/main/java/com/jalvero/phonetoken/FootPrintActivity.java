/*
 * Shows the user's footprint page in a WebView, loading a server URL whose uid query value is the
 * stored uid AES-encrypted and URL-encoded. onCreate sets up the views, shows a loading dialog and
 * schedules a delayed handler message before starting the load, and page events go to a separate
 * WebViewClient built with this activity. The cache mode depends on whether any network is
 * present, and the back key walks web history before closing the activity.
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

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FootPrintActivity extends FragmentActivity implements View.OnClickListener {

	private WebView webView;

	private ImageView backButton;

	ProgressDialog waitDialog = null;

	Handler handler = new FootPrintHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.footprint);
		initViews();
		// The dialog appears before loading starts; message 1 goes to the handler after 10
		// seconds, and onDestroy removes it together with the dialog.
		showWaitDialog("正在加载中...");
		handler.sendEmptyMessageDelayed(1, 10000);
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
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setBuiltInZoomControls(true);
		// A network type of none means offline: cached pages are then used even when stale,
		// otherwise normal cache rules apply.
		if (!NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		else {
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		String uid = null;
		try {
			uid = AesUtil.encrypt("YOUR_AES_KEY_16B", (String) SharedPrefsUtil.get(this, "uid", ""));
			// URL encoding keeps the ciphertext intact as a single query value; an encoding
			// failure is printed and nothing is loaded.
			webView.loadUrl("http://api.example/my/footprint?uid=" + URLEncoder.encode(uid, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if (webView != null) {
			webView.setWebViewClient(new FootPrintWebViewClient(this));
		}
	}

	/**
	 * 封装各组件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.backButton);
		webView = (WebView) findViewById(R.id.webView1);
		backButton.setOnClickListener(this);
	}

	/**
	 * 展示等待dialog
	 */
	public ProgressDialog showWaitDialog(String title) {
		// Created once, then only its message is updated and it is shown again; dismissWaitDialog
		// clears the field so the next call builds a new one.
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
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * 返回键：网页可后退时后退，否则关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with web history steps back one page and consumes the key; back without history
		// finishes; any other key returns false.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回webView的上一页面
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}

}
