/*
 * Handles the unbind reply. On success it wipes the saved preferences, keeps a first-install
 * marker, exits and opens LoginActivity; otherwise it only shows the server message. Failures and
 * the start and finish callbacks do nothing.
 */
package com.jalvero.phonetoken;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class UnbindResponseListener implements OnResponseListener<JSONObject> {
  final Unbind activity;

  UnbindResponseListener(Unbind activity) {
    this.activity = activity;
  }

  @Override
  public void onStart(int what) {
  }

  @Override
  public void onSucceed(int what, Response<JSONObject> response) {
    JSONObject jsonData;
    try {
      jsonData = response.get();
      String success = jsonData.getString("success");
      String msg = jsonData.getString("msg");
      // Counted for every parsed reply, successful or not; a body without "success" or "msg"
      // throws first and is not counted.
      BuryingPointTracker.getInstance(activity.getBaseContext()).trackUnbind();

      if (success.equals("true")) {
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        /** 解绑清楚所有数据、在界面中退出应用程序, 清空已保存的所有数据、保存首次安装 */
        SharedPrefsUtil.clear(activity.getBaseContext());
        // Must follow clear(): if it were written before, the marker holding appVersion as a
        // string would be wiped with everything else.
        SharedPrefsUtil.put(activity.getBaseContext(), "isFirstInstall",
            String.valueOf(activity.appVersion));
        Log.i("yunyunshizhouge", "解绑清楚所有数据，保留安装数据，versionName:" + activity.appVersion);
        activity.exitApp();

        // Opens LoginActivity and finishes this screen, so pressing Back cannot return to the
        // unbound session.
        Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();

      } else {
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
      long networkMillis) {
  }

  @Override
  public void onFinish(int what) {
  }
}
