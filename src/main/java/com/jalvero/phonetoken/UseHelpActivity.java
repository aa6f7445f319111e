/*
 * Help page shown in a WebView. onCreate shows a wait dialog and queues timeout message 1 for ten
 * seconds later. It then binds the views, configures and loads the page, and hands page events to
 * a UseHelpWebViewClient. onDestroy drops the pending timeout and dismisses the dialog, and the
 * back key walks the page history before closing.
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

import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;

public class UseHelpActivity extends FragmentActivity implements View.OnClickListener {
    ProgressDialog waitDialog = null;
    private ImageView backButton;
    private WebView helpWebView;
    /**
     * Created by the field initializers before onCreate runs, so onCreate can send it messages
     * from its first lines.
     */
    Handler timeoutHandler = new UseHelpTimeoutHandler(this);

    private void configureWebView() {
        WebSettings settings = this.helpWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // use the cache only when offline
        if (!NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        try {
            this.helpWebView.loadUrl("http://api.example/app/help");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.helpWebView != null) {
            this.helpWebView.setWebViewClient(new UseHelpWebViewClient(this));
        }
    }

    private void initViews() {
        this.helpWebView = (WebView) findViewById(R.id.helpWebView);
        this.backButton = (ImageView) findViewById(R.id.helpBackButton);
        this.backButton.setOnClickListener(this);
    }

    /**
     * Reuses one dialog while it exists and only swaps its message; returns null if the helper
     * could not create one.
     */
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
                // Cleared only after a successful dismiss, so the next showWaitDialog builds a
                // fresh dialog; if dismiss throws, the old one is kept.
                this.waitDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click closes the page.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_help);
        showWaitDialog("正在加载");
        this.timeoutHandler.sendEmptyMessageDelayed(1, 10000);
        initViews();
        configureWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the timeout message and dismissing the dialog here keeps either from acting on
        // the finished activity's window.
        this.timeoutHandler.removeCallbacksAndMessages(null);
        dismissWaitDialog();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with page history steps back and consumes the key; back without history finishes
        // and returns false; any other key returns false and is left unhandled.
        if (keyCode != KeyEvent.KEYCODE_BACK || !this.helpWebView.canGoBack()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
            }
            return false;
        } else {
            this.helpWebView.goBack();
            return true;
        }
    }
}
