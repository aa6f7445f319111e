/*
 * Handles the server reply to an upload of stored tracking data for PhoneTokenActivity and records
 * the outcome in the activity's buryingPointUploaded flag. When errno parses to 0, the saved
 * "buryingpoint" preference entry is removed and the flag is set true. Any other errno, or a
 * network failure, sets the flag false and leaves the stored entry in place. A reply missing errno
 * or message throws JSONException, which is only printed, so the flag keeps its previous value.
 */
package com.jalvero.phonetoken;

import android.util.Log;

import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class BuryingPointUploadListener implements OnResponseListener<JSONObject> {
    final PhoneTokenActivity activity;

    BuryingPointUploadListener(PhoneTokenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        Log.i("zyy", "doUploadBuringPointHttp()\u57cb\u70b9\u63a5\u53e3\u63a5\u53e3code\u8fd4\u56de\u503c" + response.responseCode());
        Log.i("zyy", "doUploadBuringPointHttp()\u57cb\u70b9\u6570\u636e\u8bf7\u6c42\u6210\u529fonSucceed,\u8bf7\u6c42\u7ed3\u679c====" + response.get().toString());
        try {
            JSONObject object = response.get();
            Log.i("isUpBpData", object.toString());
            // errno arrives as a string and is parsed here; a non-numeric value throws
            // NumberFormatException, which the JSONException catch below does not handle.
            int errno = Integer.parseInt(object.getString("errno"));
            String message = object.getString("message");
            if (errno == 0) {
                // A success reply that lacks "status" throws here, before the stored entry is
                // removed or the flag is set.
                String status = object.getString("status");
                // Removal happens only after a confirmed errno of 0, so every other outcome keeps
                // the stored data.
                SharedPrefsUtil.remove(this.activity.getBaseContext(), "buryingpoint");
                this.activity.buryingPointUploaded = true;
                Log.i("zyy", "\u57cb\u70b9\u6570\u636e\u4e0a\u4f20\u6210\u529ferrno=" + errno + "message" + message);
                return;
            }
            this.activity.buryingPointUploaded = false;
            Log.i("zyy", "\u57cb\u70b9\u6570\u636e\u4e0a\u4f20\u5931\u8d25errno=" + errno + "message" + message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        this.activity.buryingPointUploaded = false;
        Log.i("zyy", "\u57cb\u70b9\u6570\u636e\u4e0a\u4f20\u5931\u8d25onFailed");
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onFinish(int what) {
    }
}
