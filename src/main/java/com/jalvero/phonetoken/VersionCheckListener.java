/*
 * Handles the app version check for PhoneTokenActivity. A successful reply copies the update
 * details into the activity, then shows the update dialog when the server version is higher, or
 * otherwise goes on to login; login is skipped on the first launch. updateCheckDone records
 * whether the check completed, and a failed request also sets installStatsPending.
 */
package com.jalvero.phonetoken;

import android.util.Log;
import android.widget.Toast;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class VersionCheckListener implements OnResponseListener<JSONObject> {
  final PhoneTokenActivity activity;

  VersionCheckListener(PhoneTokenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart(int what) {
  }

  @Override
  public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
      long networkMillis) {
    // Even when the check fails, a returning user still continues to login.
    if (!activity.isFirstLaunch) {
      activity.login();
    }
    activity.updateCheckDone = false;
    activity.installStatsPending = true;
    Log.i("zyy", "验证版本请求失败------onfailed");
  }

  @Override
  public void onFinish(int what) {
  }

  @Override
  public void onSucceed(int what, Response<JSONObject> response) {
    Log.i("zyy", "验证版本请求成功------onSucceed");
    Log.i("zyy", "验证版本请求成功返回码code------response.getcode" + response.responseCode());
    Log.i("zyy", "验证版本请求成功返值------response.get()" + response.get());
    JSONObject jsonData;
    try {
      jsonData = response.get();
      if (jsonData.getString("success").equals("true")) {
        // Versions compare as floats: "2.1" parses to 2.1f and beats a currentVersion of 2.0. A
        // missing key throws before any later field is set.
        activity.latestVersion = Float.parseFloat(jsonData.getString("version"));

        activity.forceUpdate = jsonData.getString("force");
        activity.updateSize = jsonData.getString("size");
        activity.apkSha1 = jsonData.getString("sha1");
        activity.downloadUrl = jsonData.getString("download");
        activity.updateDescription = jsonData.getString("description");
        if (activity.latestVersion > activity.currentVersion) {
          Log.i("zyy", "装备更新app------");
          // Login is not called here; DialogDismissClickListener calls it when the user closes
          // this dialog.
          activity.showUpdateDialog();
        } else if (!activity.isFirstLaunch) {
          activity.login();
        }

        activity.updateCheckDone = true;
      } else {
        String msg = jsonData.getString("msg");
        Toast.makeText(activity.getBaseContext(), msg, Toast.LENGTH_SHORT).show();
        if (!activity.isFirstLaunch) {
          activity.login();
        }
        activity.updateCheckDone = false;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
