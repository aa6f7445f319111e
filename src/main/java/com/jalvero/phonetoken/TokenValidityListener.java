/*
 * Handles the token validity reply for PhoneTokenActivity. When success is anything but "true",
 * the reply's msg is passed to the activity's tokenErrorDialog.showTokenError; a "true" success
 * does nothing further. Network failures are only logged. A missing success or msg field throws
 * JSONException, which is printed.
 */
package com.jalvero.phonetoken;

import android.util.Log;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class TokenValidityListener implements OnResponseListener<JSONObject> {
    final PhoneTokenActivity activity;

    TokenValidityListener(PhoneTokenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        Log.i("zyy", "\u9a8c\u8bc1TOKEN\u5931\u6548\u8bf7\u6c42\u6210\u529f------onSucceed");
        Log.i("zyy", "\u9a8c\u8bc1token\u5931\u6548\u8bf7\u6c42\u6210\u529f\u8fd4\u56de\u7801code------response.getcode" + response.responseCode());
        Log.i("zyy", "\u9a8c\u8bc1token\u5931\u6548\u8bf7\u6c42\u6210\u529f\u8fd4\u503c------response.get()" + String.valueOf(response.get()));
        try {
            JSONObject object = response.get();
            String success = object.getString("success");
            // msg is read before the success check, so a missing msg throws even on a "true"
            // reply.
            String msg = object.getString("msg");
            if (!success.equals("true")) {
                // Either branch passes the same msg to showTokenError, so the result does not
                // depend on this condition.
                if (msg.equals("") && msg == null && !msg.equals("null")) {
                    this.activity.tokenErrorDialog.showTokenError(msg);
                } else {
                    this.activity.tokenErrorDialog.showTokenError(msg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        Log.i("zyy", "\u9a8c\u8bc1TOKEN\u5931\u6548\u8bf7\u6c42\u5931\u8d25------onfailed");
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
