/*
 * Closes PhoneTokenActivity's dialog and, unless this is the first launch, continues to login, the
 * step VersionCheckListener leaves out when it shows the update dialog.
 */
package com.jalvero.phonetoken;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
  final PhoneTokenActivity activity;

  DialogDismissClickListener(PhoneTokenActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View arg0) {
    activity.dialog.dismiss();
    if (!activity.isFirstLaunch) {
      activity.login();
    }

  }

}
