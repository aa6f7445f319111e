/*
 * Collects a name, contact and message, checks that each is present, then posts them with the
 * stored uid and an MD5 sign through a NoHttp request queue while a progress dialog is shown.
 * submit is the gate: it validates, shows the dialog, schedules a delayed handler message and then
 * sends, and the response goes to a separate listener object built with this activity. The queue
 * is created in onCreate; onDestroy cancels and stops it, drops pending handler messages and
 * dismisses the dialog.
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

import com.jalvero.phonetoken.util.Md5Util;
import com.jalvero.phonetoken.util.ProgressDialogUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

import org.json.JSONObject;

public class FeedBack extends FragmentActivity implements View.OnClickListener {

	EditText nameEdit;
	
	EditText contactEdit;
	
	EditText contentEdit;
	
	private Button submitButton;
	
	private ImageView backButton;

	/**
	 * submit reads these three values; a null value counts as not entered, and then a prompt toast
	 * appears instead of sending.
	 */
	String name;
	
	String contact;
	
	String content;
	
	private RequestQueue requestQueue;
	
	/**
	 * Shared by showWaitDialog and dismissWaitDialog; null means no dialog exists, so the next
	 * show builds one.
	 */
	ProgressDialog waitDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initViews();
		// Four is passed as the thread-pool size; the queue must exist before any submit, since
		// sendFeedback adds to it.
		requestQueue = NoHttp.newRequestQueue(4);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling and stopping the queue keeps responses from reaching a destroyed activity;
		// pending handler messages are then dropped and the dialog dismissed so its window is not
		// left attached.
		requestQueue.cancelAll();
		requestQueue.stop();
		handler.removeCallbacksAndMessages(null);
		dismissWaitDialog();
	}
	
	/**
	 * 初始化各组件
	 */
	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.nameEdit);
		contactEdit = (EditText) findViewById(R.id.contactEdit);
		contentEdit = (EditText) findViewById(R.id.contentEdit);
		submitButton = (Button) findViewById(R.id.submit);
		backButton = (ImageView) findViewById(R.id.backButton);
		
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addTextWatchers();

	}
	
	/**
	 * 为EditText添加TextWatcher
	 */
	private void addTextWatchers() {
		nameEdit.addTextChangedListener(new FeedBackNameWatcher(this));
		contactEdit.addTextChangedListener(new FeedBackContactWatcher(this));
		contentEdit.addTextChangedListener(new FeedBackContentWatcher(this));
	}
	
	/**
	 * 提交意见反馈
	 */
	private void submit() {
		// Checks run in the order name, contact, content; the first missing one shows its own
		// prompt and nothing is sent.
		if (name == null) {
			Toast.makeText(getApplicationContext(), "请输入您的称呼", Toast.LENGTH_SHORT).show();
		}
		else if (contact == null) {
			Toast.makeText(getApplicationContext(), "请输入您的联系方式", Toast.LENGTH_SHORT).show();
		}
		else if (content == null) {
			Toast.makeText(getApplicationContext(), "请输入您的意见内容", Toast.LENGTH_SHORT).show();
		}
		else {
			showWaitDialog("提交中...");
			// Message 1 reaches the handler after 10 seconds, the same span as the connect and
			// read timeouts in sendFeedback; onDestroy removes it if still pending.
			handler.sendEmptyMessageDelayed(1, 10000);
			sendFeedback();
		}
	}
	
	Handler handler = new FeedBackHandler(this);
	
	private void sendFeedback() {
		Request<JSONObject> request = NoHttp.createJsonObjectRequest("http://api.example/data/feedback", RequestMethod.POST);
		request.setConnectTimeout(10000);
		request.setReadTimeout(10000);
		// Falls back to an empty string when no uid is stored; the same value is sent and used for
		// the sign.
		String uid = (String) SharedPrefsUtil.get(this, "uid", "");
		request.add("uid", uid);
		request.add("name", name);
		request.add("contact", contact);
		request.add("content", content);
		// The sign is the MD5 of the uid with a fixed suffix appended, sent as a form field beside
		// the other values.
		request.add("sign", Md5Util.md5(uid + "YOUR_SIGN_SALT"));
		// 32 is the what code handed back to the listener for this request.
		requestQueue.add(32, request, responseListener);
	}

	private OnResponseListener<JSONObject> responseListener = new FeedBackResponseListener(this);
	
	/**
	 * 展示等待dialog
	 */
	public ProgressDialog showWaitDialog(String title) {
		// Built once and reused: later calls only change the message and show it again; the second
		// check covers the factory returning null.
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
		// Clearing the field lets the next showWaitDialog build a fresh dialog; if dismiss throws,
		// the trace is printed and the field keeps its old value.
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
		// Back closes the page; submit runs validation and, if it passes, sending.
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.submit:
			submit();
		default:
			break;
		}
	}
}
