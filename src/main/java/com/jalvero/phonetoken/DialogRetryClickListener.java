/*
 * Retry button handler with the same effect as the confirm one: it calls installOrDownloadApk
 * again, then dismisses the dialog.
 */
package com.jalvero.phonetoken;

import android.view.View;

class DialogRetryClickListener implements View.OnClickListener {
  final PhoneTokenActivity activity;

  DialogRetryClickListener(PhoneTokenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View arg0) {
    activity.installOrDownloadApk();
    activity.dialog.dismiss();
  }
}
