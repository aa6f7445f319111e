/*
 * Handles the server reply to a QR-code login request queued by TokenFragment.sendScanLogin, and
 * reports the outcome with a toast and a tracker event. The reply is read as a JSON object with
 * string fields "success" and "msg". Only the exact string "true" counts as success.
 */
package com.jalvero.phonetoken.fragment;

import android.util.Log;
import android.widget.Toast;

import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ScanLoginListener implements OnResponseListener<JSONObject> {
	final TokenFragment owner;

	ScanLoginListener(TokenFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onStart(int what) {

	}

	@Override
	public void onSucceed(int what, Response<JSONObject> response) {
		/*
	* 扫描登录的回调
	* */
		Log.i("devlog", "扫描登录的网络请求成功onSucceed,response.get()=" + String.valueOf(response.get())
				+ "\nresponse.responsecode=" + response.responseCode());
		if (response != null) {
			try {
				JSONObject result = response.get();
				// getString throws JSONException when either field is missing. That lands in the
				// catch below, which records a failed login and shows a generic network-error
				// toast.
				String success = result.getString("success");
				String msg = result.getString("msg");
				if (success.equals("true")) {
					Toast.makeText(owner.getContext(), msg, Toast.LENGTH_SHORT).show();
					BuryingPointTracker.getInstance(owner.getContext()).onQrLoginSuccess();
					Log.i("devlog", "扫描登录的网络请求成功onSucceed,登录成功——msg=" + msg);
				} else {
					BuryingPointTracker.getInstance(owner.getContext()).onQrLoginFailed();
					Toast.makeText(owner.getContext(), msg, Toast.LENGTH_SHORT).show();
					Log.i("devlog", "扫描登录的网络请求成功onSucceed,登录失败——msg=" + msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				BuryingPointTracker.getInstance(owner.getContext()).onQrLoginFailed();
				Toast.makeText(owner.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
		// A failed request shows the same toast as a parse error, but records no tracker failure
		// event.
		Log.i("devlog", "扫描登录的网络请求失败 onFailed,登录失败");
		Toast.makeText(owner.getContext(), "网络异常", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFinish(int what) {

	}
}
