/*
 * Checks the reply to a stored-password validity request made by PhoneTokenActivity. A success of
 * "true" calls checkTokenValid, so the token check runs only after the password passes. A success
 * of "false" shows a fixed toast, opens LoginActivity, wipes all shared preferences and then
 * re-stores currentVersion under "isFirstInstall". Any other success value, a network failure or a
 * JSON error does nothing beyond logging.
 */
package com.jalvero.phonetoken;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class PasswordValidityListener implements OnResponseListener<JSONObject> {
    final PhoneTokenActivity activity;

    PasswordValidityListener(PhoneTokenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        Log.i("zyy", "\u9a8c\u8bc1\u5bc6\u7801\u5931\u6548\u8bf7\u6c42\u6210\u529f------onSucceed");
        Log.i("zyy", "\u9a8c\u8bc1\u5bc6\u7801\u5931\u6548\u8bf7\u6c42\u6210\u529f\u8fd4\u56de\u7801code------response.getcode" + response.responseCode());
        Log.i("zyy", "\u9a8c\u8bc1\u5bc6\u7801\u5931\u6548\u8bf7\u6c42\u6210\u529f\u8fd4\u503c------response.get()" + String.valueOf(response.get()));
        // response.get() sits outside the try; only the field reads inside can raise the caught
        // JSONException.
        JSONObject object = response.get();
        try {
            String success = object.getString("success");
            String pass = (String) SharedPrefsUtil.get(this.activity.getBaseContext(), "password", "");
            Intent intent;
            if (success.equals("true")) {
                this.activity.checkTokenValid();
                return;
            } else if (success.equals("false")) {
                JSONObject errors = object.getJSONObject("errors");
                // errors must contain both username and password keys, or JSONException skips
                // every logout step that follows.
                errors.getString("username");
                errors.getString("password");
                Toast.makeText(this.activity.getBaseContext(), "\u5bc6\u7801\u5df2\u66f4\u6539\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", Toast.LENGTH_SHORT).show();
                intent = new Intent(this.activity.getBaseContext(), LoginActivity.class);
                this.activity.startActivity(intent);
                // clear runs before the put so the version survives the wipe; swapping the two
                // would erase it.
                SharedPrefsUtil.clear(this.activity.getBaseContext());
                SharedPrefsUtil.put(this.activity.getBaseContext(), "isFirstInstall", String.valueOf(this.activity.currentVersion));
                return;
            } else {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        Log.i("zyy", "\u9a8c\u8bc1\u5bc6\u7801\u5931\u6548\u8bf7\u6c42\u5931\u8d25------onFailed()");
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
