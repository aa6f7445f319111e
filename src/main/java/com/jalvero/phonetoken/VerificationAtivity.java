/*
 * Captcha screen with two modes chosen by the "type" extra: 1 checks the number already bound to
 * the account, and 2 binds a new number. onCreate builds two request queues, binds the views with
 * text watchers on both inputs and then fills in the labels for the mode. The send button
 * validates the number and asks the server for a captcha. The submit button validates both inputs,
 * shows a wait dialog with a ten-second timeout message and sends the check or bind request;
 * onDestroy shuts down the queues, the timeout and the dialog.
 */
package com.jalvero.phonetoken;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.CodeCountDownTimer;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class VerificationAtivity extends FragmentActivity implements View.OnClickListener {
    EditText captchaInput;
    /**
     * captchaCode, captchaText and captchaLength, like the mobile trio below, are never assigned
     * in this class; it reads them as the inputs' current state, and the watchers given this
     * activity in initViews receive the inputs' changes.
     */
    String captchaCode;
    CharSequence captchaText;
    int captchaLength;
    private RequestQueue captchaRequestQueue;
    private RequestQueue mobileRequestQueue;
    private Button sendCodeButton;
    private TextView hintText;
    private ImageView backButton;
    private Button submitButton;
    private TextView titleText;
    EditText mobileInput;
    String mobileNumber;
    CharSequence mobileText;
    /**
     * Must equal exactly 11 before either button does anything.
     */
    int mobileLength;
    ProgressDialog waitDialog = null;
    /**
     * Receives timeout message 1, which is sent ten seconds after a submit.
     */
    Handler timeoutHandler = new VerificationHandler(this);
    /**
     * Set only for type 1, from the stored mobile number; it stays null for other types.
     */
    private String boundMobile;
    /**
     * Only 1 or 2 change behaviour; any other value leaves the default labels and makes send and
     * submit queue no request.
     */
    private int verifyType;
    private String userId;
    /**
     * Four listeners, one per request kind: validate (what 16), bind (17), verify captcha (18) and
     * bind captcha (19).
     */
    private OnResponseListener<JSONObject> validateListener = new VerificationTokenListener(this);
    private OnResponseListener<JSONObject> bindListener = new VerificationRegisterListener(this);
    private OnResponseListener<JSONObject> captchaListener = new VerificationResultListener(this);
    private OnResponseListener<JSONObject> bindCaptchaListener = new VerificationLogListener(this);

    /**
     * Called after initViews in onCreate, because the labels set here need the view fields; the
     * "type" extra is read as an int.
     */
    private void applyPageType() {
        this.verifyType = Integer.parseInt(getIntent().getStringExtra("type"));
        this.userId = (String) SharedPrefsUtil.get(this, "uid", "null");
        switch (this.verifyType) {
            case 1:
                this.boundMobile = (String) SharedPrefsUtil.get(this, "mobile", "00000000000");
                // The masked number keeps the first three characters and everything from index 9,
                // so "13812345678" shows as "138******78". The stored value needs at least 9
                // characters; the default is eleven zeros.
                this.hintText.setText("您的账号已绑定手机:" + this.boundMobile.substring(0, 3) + "******" + this.boundMobile.substring(9) + ",请验证");
                this.mobileInput.setHint("验证手机号");
                return;
            case 2:
                this.titleText.setText("手机绑定");
                this.hintText.setText("您的账号尚未绑定手机，请先进行手机绑定");
                this.mobileInput.setHint("请输入将要绑定的手机号");
                this.submitButton.setText("立即绑定");
                // This later hint replaces the earlier one set for type 2.
                this.mobileInput.setHint("绑定手机号");
                return;
            default:
                return;
        }
    }

    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.verifyTitleText);
        this.hintText = (TextView) findViewById(R.id.hintText);
        this.mobileInput = (EditText) findViewById(R.id.mobileInput);
        this.captchaInput = (EditText) findViewById(R.id.captchaInput);
        this.submitButton = (Button) findViewById(R.id.submitButton);
        this.sendCodeButton = (Button) findViewById(R.id.sendCodeButton);
        this.backButton = (ImageView) findViewById(R.id.verifyBackButton);
        this.backButton.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);
        this.sendCodeButton.setOnClickListener(this);
        this.mobileInput.addTextChangedListener(new VerificationInputWatcher(this));
        this.captchaInput.addTextChangedListener(new VerificationCodeWatcher(this));
    }

    private void submit() {
        switch (this.verifyType) {
            case 1:
                validateMobileCaptcha();
                return;
            case 2:
                bindMobile();
                return;
            default:
                return;
        }
    }

    private void validateMobileCaptcha() {
        try {
            // Sends only the encrypted uid and captcha, not the typed number, on
            // mobileRequestQueue as what 16. The captcha goes through the one-argument
            // URLEncoder.encode, which uses the platform default charset.
            Request<JSONObject> json_request = NoHttp.createJsonObjectRequest("http://api.example/account/validateMobile?uid=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.userId), "UTF-8") + "&captcha=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.captchaCode)), RequestMethod.GET);
            json_request.setConnectTimeout(10000);
            json_request.setReadTimeout(10000);
            this.mobileRequestQueue.add(16, json_request, this.validateListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void bindMobile() {
        try {
            // Sends the uid, the new number and the captcha, each encrypted then URL-encoded, on
            // captchaRequestQueue as what 17.
            Request<JSONObject> json_request = NoHttp.createJsonObjectRequest("http://api.example/account/bindMobile?uid=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.userId), "UTF-8") + "&mobile=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.mobileNumber), "UTF-8") + "&captcha=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.captchaCode)), RequestMethod.GET);
            json_request.setConnectTimeout(10000);
            json_request.setReadTimeout(10000);
            this.captchaRequestQueue.add(17, json_request, this.bindListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void requestCaptcha() {
        try {
            // Sends only the encrypted uid on mobileRequestQueue as what 18; onClick checks the
            // typed number against the stored one before this is reached.
            Request<JSONObject> json_request = NoHttp.createJsonObjectRequest("http://api.example/account/getValidateCaptcha?uid=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.userId), "UTF-8"), RequestMethod.GET);
            json_request.setConnectTimeout(10000);
            json_request.setReadTimeout(10000);
            this.mobileRequestQueue.add(18, json_request, this.captchaListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void requestBindCaptcha() {
        try {
            // Sends the uid and the typed number on captchaRequestQueue as what 19.
            Request<JSONObject> json_request = NoHttp.createJsonObjectRequest("http://api.example/account/getBindCaptcha?uid=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.userId), "UTF-8") + "&mobile=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", this.mobileNumber), "UTF-8"), RequestMethod.GET);
            json_request.setConnectTimeout(10000);
            json_request.setReadTimeout(10000);
            this.captchaRequestQueue.add(19, json_request, this.bindCaptchaListener);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * One dialog is reused while it exists; each call swaps in the new message and shows the
     * dialog again.
     */
    public ProgressDialog showWaitDialog(String message) {
        if (this.waitDialog == null) {
            this.waitDialog = ProgressDialogUtil.createProgressDialog(this, message);
        }
        if (this.waitDialog != null) {
            this.waitDialog.setMessage(message);
            this.waitDialog.show();
        }
        return this.waitDialog;
    }

    /**
     * Types other than 1 and 2 send nothing, even though onClick has already started the
     * countdown.
     */
    public void requestCaptchaByType() {
        switch (this.verifyType) {
            case 1:
                requestCaptcha();
                return;
            case 2:
                requestBindCaptcha();
                return;
            default:
                return;
        }
    }

    protected void exitApp() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        sendBroadcast(intent);
        super.finish();
    }

    /**
     * Nulls the field only when dismiss succeeds, so the next show builds a new dialog.
     */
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
        switch (v.getId()) {
            case R.id.verifyBackButton:
                finish();
                return;
            case R.id.sendCodeButton:
                // The checks run in order: 11-digit length, then network, then mode; the first
                // failure shows a toast and stops.
                if (this.mobileLength != 11) {
                    Toast.makeText(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else if (NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
                    Toast.makeText(getBaseContext(), "请链接网络", Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.verifyType != 1) {
                    // Any mode other than 1 gets a countdown built with 60000 and 1000. It starts
                    // before the request is queued, so it runs whatever the reply.
                    new CodeCountDownTimer(this.sendCodeButton, 60000, 1000).start();
                    requestCaptchaByType();
                    return;
                } else if (this.mobileNumber.equals(this.boundMobile)) {
                    // Mode 1 goes on only if the typed number equals the stored one: "13812345678"
                    // against a stored "13812345678" starts a countdown built with 59000. Any
                    // other number shows a toast and sends nothing.
                    new CodeCountDownTimer(this.sendCodeButton, 59000, 1000).start();
                    requestCaptchaByType();
                    return;
                } else {
                    Toast.makeText(getApplicationContext(), "请输入正确的已绑定手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
            case R.id.submitButton:
                // Length 0 and other lengths that are not 11 get different toasts; for example, 10
                // digits gives the format message.
                if (this.mobileLength != 11) {
                    if (this.mobileLength == 0) {
                        Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (this.captchaLength < 6) {
                    // Captcha length is checked on both sides of the network test: "12345" fails
                    // before it, while "1234567" fails only after a connection is found.
                    Toast.makeText(getApplicationContext(), "验证码不能小于6位", Toast.LENGTH_SHORT).show();
                    return;
                } else if (NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
                    Toast.makeText(getBaseContext(), "请链接网络", Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.captchaLength > 6) {
                    Toast.makeText(getApplicationContext(), "验证码不能大于6位", Toast.LENGTH_SHORT).show();
                    return;
                } else if (this.captchaLength == 6) {
                    // The wait dialog and the ten-second timeout message are set up before submit
                    // sends the request.
                    showWaitDialog("正在加载中");
                    this.timeoutHandler.sendEmptyMessageDelayed(1, 10000);
                    submit();
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_verify);
        this.mobileRequestQueue = NoHttp.newRequestQueue(3);
        this.captchaRequestQueue = NoHttp.newRequestQueue(3);
        initViews();
        applyPageType();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels and stops both queues, clears the pending timeout and closes the dialog, so none
        // of them outlives the screen.
        this.mobileRequestQueue.cancelAll();
        this.mobileRequestQueue.stop();
        this.captchaRequestQueue.cancelAll();
        this.captchaRequestQueue.stop();
        this.timeoutHandler.removeCallbacksAndMessages(null);
        dismissWaitDialog();
    }
}
