/*
 * Shows the user's appeal list in a WebView. onCreate shows a progress dialog, sends message 1 to
 * ComplainFindTimeoutHandler after 10 s and then loads the list URL with the encrypted uid.
 * onDestroy clears pending handler messages and then dismisses the dialog, so the delayed message
 * can't fire after the screen is gone. The back key walks the web history before it finishes the
 * activity.
 */
package com.jalvero.phonetoken;

import android.annotation.SuppressLint;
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

public class ComplainFindActivity extends FragmentActivity implements View.OnClickListener 
{

	private WebView webView;
	private ImageView backButton;
	ProgressDialog dialog = null;
	/**
	 * The handler is built with this activity and receives the delayed message 1 from onCreate.
	 */
	Handler handler = new ComplainFindTimeoutHandler(this);
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_find);
		initViews();
		showProgress("正在加载...");
		
		// 10000 ms timeout message, sent before the page load starts.
		handler.sendEmptyMessageDelayed( 1, 10000 );
		setupWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message on this handler.
		handler.removeCallbacksAndMessages(null);
		dismissProgress();
	}
	
	private void setupWebView()
	{
		WebSettings webSettings = webView.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		//无网络时优先使用缓存
		String nowIsNetWork = NetworkUtil.getInstance(getApplicationContext()).getNetworkType();
		// A network type of "none" means offline; the cache is then preferred over the network,
		// otherwise the default mode applies.
		if (!nowIsNetWork.equals("none")) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		
		try 
		{
			String uid = (String) SharedPrefsUtil.get( ComplainFindActivity.this, "uid", "" );
			// Encrypted and then URL-encoded so it can go in the query string.
			uid = URLEncoder.encode(AesUtil.encrypt("PLACEHOLDER_KEY_", uid), "UTF-8");
			webView.loadUrl("http://token.example/appeal/list" + "?" + "uid" + "=" + uid);	
			
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if( webView != null )
			webView.setWebViewClient(new ComplainFindWebViewClient(ComplainFindActivity.this));
	}
	
	private void initViews()
	{
		webView = (WebView) findViewById(R.id.complain_find_webview);
		backButton = (ImageView) findViewById(R.id.llt_complainfind_back);
		
		backButton.setOnClickListener(this);
	}
	
	/**
	 * Same lazy create, show and dismiss pattern as the other screens; the dialog is nulled only
	 * after a successful dismiss.
	 */
	public ProgressDialog showProgress(String msg) 
	{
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

	public void dismissProgress() 
	{
		if (dialog != null) {
			try {
				dialog.dismiss();
				dialog = null;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Returns true without inflating any menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
        // Back with history goes back and consumes the key; back with no history finishes; every
        // path except going back returns false without calling super.
        if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack())
        {
            webView.goBack();
            return true; 
        }
        else if(keyCode==KeyEvent.KEYCODE_BACK)
        	finish();
		return false;
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		// The back image finishes the activity.
		case R.id.llt_complainfind_back:
			finish();
			break;
		default:
			break;
		}	
		

	}


}
