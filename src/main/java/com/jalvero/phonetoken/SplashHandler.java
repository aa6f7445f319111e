/*
 * Any message ends the splash screen: it opens PhoneTokenActivity and finishes SplashActivity, so
 * pressing Back on the next screen does not return here.
 */
package com.jalvero.phonetoken;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {
  final SplashActivity activity;

  SplashHandler(SplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void handleMessage(Message message) {
    Intent intent = new Intent(activity.getBaseContext(), PhoneTokenActivity.class);
    activity.startActivity(intent);
    activity.finish();
  }

}
