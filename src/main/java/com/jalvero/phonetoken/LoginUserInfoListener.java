/*
 * Handles the user-information reply for LoginActivity. When success is "true", it reads the
 * profile fields from data and closes the wait dialog. It then saves login details to shared
 * preferences and opens VerificationAtivity, with mobile_bind deciding both the account value and
 * how much is saved. Any other success value, or a network failure, posts message 1 to the
 * activity handler after 2000 ms. A missing data field throws JSONException, which is only printed
 * and leaves the dialog open.
 */
package com.jalvero.phonetoken;

import android.content.Intent;
import android.util.Log;

import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LoginUserInfoListener implements OnResponseListener<JSONObject> {
    final LoginActivity activity;

    LoginUserInfoListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        try {
            JSONObject obj = response.get();
            if (obj.getString("success").equals("true")) {
                JSONObject data = obj.getJSONObject("data");
                String name = data.getString("username");
                String nickname = data.getString("nickname");
                String avatar = data.getString("avatar");
                String mobile_bind = data.getString("mobile_bind");
                String mobile_validate = data.getString("mobile_validate");
                String app_validate = data.getString("app_validate");
                Log.i("zyy", "\u7528\u6237\u4fe1\u606finfo:username=" + name + "\nnickname=" + nickname + "\navatar=" + avatar + "\nmobile_bind=" + mobile_bind + "\nmobile_validate=" + mobile_validate + "\napp_validate=" + app_validate);
                // mobile_bind arrives as a string; a non-numeric value throws
                // NumberFormatException, which is not caught here.
                int mobilebindnum = Integer.parseInt(mobile_bind);
                this.activity.dismissWaitDialog();
                Intent intent;
                // With mobile_bind 1, account becomes "1" and six values are saved, including the
                // bound mobile, before verification opens with type "1".
                if (mobilebindnum == 1) {
                    this.activity.account = "1";
                    // mobile is read only in this branch, and its absence throws before any
                    // preference is written.
                    String mobile = data.getString("mobile");
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "username", name);
                    // The password saved comes from the activity, not from the reply.
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "password", this.activity.password);
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "nickname", nickname);
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "avatar", avatar);
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "mobile", mobile);
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "uid", this.activity.uid);
                    intent = new Intent(this.activity.getBaseContext(), VerificationAtivity.class);
                    intent.putExtra("type", "1");
                    this.activity.startActivity(intent);
                } else if (mobilebindnum == 0) {
                    this.activity.account = "2";
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "username", name);
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "password", this.activity.password);
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "uid", this.activity.uid);
                    SharedPrefsUtil.put(this.activity.getBaseContext(), "avatar", avatar);
                    this.activity.dismissWaitDialog();
                    intent = new Intent(this.activity.getBaseContext(), VerificationAtivity.class);
                    intent.putExtra("type", this.activity.account);
                    this.activity.startActivity(intent);
                }
            } else {
                this.activity.handler.sendEmptyMessageDelayed(1, 2000);
            }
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
