/*
 * Receives the NoHttp result of the feedback submission. A reply closes the wait dialog, shows the
 * server's msg text and finishes FeedBack when success is "true". A failure is passed to
 * FeedBackHandler as message 1 after 2000 ms, and that handler shows the timeout toast.
 */
package com.jalvero.phonetoken;

import android.widget.Toast;

import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import org.json.JSONException;
import org.json.JSONObject;

class FeedBackResponseListener implements OnResponseListener<JSONObject> {
  final FeedBack activity;

  FeedBackResponseListener(FeedBack activity) {
    this.activity = activity;
  }

  @Override
  public void onStart(int what) {
  }

  @Override
  public void onSucceed(int what, Response<JSONObject> response) {
    try {
      JSONObject jsonData = response.get();
      // The dialog closes before any key is read, so a reply without msg or success still closes
      // it, and the JSONException is only printed.
      activity.dismissWaitDialog();
      Toast.makeText(activity.getApplicationContext(), jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
      // success is read as a string and compared with "true"; any other value leaves FeedBack
      // open.
      if (jsonData.getString("success").equals("true")) {
        activity.finish();
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onFailed(int what, String url, Object tag, Exception exception, int responseCode,
      long networkMillis) {
    // The two-second delay comes before FeedBackHandler shows the timeout toast and closes the
    // dialog.
    activity.handler.sendEmptyMessageDelayed(1, 2000);
  }

  @Override
  public void onFinish(int what) {
  }
}
