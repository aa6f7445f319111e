/*
 * Reacts to the reply of a database upload made for MainActivity. When the reply's success field
 * is the string "true", it shows a toast with success and msg and clears the StatisticsStore
 * instance obtained with argument 1. Otherwise it only shows the toast. Network failures are
 * ignored, and a reply missing either field throws JSONException, which is printed without any
 * toast.
 */
package com.jalvero.phonetoken;

import android.widget.Toast;

import com.jalvero.phonetoken.db.StatisticsStore;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class DataUploadListener implements OnResponseListener<JSONObject> {
    final MainActivity activity;

    DataUploadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        try {
            JSONObject object = response.get();
            String success = object.getString("success");
            String msg = object.getString("msg");
            if (success.equals("true")) {
                Toast.makeText(this.activity.getApplicationContext(), "\u6570\u636e\u5e93\u4e0a\u4f20\u6210\u529fsuccess===" + success + "msg===" + msg, Toast.LENGTH_SHORT).show();
                // Clearing follows only a confirmed success, so local statistics survive any
                // rejected upload.
                StatisticsStore.getInstance(this.activity.getBaseContext(), 1).clear();
                return;
            }
            Toast.makeText(this.activity.getApplicationContext(), "success===" + success + "msg===" + msg, Toast.LENGTH_SHORT).show();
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
