/*
 * Handles the login failure message: for what 1 it shows a request-failed toast while the wait
 * dialog is still open, then closes the dialog.
 */
package com.jalvero.phonetoken;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class LoginHandler extends Handler {
  final LoginActivity activity;

  LoginHandler(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // Only what 1 is handled; messages with any other code are ignored.
    switch (msg.what) {
      case 1:
        if (activity.waitDialog != null) {
          Toast.makeText(activity.getBaseContext(), "网络请求失败", Toast.LENGTH_SHORT).show();
        }
        activity.dismissWaitDialog();
        break;
    }
  }
}
