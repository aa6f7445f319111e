/*
 * Handles the change-password reply, a JSON body whose "success" and "msg" decide between two
 * outcomes: save the new password and close ChangePw, or only show the message. A failed request
 * instead posts code 1 to the activity's handler two seconds later.
 */
package com.jalvero.phonetoken;

import android.util.Log;
import android.widget.Toast;

import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class ChangePwResponseListener implements OnResponseListener<JSONObject> {
  final ChangePw activity;

  ChangePwResponseListener(ChangePw activity) {
    this.activity = activity;
  }

  @Override
  public void onStart(int what) {}

  @Override
  public void onSucceed(int what, Response<JSONObject> response) {
    JSONObject jsonData;
    try {
      jsonData = response.get();
      String success = jsonData.getString("success");
      String msg = jsonData.getString("msg");
      // The dialog is dismissed only after both keys are read, so a body missing either one throws
      // JSONException and leaves it open.
      activity.dismissProgress();
      Log.i("changpw", "changpw+response.get()" + response.get());

      // Tracked before the result is checked, so rejected changes are counted too.
      BuryingPointTracker.getInstance(activity.getBaseContext()).trackChangePassword();
      if (success.equals("true")) {

        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        // Saves the value ChangePwSecondWatcher last copied from the new-password box.
        SharedPrefsUtil.put(activity.getBaseContext(), "password", activity.newPw);

        // Clearing the boxes fires the three watchers, which reset oldPw, newPw and confirmPw to
        // null.
        activity.mOldPw.setText("");
        activity.mNewPw.setText("");
        activity.mConfirmPw.setText("");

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
    activity.handler.sendEmptyMessageDelayed(1, 2000);
  }

  @Override
  public void onFinish(int what) {}
}
