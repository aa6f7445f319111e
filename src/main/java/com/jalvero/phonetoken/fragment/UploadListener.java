/*
 * Handles the server reply to the code upload from TokenFragment.uploadData. When the reply has
 * "success" equal to the string "true", the rows in StatisticsStore are cleared so uploaded codes
 * are not sent again. Any other reply, a parse error or a failed request leaves the rows for the
 * next upload in onStop.
 */
package com.jalvero.phonetoken.fragment;

import android.util.Log;

import com.jalvero.phonetoken.db.StatisticsStore;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.util.Map;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

class UploadListener implements OnResponseListener<JSONObject> {
	final TokenFragment owner;

	UploadListener(TokenFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onStart(int what) {

	}

	@Override
	public void onSucceed(int what, Response<JSONObject> response) {
		/*
	* 动态密码和时间的上传成功/失败的回调
	* */
		Log.i("devlog", "动态密码和对应时间戳上传成功onSucceed");
		Log.i("devlog", "动态密码和对应时间戳上传成功onSucceed,返回码code= =" + response.responseCode());
		Log.i("devlog", "动态密码和对应时间戳上传成功onSucceed,返回结果= =" + String.valueOf(response.get()));
		try {
			if (response != null) {
				JSONObject result = response.get();
				// A null or empty JSON object is treated like a failure and keeps the stored rows.
				if (result != null && result.length() != 0) {
					// A missing "success" or "msg" field throws JSONException, which is caught
					// below and also keeps the rows.
					String success = result.getString("success");
					String msg = result.getString("msg");
					if (success.equals("true")) {
						Map date = StatisticsStore.getInstance(owner.getContext(), TokenFragment.TABLE_TOKEN).queryAll();
						Log.i("devlog", "动态密码数据库上传成功success=true-----" + new Gson().toJson(date) + "response.get();" + String.valueOf(response.get()));
						//清除数据库中的数据
						StatisticsStore.getInstance(owner.getContext(), TokenFragment.TABLE_TOKEN).clear();
						Log.i("devlog", "动态密码数据库清除成功" + String.valueOf(response.get()));
						// The store is queried again only to log its contents after the clear.
						Map date1 = StatisticsStore.getInstance(owner.getContext(), TokenFragment.TABLE_TOKEN).queryAll();
						Log.i("devlog", "动态密码数据库上传成功success，清除数据库的数据检测数据库还是否存在数据。date1=" + new Gson().toJson(date1));
					} else {
						Log.i("devlog", "动态密码数据库上传失败success=false");
					}
				}
			} else {
				Log.i("devlog", "动态密码数据库上传失败,网络请求数据为空，网络未返回数据");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
		Log.i("devlog", "动态密码数据库上传失败，onFailed");
	}

	@Override
	public void onFinish(int what) {

	}
}
