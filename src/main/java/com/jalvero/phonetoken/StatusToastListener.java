/*
 * Shows the success and msg fields of a JSON reply for MainActivity as a short toast. Both
 * branches of the check build the same toast, so every reply that has both fields is shown the
 * same way. A reply missing either field throws JSONException, which is printed without a toast.
 * Network failures are ignored.
 */
package com.jalvero.phonetoken;

import android.widget.Toast;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class StatusToastListener implements OnResponseListener<JSONObject> {
    final MainActivity activity;

    StatusToastListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        try {
            JSONObject object = response.get();
            String success = object.getString("success");
            String msg = object.getString("msg");
            if (success.equals(Boolean.valueOf(true))) {
                Toast.makeText(this.activity.getApplicationContext(), "success===" + success + "msg===" + msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this.activity.getApplicationContext(), "success===" + success + "msg===" + msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
