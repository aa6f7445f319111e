/*
 * Shows one of two web pages chosen by the "type" extra: 1 loads the service agreement, and 2
 * loads an appeal page whose URL carries the encrypted, URL-encoded uid. onCreate shows a wait
 * dialog with a ten-second timeout message, configures the WebView and loads the page. It then
 * attaches a WebViewPageClient and sets the title for the type. The back key walks the page
 * history before closing, and onDestroy drops the timeout and closes the dialog.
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
import android.widget.TextView;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends FragmentActivity implements View.OnClickListener {
    ProgressDialog waitDialog = null;
    private ImageView backButton;
    private WebView webView;
    private TextView titleText;
    /**
     * Read from the intent in onCreate before initViews, which uses it to pick the title; other
     * values leave the title unchanged.
     */
    private int pageType;
    Handler timeoutHandler = new WebViewTimeoutHandler(this);


    private void initViews() {
        this.backButton = (ImageView) findViewById(R.id.webBackButton);
        this.titleText = (TextView) findViewById(R.id.webTitleText);
        switch (this.pageType) {
            case 1:
                this.titleText.setText("服务协议");
                break;
            case 2:
                this.titleText.setText("申诉查找");
                break;
        }
        this.backButton.setOnClickListener(this);
    }

    public ProgressDialog showWaitDialog(String message) {
        if (this.waitDialog == null) {
            this.waitDialog = ProgressDialogUtil.createProgressDialog(this, message);
        }
        if (this.waitDialog != null) {
            this.waitDialog.setMessage(message);
            this.waitDialog.show();
            Log.i("_waitDialog", "网页走过了");
        }
        return this.waitDialog;
    }

    public void dismissWaitDialog() {
        if (this.waitDialog != null) {
            try {
                this.waitDialog.dismiss();
                this.waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.webBackButton) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        showWaitDialog("正在加载");
        this.timeoutHandler.sendEmptyMessageDelayed(1, 10000);
        this.webView = (WebView) findViewById(R.id.webView);
        // Must be set before initViews below, which reads it; a missing extra makes parseInt
        // throw.
        this.pageType = Integer.parseInt(getIntent().getStringExtra("type"));
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // The cache is used first only when offline: a network type of "none" selects
        // LOAD_CACHE_ELSE_NETWORK, and anything else selects LOAD_DEFAULT.
        if (!NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Log.i("dev", "hideProgressDialog()");
        }
        // Types other than 1 and 2 load nothing, leaving the wait dialog to the timeout message.
        switch (this.pageType) {
            case 1:
                this.webView.loadUrl("http://api.example/app/agreement");
                break;
            case 2:
                try {
                    // The uid falls back to an empty string here, unlike the "null" default used
                    // in Unbind and VerificationAtivity, and is encrypted then URL-encoded as
                    // UTF-8.
                    this.webView.loadUrl("http://portal.example/safe/appeal?uid=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", (String) SharedPrefsUtil.get(this, "uid", "")), "UTF-8"));
                    // The break sits inside the try, so after a caught exception control leaves
                    // the switch with nothing loaded.
                    break;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
        }
        if (this.webView != null) {
            // initViews runs only now, after pageType is known.
            this.webView.setWebViewClient(new WebViewPageClient(this));
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.timeoutHandler.removeCallbacksAndMessages(null);
        dismissWaitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history goes back and consumes the key; back at the first page finishes
        // the activity; other keys are left unhandled.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.webView.canGoBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return false;
        } else {
            this.webView.goBack();
            return true;
        }
    }
}
