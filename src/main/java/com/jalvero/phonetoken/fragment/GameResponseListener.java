/*
 * Turns the games response into GameInfo entries. It dismisses the wait dialog and shows the empty
 * layout when the body is null or empty. Otherwise it reads the data array, appends one entry per
 * element to the fragment's list, and sets a new adapter on the list view. A JSON error clears the
 * list and shows the empty layout, and a failed request also shows it.
 */
package com.jalvero.phonetoken.fragment;

import android.util.Log;
import android.view.View;

import com.jalvero.phonetoken.adapter.GameListAdapter;
import com.jalvero.phonetoken.model.GameInfo;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GameResponseListener implements OnResponseListener<JSONObject> {
	
	final GameFragment fragment;

	GameResponseListener(GameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onStart(int what) {
	}

	@Override
	public void onSucceed(int what, Response<JSONObject> response) {
		Log.i("PhoneToken", "游戏界面请求code码:" + response.responseCode());
		Log.i("PhoneToken", "游戏界面请求结果:" + response.get());
		try {
			fragment.dismissWaitDialog();
			fragment.response = response.get();
			// A null body, or one whose string form is empty, shows the empty layout and stops
			// here.
			if (null != fragment.response && !fragment.response.toString().equals("")) {
				fragment.emptyLayout.setVisibility(View.GONE);
			} else {
				fragment.emptyLayout.setVisibility(View.VISIBLE);
				return;
			}
			// The value is discarded, but a missing status key throws JSONException and sends the
			// whole response to the catch block.
			fragment.response.getString("status");
			JSONArray array = fragment.response.getJSONArray("data");
			// Each element needs all five string keys. One missing key aborts the loop, and the
			// catch block clears the entries already added.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				GameInfo info = new GameInfo();
				info.setImage(obj.getString("image"));
				info.setName(obj.getString("name"));
				info.setMessage(obj.getString("message"));
				info.setUrl(obj.getString("url"));
				info.setLid(obj.getString("lid"));
				Log.i("PhoneToken", "GameInfo内容" + info.toString());
				fragment.games.add(info);
				Log.i("PhoneToken", "list内容" + fragment.games.toString());
			}
			// The adapter is built only after the loop, so the list view receives the complete
			// list at once.
			fragment.adapter = new GameListAdapter(fragment.getContext(), fragment.games, fragment.gameList);
			fragment.gameList.setAdapter(fragment.adapter);
			Log.i("PhoneToken", "GameAdapter成功填充适配器");
		} catch (JSONException e) {
			e.printStackTrace();
			fragment.games.clear();
			fragment.emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
		fragment.dismissWaitDialog();
		fragment.emptyLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinish(int what) {
		// dismissWaitDialog does nothing when the dialog is already null, so calling it again
		// after onSucceed or onFailed is harmless.
		fragment.dismissWaitDialog();
	}
}
