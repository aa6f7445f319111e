/*
 * Shows one complaint ticket page chosen by the "webtype" intent extra, 1 to 4. buildPageUrl
 * parses the type and builds the ticket URL from the encrypted uid, token and type; initViews sets
 * the title from that type; setupWebView loads the URL with ComplainWebViewClient and
 * ComplainChromeClient. A progress dialog shows first, and only when offline does ComplainHandler
 * get message 1 after 5 s. onDestroy clears pending messages before dismissing the dialog.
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
import android.widget.TextView;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ComplainWebViewActivity extends FragmentActivity implements View.OnClickListener {
	ProgressDialog dialog = null;
	/**
	 * The handler is built with this activity and receives the offline timeout message.
	 */
	Handler handler = new ComplainHandler(this);

	private WebView webView;
	private ImageView backButton;
	private TextView titleView;
	private String pageUrl;
	/**
	 * Stays 0 until buildPageUrl parses the extra; any value outside 1 to 4 leaves the title
	 * unset, pageUrl null and onResume tracking nothing.
	 */
	private int complainType;
	private String defaultUrl="http://m.shitu.chinaso.com/mx/index.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_webview);
		
		//判断网络，如果无网络设置超时时间
		showProgress("正在加载...");
		// Offline only: message 1 is sent after 5000 ms.
		if(NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")){
		handler.sendEmptyMessageDelayed(1, 5000);
		}
		// Must run before initViews, which reads complainType, and before setupWebView, which
		// loads pageUrl.
		buildPageUrl();
		initViews();
		setupWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		dismissProgress();
	}

	
	private void setupWebView() {
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		
		webView.setWebViewClient(new ComplainWebViewClient(ComplainWebViewActivity.this));
		try {
			// Exceptions from loadUrl are printed and the activity carries on.
			webView.loadUrl(pageUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebChromeClient(new ComplainChromeClient(
				ComplainWebViewActivity.this));
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.llt_complain_back);
		titleView = (TextView) findViewById(R.id.complainMenu);
		backButton.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.complain_webview);
		// The title comes from complainType, so this depends on buildPageUrl having already run.
		switch (complainType) {
		case 1:
			titleView.setText("被盗物品找回");
			break;
		case 2:
			titleView.setText("充值问题");
			break;
		case 3:
			titleView.setText("游戏问题");
			break;
		case 4:
			titleView.setText("其他问题");
			break;
		default:
			break;
		}
	}
	
	/**
	 * 拼接 url
	 * uid 和 token 加密后作为参数
	 */
	private void buildPageUrl(){
		String encodedToken = "";
		String encodedUid = "";
		try {
			// Requires the extra to be a decimal string such as "2"; parseInt throws
			// NumberFormatException otherwise, and only UnsupportedEncodingException is caught
			// here.
			complainType = Integer.parseInt(getIntent().getStringExtra("webtype"));
			
			String currentuid = (String) SharedPrefsUtil.get( getBaseContext(), "uid", "" );
			String currentToken = (String) SharedPrefsUtil.get( getBaseContext(), "token", "" );
			// Both values are encrypted with the same key and then URL-encoded for the query
			// string.
			encodedUid = URLEncoder.encode( AesUtil.encrypt( "PLACEHOLDER_KEY_", currentuid ), "UTF-8" );	
			encodedToken = URLEncoder.encode( AesUtil.encrypt( "PLACEHOLDER_KEY_", currentToken ), "UTF-8" );		
			
			// The cases differ only in the type suffix; type 2 gives the ticket URL with uid and
			// token followed by "&type=2".
			switch(complainType)
			{
			case 1:
				pageUrl = "http://token.example/my/ticket" + "?" + "uid" + "=" + encodedUid
						+ "&" + "token" + "=" + encodedToken + "&type=1";
				Log.i("devlog", "点击的地址"+complainType);
				break;
			case 2:
				pageUrl = "http://token.example/my/ticket" + "?" + "uid" + "=" + encodedUid
						+ "&" + "token" + "=" + encodedToken + "&type=2";
				Log.i("devlog", "点击的地址"+complainType);
				break;
			case 3:
				pageUrl = "http://token.example/my/ticket" + "?" + "uid" + "=" + encodedUid
						+ "&" + "token" + "=" + encodedToken + "&type=3";
				Log.i("devlog", "点击的地址"+complainType);
				break;
			case 4:
				pageUrl = "http://token.example/my/ticket" + "?" + "uid" + "=" + encodedUid
						+ "&" + "token" + "=" + encodedToken + "&type=4";
				Log.i("devlog", "点击的地址"+complainType);
				break;
			default:
				break;
			}	
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Reuses an existing dialog and only changes its message; dismissProgress nulls it after a
	 * successful dismiss.
	 */
	public ProgressDialog showProgress(String msg) {
		if (dialog == null) {
			dialog = ProgressDialogUtil.createProgressDialog(this, msg);
		}
		if (dialog != null) {
			dialog.setMessage(msg);
			dialog.show();
			Log.i("_waitDialog", "网页走过了");
		}
		return dialog;
	}

	public void dismissProgress() {
		if (dialog != null) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with history goes back and consumes the key; back without history finishes; other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llt_complain_back:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() 
	{
		super.onResume();
				
		// onResume runs on every return to the foreground, so the page event is recorded each time
		// and not only on creation.
		switch(complainType)
		{
		case 1:
			//被盗物品找回
			BuryingPointTracker.getInstance(getBaseContext()).trackStolenItemsPage();
			break;
		case 2:
			BuryingPointTracker.getInstance(getBaseContext()).trackRechargeIssuePage();
			break;
		case 3:
			BuryingPointTracker.getInstance(getBaseContext()).trackGameIssuePage();
			break;
		case 4:
			BuryingPointTracker.getInstance(getBaseContext()).trackOtherIssuePage();
			break;	
		}
		
	}

}
