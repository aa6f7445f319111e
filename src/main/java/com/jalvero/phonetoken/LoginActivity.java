/*
 * Login screen: checks the entered username and password, then sends both AES-encrypted and
 * URL-encoded as query values of a GET request through a NoHttp queue. An eye icon switches the
 * password field between masked and plain input, and the register link opens WebViewActivity with
 * type 1. Responses go to separate listener objects built with this activity, and loadUserInfo
 * requests account info for the uid field with its own listener. onDestroy cancels and stops the
 * queue, drops pending handler messages and dismisses the wait dialog, and each onResume logs a
 * login page visit.
 */
package com.jalvero.phonetoken;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.ProgressDialogUtil;
import com.jalvero.phonetoken.view.NetworkDialog;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	EditText usernameEdit;

	EditText passwordEdit;

	private ImageView backButton;

	private Button loginButton;

	private TextView registerText;

	private ImageView passwordToggle;

	/**
	 * Read by the submit checks and by login; a null username blocks submission.
	 */
	String username;

	String password;

	private RequestQueue requestQueue;

	private AlertDialog actionMode = null;

	private boolean passwordVisible = false;

	/**
	 * Compared with 6 on submit: a length of 5 is rejected with a toast, 6 goes on.
	 */
	int passwordLength;

	private boolean loginRunning = false;

	private boolean infoLoaded = false;

	ProgressDialog waitDialog = null;

	CharSequence passwordText;

	String account;

	/**
	 * The value loadUserInfo encrypts and sends as the uid query parameter.
	 */
	String uid;

	Handler handler = new LoginHandler(this);

	/*
	 * 封装view
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.backButton);
		passwordToggle = (ImageView) findViewById(R.id.password_toggle);
		usernameEdit = (EditText) findViewById(R.id.loginname_input);
		passwordEdit = (EditText) findViewById(R.id.password_input);
		loginButton = (Button) findViewById(R.id.login_submit);
		registerText = (TextView) findViewById(R.id.register_textview);
		backButton.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		// Text changes in each field go to a watcher object built with this activity.
		usernameEdit.addTextChangedListener(new LoginTextWatcher(this));
		passwordEdit.addTextChangedListener(new NoSpaceTextWatcher(this));
	}

	private void login() {
		try {
			// Username and password are each encrypted with the same key and URL-encoded so the
			// ciphertext survives as a query value; an encoding failure is printed and no request
			// is queued.
			Request<JSONObject> request = NoHttp
					.createJsonObjectRequest(
							"http://api.example/account/login?username="
									+ URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", username), "UTF-8")
									+ "&password="
									+ URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", password), "UTF-8"),
							RequestMethod.GET);
			request.setConnectTimeout(10000);
			request.setReadTimeout(10000);
			requestQueue.add(1, request, loginListener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户信息
	 */
	final void loadUserInfo() {
		String uidEncoded = null;
		try {
			// The uid uses the same key as the login fields and is URL-encoded before going into
			// the query.
			uidEncoded = URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", uid), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Request<JSONObject> request = NoHttp.createJsonObjectRequest(
				"http://api.example/account/info?uid=" + uidEncoded, RequestMethod.GET);
		request.setConnectTimeout(10000);
		request.setReadTimeout(10000);
		// What code 2 tells this request apart from the login request, which uses 1, in the shared
		// queue.
		requestQueue.add(2, request, infoListener);
	}

	private OnResponseListener<JSONObject> loginListener = new LoginResponseListener(this);

	private OnResponseListener<JSONObject> infoListener = new LoginUserInfoListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The queue is created before the views are wired, so it exists before any click can reach
		// login.
		requestQueue = NoHttp.newRequestQueue(4);
		setContentView(R.layout.activity_login);
		initViews();
		Log.i("login", "bind");
	}

	/*
	 * 退出activity请求回收requestQueue
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling and stopping the queue keeps responses away from a destroyed activity;
		// removing handler messages and dismissing the dialog leave nothing tied to its window.
		requestQueue.cancelAll();
		requestQueue.stop();
		handler.removeCallbacksAndMessages(null);
		dismissWaitDialog();
	}

	/**
	 * 展示等待dialog
	 */
	public ProgressDialog showWaitDialog(String title) {
		// Created once, then only its message changes; dismissWaitDialog clears the field so the
		// next call rebuilds it.
		if (waitDialog == null) {
			waitDialog = ProgressDialogUtil.createProgressDialog(this, title);
		}
		if (waitDialog != null) {
			waitDialog.setMessage(title);
			waitDialog.show();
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
		case R.id.password_toggle:
			// passwordVisible holds the current state: when true the field returns to masked input
			// with the closed eye, otherwise it shows plain text with the open eye, and the flag
			// flips afterwards.
			if (passwordVisible) {
				passwordToggle.setBackgroundResource(R.mipmap.login_eye_closed);
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			} else {
				passwordToggle.setBackgroundResource(R.mipmap.login_eye_open);
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			}
			passwordVisible = !passwordVisible;
			break;
		case R.id.login_submit:
			// Checks run in order: missing username, then a password shorter than 6, then network
			// presence; only when all pass is a request sent.
			if (username == null) {
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				if (passwordLength < 6) {
					Toast.makeText(this, "密码不能小于6位数", Toast.LENGTH_SHORT).show();
				} else {
					// Offline shows the network dialog instead of sending; otherwise the wait
					// dialog, a 10-second handler message 1 and the login request start together.
					if (NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
						NetworkDialog networkDialog = new NetworkDialog(this);
						networkDialog.showDialog();
					} else {
						showWaitDialog("登录加载中...");
						handler.sendEmptyMessageDelayed(1, 10000);
						login();
					}
				}
			}
			break;
		case R.id.register_textview:
			Intent registerIntent = new Intent(getApplicationContext(), WebViewActivity.class);
			// The type is passed as the string 1, not as a number.
			registerIntent.putExtra("type", "1");
			startActivity(registerIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this page logs another visit.
		BuryingPointTracker.getInstance(getBaseContext()).trackLoginPage();
	}
}
