/*
 * Handles the login-verification reply. After parsing it closes the wait dialog and tracks the
 * attempt; on success it saves the token with "isFirst" set to false, then exits
 * VerificationAtivity. Unlike registration, no mobile number is stored. A failure posts code 1 to
 * timeoutHandler after two seconds.
 */
package com.jalvero.phonetoken;

import android.widget.Toast;

import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class VerificationTokenListener implements OnResponseListener<JSONObject> {
  final VerificationAtivity activity;

  VerificationTokenListener(VerificationAtivity activity) {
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
      // Placed after the two key reads, so a reply missing either key throws first and leaves the
      // wait dialog open.
      activity.dismissWaitDialog();
      BuryingPointTracker.getInstance(activity.getBaseContext()).trackLoginVerify();
      if (success.equals("true")) {
        // Read before the writes, so a success reply without "token" saves neither value.
        String token = jsonData.getString("token");
        SharedPrefsUtil.put(activity.getBaseContext(), "isFirst", false);
        SharedPrefsUtil.put(activity.getBaseContext(), "token", token);
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        activity.exitApp();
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
    activity.timeoutHandler.sendEmptyMessageDelayed(1, 2000);
  }

  @Override
  public void onFinish(int what) {
  }
}
