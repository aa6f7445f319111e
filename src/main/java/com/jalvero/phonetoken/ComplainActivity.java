/*
 * Complaint menu: onCreate reads uid and token from prefs, encrypts and URL-encodes them, and
 * builds a ticket base URL that ends in "&type=". Each of four type rows, when tapped, records a
 * click event, loads that base URL plus its type number into a WebView, then records a page event.
 * The close image finishes the activity.
 */
package com.jalvero.phonetoken;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 投诉建议
 *
 */
public class ComplainActivity extends FragmentActivity implements View.OnClickListener 
{
	
	private String encodedUid;
	private  String encodedToken;
	private ImageView closeButton;
	private WebView webView;
	private LinearLayout typeLayout1,typeLayout2,typeLayout3,typeLayout4;
	private String baseUrl;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drop);
		// The WebView is created in code from this activity rather than looked up in the layout.
		webView = new WebView(ComplainActivity.this);
		//对服务器的请求拼上 uid 和 token
		String currentuid = (String) SharedPrefsUtil.get( getBaseContext(), "uid", "" );
		String currentToken = (String) SharedPrefsUtil.get( getBaseContext(), "token", "" );
		// Java guarantees UTF-8, so this catch isn't reached in practice.
		try 
		{
			encodedUid = URLEncoder.encode( AesUtil.encrypt( "PLACEHOLDER_KEY_", currentuid ), "UTF-8" );	
			encodedToken = URLEncoder.encode( AesUtil.encrypt( "PLACEHOLDER_KEY_", currentToken ), "UTF-8" );	
			// The type number is appended on click; for example, row 3 loads baseUrl + "3".
			baseUrl = "http://token.example/my/ticket"+"?uid="+encodedUid+"&token="+encodedToken+"&type=";
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		initViews();
		setupWebView();
	}

	private void initViews()
	{
		closeButton = (ImageView)findViewById(R.id.drop_close_button);
		typeLayout1 = (LinearLayout)findViewById(R.id.type1_layout);
		typeLayout2 = (LinearLayout)findViewById(R.id.type2_layout);
		typeLayout3 = (LinearLayout)findViewById(R.id.type3_layout);
		typeLayout4 = (LinearLayout)findViewById(R.id.type4_layout);
		closeButton.setOnClickListener(this);
		typeLayout1.setOnClickListener(this);
		typeLayout2.setOnClickListener(this);
		typeLayout3.setOnClickListener(this);
		typeLayout4.setOnClickListener(this);
	}
	
	/**
	 * Enables JavaScript, file access and built-in zoom, and sets a ComplainWebClient built with
	 * this activity.
	 */
	private void setupWebView()
	{
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new ComplainWebClient(ComplainActivity.this));
	}

	
	

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.drop_close_button:
			finish();
			break;
		// Rows 1 to 4 are stolen items, recharge, game and other issues, each tracked as click,
		// then load, then page view.
		case R.id.type1_layout:		
			BuryingPointTracker.getInstance(getBaseContext()).trackStolenItemsClick();
			webView.loadUrl(baseUrl+"1");
			BuryingPointTracker.getInstance(getBaseContext()).trackStolenItemsPage();
			break;
		case R.id.type2_layout:
			BuryingPointTracker.getInstance(getBaseContext()).trackRechargeIssueClick();
			webView.loadUrl(baseUrl+"2");
			BuryingPointTracker.getInstance(getBaseContext()).trackRechargeIssuePage();
			break;
			
		case R.id.type3_layout:	
			BuryingPointTracker.getInstance(getBaseContext()).trackGameIssueClick();
			webView.loadUrl(baseUrl+"3");
			BuryingPointTracker.getInstance(getBaseContext()).trackGameIssuePage();
			break;
			
		case R.id.type4_layout:	
			BuryingPointTracker.getInstance(getBaseContext()).trackOtherIssueClick();
			webView.loadUrl(baseUrl+"4");
			BuryingPointTracker.getInstance(getBaseContext()).trackOtherIssuePage();
			break;	
		}
	}
}
