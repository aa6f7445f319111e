/*
 * Handles the login request reply for LoginActivity. A login event is recorded through
 * BuryingPointTracker before the reply is inspected, so every successful response is counted
 * whether or not the login itself succeeded. On success, uid is stored on the activity and
 * loadUserInfo is called. On rejection, the wait dialog is closed and the password error text is
 * shown, or a fixed message when that text is empty or "null". A network failure posts message 1
 * to the activity handler after 2000 ms.
 */
package com.jalvero.phonetoken;

import android.util.Log;
import android.widget.Toast;

import com.jalvero.phonetoken.util.BuryingPointTracker;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LoginResponseListener implements OnResponseListener<JSONObject> {
    final LoginActivity activity;

    LoginResponseListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        try {
            BuryingPointTracker.getInstance(this.activity.getBaseContext()).recordLogin();
            JSONObject obj = response.get();
            if (obj.getString("success").equals("true")) {
                this.activity.uid = obj.getString("uid");
                // The wait dialog stays open on this path; only the rejection path below dismisses
                // it.
                this.activity.loadUserInfo();
                return;
            }
            this.activity.dismissWaitDialog();
            String errorInfo = obj.getJSONObject("errors").getString("password");
            // An empty string and the literal text "null" both count as no password error and fall
            // to the fixed toast.
            if (errorInfo == null || errorInfo.equals("") || errorInfo.equals("null")) {
                Toast.makeText(this.activity.getBaseContext(), "\u4e0d\u5b58\u5728\u8be5\u7528\u6237", Toast.LENGTH_SHORT).show();
                Log.i("zyy", "password=" + errorInfo);
                return;
            }
            Toast.makeText(this.activity.getBaseContext(), errorInfo, Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        this.activity.handler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
