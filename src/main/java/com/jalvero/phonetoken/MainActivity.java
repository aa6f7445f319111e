/*
 * Main token screen: builds a one-time code from the stored uid, seed and server time offset for
 * the current 30-second window, stores each code in a local statistics store and shows its first
 * six characters. All network work shares one NoHttp queue: when online at creation it checks the
 * token, requests server time and uploads stored statistics, and it uploads again on each stop.
 * The scan button opens the QR capture screen, and a result pointing at one of the service hosts
 * is requested with the encrypted uid and token appended. Back presses go through a two-press exit
 * with a 2-second window.
 */
package com.jalvero.phonetoken;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvero.phonetoken.db.StatisticsStore;
import com.jalvero.phonetoken.fragment.BaseFragment;
import com.jalvero.phonetoken.util.AesUtil;
import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.NetworkUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.jalvero.phonetoken.util.StorageTokenUtil;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

import com.google.gson.Gson;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, BaseFragment.BackHandledInterface {

	private LinearLayout tokenLayout;

	private LinearLayout timeLayout;

	private LinearLayout scanLayout;

	private TextView codeText;

	/**
	 * Seconds added to the device clock, read from preferences under date_value with 0 as the
	 * default.
	 */
	Long dateOffset;

	private RequestQueue requestQueue;

	/**
	 * Length of one code window in milliseconds, set to 30000 in onCreate; count holds the
	 * progress within it in the same unit.
	 */
	private float cycleLength;

	private float count = 0f;
	
	/**
	 * Set by the first back press; a second press while still true exits the app.
	 */
	boolean exitPending = false;
	
	Handler handler = new MainHandler(this);

	private long exitTime = 0L;

	private BaseFragment selectedFragment;

	/**
	 * 刷新动态口令
	 */
	void refreshCode(Boolean blnUpload) {
		// uid and seed come from preferences and are empty strings when unset.
		String uid = (String) SharedPrefsUtil.get(this, "uid", "");
		String seed = (String) SharedPrefsUtil.get(this, "token", "");
		dateOffset = (Long) SharedPrefsUtil.get(this, "date_value", 0L);
		long timeForCompare = DateUtil.parseToSeconds(DateUtil.getCurrentTime()) + dateOffset;
		long timestamp = DateUtil.parseToSeconds(DateUtil.getCurrentTime()) + dateOffset;
		// Rounds down to the start of the 30-second window: 1005 becomes 1005 - 15 = 990, and
		// every second up to 1019 yields the same timestamp and code.
		timestamp = timestamp - timestamp % 30;
		String code = StorageTokenUtil.generateCode(uid, timestamp, seed);
		// Each refresh stores the code with its window start; uploadData later sends everything
		// the store returns from queryAll.
		StatisticsStore.getInstance(getBaseContext(), 1).insert(code, String.valueOf(timestamp));
		char c[] = code.toCharArray();
		// 当前30秒周期内的动画进度
		int change = (int) (timeForCompare % 30);
		// The compound assignment multiplies in float and casts back to int: 15 seconds into the
		// window gives 15 * (30000 / 30) = 15000.
		change *= cycleLength / 30;

		// 与当前count相差过大时重置count
		if (Math.abs(change - count) > 1000) {
			count = change;
		}
		Toast.makeText(getApplicationContext(), "count" + "-------------" + count, Toast.LENGTH_SHORT).show();
		// Needs a code of at least six characters, shown as two groups of three, so 123456 reads
		// as 1 2 3   4 5 6.
		codeText.setText(c[0] + " " + c[1] + " " + c[2] + "   " + c[3] + " " + c[4] + " " + c[5]);
		// onStart passes false, so showing the code on start never triggers an upload.
		if (blnUpload) {
			uploadData();
		}

	}

	/**
	 * 上传统计信息
	 * 
	 * @param data
	 */
	private void reportCodeStat(String data) {
		Request<JSONObject> request = NoHttp.createJsonObjectRequest("http://service.example/sjApi/codeStat",
				RequestMethod.POST);
		Toast.makeText(getApplicationContext(), "进入请求", Toast.LENGTH_SHORT).show();
		request.setConnectTimeout(10000);
		request.setReadTimeout(10000);
		// The whole JSON built by uploadData travels as one form field named data, under what code
		// 17.
		request.add("data", data);
		requestQueue.add(17, request, codeStatListener);

	}

	private OnResponseListener<JSONObject> codeStatListener = new DataUploadListener(this);

	/**
	 * 验证扫描信息
	 * @param data
	 */
	private void verifyScanned(String data) {
		String uid;
		String token;
		// Only http or https URLs on one of the two service hosts are requested; anything else
		// stops with an invalid-code toast.
		if (!isServiceUrl(data)) {
			Toast.makeText(getApplicationContext(), "无效的二维码", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// Missing values default to the text null, which is then encrypted like a real value.
			uid = (String) SharedPrefsUtil.get(this, "uid", "null");
			token = (String) SharedPrefsUtil.get(this, "token", "null");
			// The uid and token are appended to the scanned URL with &, each encrypted and
			// URL-encoded.
			Request<JSONObject> request = NoHttp.createJsonObjectRequest(
					data + "&uid=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", uid), "UTF-8")
							+ "&token=" + URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", token), "UTF-8"),
					RequestMethod.GET);
			Toast.makeText(getApplicationContext(), "进入请求", Toast.LENGTH_SHORT).show();
			request.setConnectTimeout(10000);
			request.setReadTimeout(10000);
			requestQueue.add(32, request, bindListener);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 判断扫描到的地址是否指向本应用的服务器
	 */
	private boolean isServiceUrl(String url) {
		// Null, unparsable URLs, other schemes and any host that is not an exact case-insensitive
		// match return false, so a subdomain of an accepted host is rejected too.
		if (url == null) {
			return false;
		}
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String host = uri.getHost();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && host != null
					&& (host.equalsIgnoreCase("service.example") || host.equalsIgnoreCase("api.example"));
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * 校验当前token是否有效的接口
	 */
	private void checkTokenValid() {
		try {
			String uid = (String) SharedPrefsUtil.get(this, "uid", "");
			String token = (String) SharedPrefsUtil.get(this, "token", "");
			Request<JSONObject> request = NoHttp.createJsonObjectRequest(
					"http://service.example/sjApi/isTokenValid?uid="
							+ URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", uid), "UTF-8") + "&token="
							+ URLEncoder.encode(AesUtil.encrypt("YOUR_AES_KEY_16B", token), "UTF-8"),
					RequestMethod.GET);
			Toast.makeText(getApplicationContext(), "进入请求", Toast.LENGTH_SHORT).show();
			request.setConnectTimeout(10000);
			request.setReadTimeout(10000);
			// Uses what code 17 like the time and statistics requests; each has its own listener,
			// so responses do not mix.
			requestQueue.add(17, request, tokenValidListener);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private OnResponseListener<JSONObject> tokenValidListener = new MainMessageListener(this);

	/**
	 * 发送动态口令施用数据
	 */
	private void uploadData() {
		String uid;
		String token;
		// A LinkedHashMap keeps insertion order, so the JSON lists uid, token and then data.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		uid = (String) SharedPrefsUtil.get(this, "uid", "");
		token = (String) SharedPrefsUtil.get(this, "token", "");
		params.put("uid", uid);
		params.put("token", token);
		params.put("data", StatisticsStore.getInstance(getBaseContext(), 1).queryAll());
		Gson gson = new Gson();
		String string = gson.toJson(params);
		// The statistics are reported only when serialization produced a non-empty string.
		if (string != null) {
			if (string.length() > 0) {
				Toast.makeText(getApplicationContext(), "String" + "----数据" + string, Toast.LENGTH_SHORT).show();
				reportCodeStat(string);
			}
		}
	}

	/**
	 * 封装各个view
	 */
	private void initViews() {
		scanLayout = (LinearLayout) findViewById(R.id.scan_layout);
		timeLayout = (LinearLayout) findViewById(R.id.time_layout);
		tokenLayout = (LinearLayout) findViewById(R.id.token_layout);
		codeText = (TextView) findViewById(R.id.code_textview);
		scanLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		tokenLayout.setOnClickListener(this);
	}

	/**
	 * 获取服务器的当前时间
	 */
	private void requestTime() {
		Request<JSONObject> request = NoHttp.createJsonObjectRequest("http://service.example/api/getTime",
				RequestMethod.GET);
		Toast.makeText(getApplicationContext(), "进入请求", Toast.LENGTH_SHORT).show();
		request.setConnectTimeout(10000);
		request.setReadTimeout(10000);
		requestQueue.add(17, request, timeListener);
	}

	private OnResponseListener<JSONObject> timeListener = new TimeSyncListener(this);

	private OnResponseListener<JSONObject> bindListener = new StatusToastListener(this);

	public void exitApp() {
		// First press sets the flag, shows a hint and posts message 0 after 2 seconds; a second
		// press while the flag is still set goes to the home screen and ends the process with
		// System.exit.
		if (!exitPending) {
			exitPending = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			System.exit(0);
		}

	}

	/**
	 * 扫描验证的回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 256 equals 0x100, the request code used when the capture screen is started.
			if (requestCode == 256) {
				String result = data.getStringExtra("result");
				Toast.makeText(getApplicationContext(), "扫描到的数据是" + result, Toast.LENGTH_SHORT).show();
				verifyScanned(result);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_layout:
			// Scanning and time sync both need a network and show a timeout toast when the type is
			// none.
			if (NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
				Toast.makeText(getApplicationContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, CaptureActivity.class);
				startActivityForResult(intent, 0x100);
			}
			break;
		case R.id.time_layout:
			if (NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
				Toast.makeText(getApplicationContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
			} else {
				requestTime();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Three is the thread-pool size; the queue must exist before the startup requests below
		// use it.
		requestQueue = NoHttp.newRequestQueue(3);
		initViews();
		// Set before onStart calls refreshCode, which scales the window progress by it.
		cycleLength = 30000f;
		// Token check, time request and statistics upload start only when a network is present.
		if (!NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
			checkTokenValid();
			requestTime();
			uploadData();
		}
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		this.selectedFragment = selectedFragment;
	}

	/*
	 * 关闭mainActivity的时候，请求回收requestQueue，终止线程
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Toast.makeText(getBaseContext(), "关闭了mainActivity", Toast.LENGTH_SHORT).show();
		// Pending requests are cancelled and the queue stopped so no response arrives after
		// destruction.
		requestQueue.cancelAll();
		requestQueue.stop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to exitApp and returns false; other keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitApp();
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The code is refreshed each time the activity becomes visible, without uploading.
		refreshCode(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Statistics collected while visible are uploaded on stop, but only when a network is
		// present.
		if (!NetworkUtil.getInstance(getApplicationContext()).getNetworkType().equals("none")) {
			uploadData();
		}
	}

}
