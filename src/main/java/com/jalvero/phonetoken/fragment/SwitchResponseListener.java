/*
 * Applies the server's switch answer to MenuFragment. When errno is 0, a value of 0 hides the
 * complaint sections, and any other value is saved under the preference key and shows them. A
 * non-zero errno, a JSON error or a failed request leaves the sections as onViewCreated set them,
 * which is hidden.
 */
package com.jalvero.phonetoken.fragment;

import android.util.Log;

import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class SwitchResponseListener implements OnResponseListener<JSONObject> {
	
	final MenuFragment fragment;
	
	SwitchResponseListener(MenuFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onStart(int what) {
	}

	@Override
	public void onSucceed(int what, Response<JSONObject> response) {
		try {
			JSONObject obj = response.get();
			int errno = obj.getInt("errno");
			if (errno == 0) {
				int value = obj.getInt("value");
				if (value == 0) {
					Log.i("PhoneToken", "开关关闭的，不显示");
					fragment.hideSections();
				} else {
					// Only non-zero answers are stored, so this listener never sets the saved
					// value back to 0.
					SharedPrefsUtil.put(fragment.getContext(), "switchvalue", value);
					Log.i("PhoneToken", "开关打开的，显示");
					fragment.showSections();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
		
	}

	@Override
	public void onFinish(int what) {
	}
}
