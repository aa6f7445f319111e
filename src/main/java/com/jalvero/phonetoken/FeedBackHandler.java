/*
 * Handles the delayed failure message for the feedback request: for what 1 it shows a timeout
 * toast while the wait dialog is still open, then closes the dialog.
 */
package com.jalvero.phonetoken;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class FeedBackHandler extends Handler {
  final FeedBack activity;

  FeedBackHandler(FeedBack activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // FeedBackResponseListener.onFailed sends what 1 two seconds after a failure; other codes do
    // nothing.
    switch (msg.what) {
      case 1:
        if (activity.waitDialog != null) {
          Toast.makeText(activity.getBaseContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
        }
        activity.dismissWaitDialog();
        break;
    }
  }
}
