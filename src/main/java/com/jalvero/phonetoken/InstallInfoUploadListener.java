/*
 * Processes the reply to the install-information upload for PhoneTokenActivity and stores the
 * result under the "isFirstInstall" preference key. errno 0 stores the activity's currentVersion
 * as a string, while errno -1 or a network failure stores boolean true. Any other errno leaves the
 * key untouched. The same key can therefore hold either a string or a boolean depending on the
 * outcome, and code reading it must allow for both. JSON errors are printed and change nothing.
 */
package com.jalvero.phonetoken;

import android.annotation.SuppressLint;
import android.util.Log;

import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class InstallInfoUploadListener implements OnResponseListener<JSONObject> {
    final PhoneTokenActivity activity;

    InstallInfoUploadListener(PhoneTokenActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onSucceed(int what, Response<JSONObject> response) {
        Log.i("doUpLoadUserInstallInfo", "\u7528\u6237\u5b89\u88c5\u4fe1\u606f\u4e0a\u4f20\u8bf7\u6c42\u6210\u529f\uff08\uff09\u53ea\u4e0a\u4f20\u4e00\u6b21------onSucceed");
        Log.i("doUpLoadUserInstallInfo", "\u7528\u6237\u54b1\u5e84\u4fe1\u606f\u4e0a\u4f20\u8bf7\u6c42\u6210\u529f\u8fd4\u56de\u7801code------response.getcode" + response.responseCode());
        Log.i("doUpLoadUserInstallInfo", "\u7528\u6237\u5b89\u88c5\u4fe1\u606f\u4e0a\u4f20\u8bf7\u6c42\u6210\u529f\u8fd4\u503c------response.get()" + String.valueOf(response.get()));
        try {
            JSONObject object = response.get();
            // errno is a string parsed to int; a non-numeric value throws NumberFormatException,
            // which the catch does not cover.
            int errno = Integer.parseInt(object.getString("errno"));
            if (errno == 0) {
                // status must be an int and message must be present, or JSONException is thrown
                // before the version is stored.
                int status = object.getInt("status");
                String message = object.getString("message");
                Log.i("doUpLoadUserInstallInfoResponseListener", "\u5b89\u88c5\u4e0a\u4f20\u4fe1\u606f\u6210\u529ferrno" + errno);
                // For example, a currentVersion of 5 is saved as the string "5".
                SharedPrefsUtil.put(this.activity.getBaseContext(), "isFirstInstall", String.valueOf(this.activity.currentVersion));
                return;
            } else if (errno == -1) {
                SharedPrefsUtil.put(this.activity.getBaseContext(), "isFirstInstall", true);
                Log.i("doUpLoadUserInstallInfoResponseListener", "\u5b89\u88c5\u4e0a\u4f20\u4fe1\u606f\u5931\u8d25errno" + errno);
                return;
            } else {
                // Any errno other than 0 or -1 leaves "isFirstInstall" exactly as it was.
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        Log.i("doUpLoadUserInstallInfo", "\u7528\u6237\u5b89\u88c5\u4fe1\u606f\u4e0a\u4f20\u8bf7\u6c42\u5931\u8d25\uff08\uff09\u53ea\u4e0a\u4f20\u4e00\u6b21------onfailed");
        SharedPrefsUtil.put(this.activity.getBaseContext(), "isFirstInstall", true);
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
