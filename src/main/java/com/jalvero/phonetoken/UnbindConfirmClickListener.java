/*
 * Confirm button of the unbind dialog. It closes the confirmation first, then sends the unbind
 * request only when NetworkUtil reports a network type other than "none"; with no network it shows
 * the network dialog instead.
 */
package com.jalvero.phonetoken;

import android.view.View;

import com.jalvero.phonetoken.util.NetworkUtil;

class UnbindConfirmClickListener implements View.OnClickListener {
  final Unbind activity;

  UnbindConfirmClickListener(Unbind activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View arg0) {
    activity.confirmAlert.dismiss();
    if (NetworkUtil.getInstance(activity.getApplicationContext()).getNetworkType().equals("none")) {
      activity.networkDialog.showDialog();
    } else {
      activity.requestUnbind();
    }
  }
}
