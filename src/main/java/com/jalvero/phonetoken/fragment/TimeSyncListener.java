/*
 * Receives the server time requested by TokenFragment.requestServerTime, stores the offset between
 * the server and device clocks, and regenerates the displayed code with it. Request failures do
 * nothing, so the previously stored offset stays in use.
 */
package com.jalvero.phonetoken.fragment;

import android.widget.Toast;

import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class TimeSyncListener implements OnResponseListener<JSONObject> {
	final TokenFragment owner;

	TimeSyncListener(TokenFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onStart(int what) {
	}

	@Override
	public void onSucceed(int what, Response<JSONObject> response) {
		/*
	* 校准时间请求的回调
	* */
		try {
			JSONObject result = response.get();
			String timezone = result.getString("timezone");
			String time = result.getString("time");
			if (owner.showSyncToast) {
				Toast.makeText(owner.getContext(), "校准时间成功", 3000).show();
			}
			// Offset in the units of parseToSeconds: a server time of 1000 with the device at 990
			// gives 10, which refreshCode then adds to the device clock.
			owner.timeOffset = Long.parseLong(time) - DateUtil.parseToSeconds(DateUtil.getCurrentTime());
			// Must be saved before refreshCode, because refreshCode reloads timeOffset from the
			// "date_value" preference rather than reading the field.
			SharedPrefsUtil.put(owner.getContext(), "date_value", owner.timeOffset);
			owner.refreshCode();
			owner.circleProgress.setCenterText(owner.codeText);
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
