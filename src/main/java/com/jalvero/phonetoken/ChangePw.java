/*
 * Password-change screen: three EditTexts get text watchers built with this activity, and submit
 * reads the oldPw, newPw, confirmPw and confirmPwLength fields. submit checks the input in a fixed
 * order and shows a toast for the first failure. When every check passes, it shows a progress
 * dialog and queues a GET request whose uid and old and new passwords are AES-encrypted and
 * URL-encoded. The response goes to ChangePwResponseListener, which is also built with this
 * activity.
 */
package com.jalvero.phonetoken;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.BuryingPointTracker;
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

public class ChangePw extends FragmentActivity implements View.OnClickListener {
	/**
	 * Created lazily by showProgress and set back to null by dismissProgress, so the next
	 * showProgress builds a fresh dialog.
	 */
	ProgressDialog dialog = null;
	Handler handler = new ChangePwHandler(this);

	private Button mNBtnChangepw;
	EditText mOldPw;
	EditText mNewPw;
	EditText mConfirmPw;
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pw);
		initViews();
		// The request queue is created with a pool size of 4; requestPasswordChange adds to it.
		requestQueue = NoHttp.newRequestQueue(4);
	}
	
	@Override
	public void onResume() {
		super.onResume();		
		BuryingPointTracker tracker=BuryingPointTracker.getInstance(getBaseContext());
		tracker.trackChangePasswordPage();
	}

	private void initViews() {
		mNBtnChangepw = (Button) findViewById(R.id.nbtn_changepw);
		mOldPw = (EditText) findViewById(R.id.old_pw);
		mNewPw = (EditText) findViewById(R.id.new_pw);
		mConfirmPw = (EditText) findViewById(R.id.confirm_pw);
		mBack = (ImageView) findViewById(R.id.llt_changepw_back);
		mNBtnChangepw.setOnClickListener(this);
		mBack.setOnClickListener(this);
		addTextWatchers();
	}

	/**
	 * submit treats a null string as not entered; its length rule reads confirmPwLength, not
	 * newPw.
	 */
	String oldPw;
	CharSequence oldPwText;
	int oldPwLength;
	String newPw;
	CharSequence newPwText;
	int newPwLength;
	String confirmPw;
	CharSequence confirmPwText;
	int confirmPwLength;

	private void addTextWatchers() {
		mOldPw.addTextChangedListener(new ChangePwFirstWatcher(this));

		mNewPw.addTextChangedListener(new ChangePwSecondWatcher(this));

		mConfirmPw.addTextChangedListener(new ChangePwThirdWatcher(this));
	}

	/**
	 * Checks run in order: all three fields present, new equals confirm, old equals the stored
	 * "password" pref, length 6 to 16 inclusive, network, new differs from old. Example: a correct
	 * old password with new and confirm both "abc12" reaches the length check with 5 and shows the
	 * under-6 toast.
	 */
	private void submit() {
		if (oldPw == null) {
			Toast.makeText(getApplicationContext(), "请输入当前密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (newPw == null)

		{
			Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (confirmPw == null)

		{
			Toast.makeText(getApplicationContext(), "请输入确认密码", Toast.LENGTH_SHORT).show();
			return;
		} else if (!newPw.equals(confirmPw)) {
			Toast.makeText(getApplicationContext(), "密码不一致，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		} else if (!oldPw.equals(SharedPrefsUtil.get(getApplicationContext(), "password", "")))

		{
			Toast.makeText(getBaseContext(), "当前密码错误", Toast.LENGTH_SHORT).show();
			return;
		}

		else if (confirmPwLength < 6)

		{
			Toast.makeText(getApplicationContext(), "密码不能少于6位数", Toast.LENGTH_SHORT).show();
			return;
		} else if (confirmPwLength > 16)

		{
			Toast.makeText(getApplicationContext(), "密码不能大于16位数", Toast.LENGTH_SHORT).show();
			return;
		} else if (NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
			Toast.makeText(getBaseContext(), "请链接网络", Toast.LENGTH_SHORT).show();
		} else if (newPw.equals(oldPw))

		{
			Toast.makeText(getBaseContext(), "修改密码重复，请重新修改", Toast.LENGTH_SHORT).show();
		}

		else {
			showProgress("正在加载中");
			requestPasswordChange();

		}
	}

	private RequestQueue requestQueue;

	private OnResponseListener<JSONObject> responseListener = new ChangePwResponseListener(this);

	private void requestPasswordChange() {

		try {
			// Each value is encrypted with the same key and then URL-encoded so the encrypted text
			// survives as a query parameter.
			String uid = URLEncoder.encode(
					AesUtil.encrypt("PLACEHOLDER_KEY_", (String) SharedPrefsUtil.get(this, "uid", "")), "UTF-8");
			String oldPassword = URLEncoder.encode(AesUtil.encrypt("PLACEHOLDER_KEY_", oldPw), "UTF-8");
			String newPassword = URLEncoder.encode(AesUtil.encrypt("PLACEHOLDER_KEY_", newPw), "UTF-8");

			Log.i("changpw", "changpw+uid" + uid);
			String url = "http://token.example/account/passwd" + "?" + "uid" + "=" + uid + "&" + "old_pw"
					+ "=" + oldPassword + "&" + "new_pw" + "=" + newPassword;

			// GET request with everything in the query string and 10 s connect and read timeouts.
			Request<JSONObject> request = NoHttp.createJsonObjectRequest(url, RequestMethod.GET);
			request.setConnectTimeout(10000);
			request.setReadTimeout(10000); // 设置超时。

			// 48 is the request id that NoHttp passes back to the listener with this request's
			// result.
			requestQueue.add(48, request, responseListener);
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Reuses an existing dialog and only updates its message; returns null if the util returned
	 * null.
	 */
	public ProgressDialog showProgress(String msg) {
		if (dialog == null) {
			dialog = ProgressDialogUtil.createProgressDialog(ChangePw.this, msg);
		}
		if (dialog != null) {
			dialog.setMessage(msg);
			dialog.show();
		}
		return dialog;
	}

	/**
	 * The dialog is nulled only if dismiss succeeds; exceptions are printed.
	 */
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
	public void onClick(View view) {
		// The back image finishes the activity and the button runs submit.
		switch (view.getId()) {
		case R.id.llt_changepw_back:
			finish();
			break;
		case R.id.nbtn_changepw:
			submit();
			break;
		default:
			break;

		}

	}

}
