/*
 * Shows a scanned result passed in the "result" extra and lets the user copy it or open it in a
 * browser. onCreate reads the extra, binds the views and then sets the browse button's visibility.
 * Each copy or browse click records a tracking event before acting, and close just finishes the
 * activity.
 */
package com.jalvero.phonetoken;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.phonetoken.util.BuryingPointTracker;

public class ScansActivity extends FragmentActivity implements View.OnClickListener {
    private String resultText;
    private TextView resultView;
    private Button copyButton;
    private Button browseButton;
    private ImageView closeButton;

    /**
     * Must run before onCreate touches browseButton, because the view fields are null until this
     * method sets them.
     */
    private void initViews() {
        this.resultView = (TextView) findViewById(R.id.resultView);
        this.copyButton = (Button) findViewById(R.id.copyButton);
        this.browseButton = (Button) findViewById(R.id.browseButton);
        this.closeButton = (ImageView) findViewById(R.id.closeButton);
        this.copyButton.setOnClickListener(this);
        this.browseButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.resultView.setText(this.resultText);
    }

    /**
     * Hands the text to any app that handles ACTION_VIEW for that URI; if none does, startActivity
     * throws and the exception is only logged.
     */
    private void openInBrowser() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.resultText));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("browseWeb", "browseWeb========捕获了");
        }
    }

    /**
     * Copies the trimmed text, so " abc\n" goes to the clipboard as "abc"; the result shown on
     * screen keeps its spacing.
     */
    private void copyResult() {
        ((ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE)).setText(this.resultText.trim());
        Toast.makeText(getBaseContext(), "复制成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initViews reach here; any other id is ignored.
        switch (v.getId()) {
            case R.id.closeButton:
                finish();
                return;
            case R.id.copyButton:
                BuryingPointTracker.getInstance(getBaseContext()).trackCopyClick();
                copyResult();
                return;
            case R.id.browseButton:
                BuryingPointTracker.getInstance(getBaseContext()).trackBrowseClick();
                openInBrowser();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        this.resultText = getIntent().getStringExtra("result");
        initViews();
        // only web links can be opened in the browser
        if (this.resultText.startsWith("http://") || this.resultText.startsWith("https://")) {
            this.browseButton.setVisibility(View.VISIBLE);
        } else {
            this.browseButton.setVisibility(View.GONE);
        }
    }
}
