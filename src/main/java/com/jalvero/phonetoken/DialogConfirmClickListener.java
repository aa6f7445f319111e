/*
 * Confirm button handler: runs PhoneTokenActivity.installOrDownloadApk and then dismisses the
 * activity's dialog, the same two steps DialogRetryClickListener takes.
 */
package com.jalvero.phonetoken;

import android.view.View;

class DialogConfirmClickListener implements View.OnClickListener {
  final PhoneTokenActivity activity;

  DialogConfirmClickListener(PhoneTokenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View arg0) {
    activity.installOrDownloadApk();
    activity.dialog.dismiss();
  }
}
