/*
 * Computes the clock offset for MainActivity from a server time reply. The offset is the server's
 * time in seconds minus the local time in seconds from DateUtil. It is stored on the activity and
 * in preferences under "date_value", and then refreshCode(true) is called. A missing field or an
 * unparsable time skips the whole update.
 */
package com.jalvero.phonetoken;

import android.widget.Toast;

import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class TimeSyncListener implements OnResponseListener<JSONObject> {
    final MainActivity activity;

    TimeSyncListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSucceed(int what, Response<JSONObject> response) {
        try {
            JSONObject object = response.get();
            // timezone must be present, or JSONException skips the offset update.
            String timezone = object.getString("timezone");
            String synctime = object.getString("time");
            // For example, a server time of 1000 and a local time of 990 give a dateOffset of 10.
            // A non-numeric time throws NumberFormatException, which is not caught.
            this.activity.dateOffset = Long.parseLong(synctime) - DateUtil.parseToSeconds(DateUtil.getCurrentTime());
            Toast.makeText(this.activity.getBaseContext(), "time---" + synctime + "____" + String.valueOf(this.activity.dateOffset), Toast.LENGTH_SHORT).show();
            // The offset is saved before refreshCode runs, so the stored value already matches the
            // one in use.
            SharedPrefsUtil.put(this.activity.getBaseContext(), "date_value", this.activity.dateOffset);
            this.activity.refreshCode(true);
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
