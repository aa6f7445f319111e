/*
 * Shows the server's "msg" as a toast on either outcome and changes no state; the failure, start
 * and finish callbacks are left empty.
 */
package com.jalvero.phonetoken;

import android.widget.Toast;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class VerificationResultListener implements OnResponseListener<JSONObject> {
  final VerificationAtivity activity;

  VerificationResultListener(VerificationAtivity activity) {
    this.activity = activity;
  }

  @Override
  public void onStart(int what) {
  }

  @Override
  public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
      long networkMillis) {
  }

  @Override
  public void onSucceed(int what, Response<JSONObject> response) {
    JSONObject jsonData;
    try {
      jsonData = response.get();
      // Both keys are required; if either is missing, processing ends in the catch block.
      String success = jsonData.getString("success");
      String msg = jsonData.getString("msg");
      if (success.equals("true")) {
        // The value is discarded, but the lookup still acts as a check: a success reply without
        // "token" throws JSONException and no toast appears.
        jsonData.getString("token");
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
      } else {
        Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFinish(int what) {
  }
}
