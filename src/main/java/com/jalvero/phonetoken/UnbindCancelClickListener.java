/*
 * Cancel button of the unbind confirmation: shows a short toast acknowledging the cancel and
 * closes the confirmAlert dialog without touching any data.
 */
package com.jalvero.phonetoken;

import android.view.View;
import android.widget.Toast;

class UnbindCancelClickListener implements View.OnClickListener {
  final Unbind activity;

  UnbindCancelClickListener(Unbind activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View arg0) {
    Toast.makeText(activity, "你点击了取消", Toast.LENGTH_SHORT).show();
    activity.confirmAlert.dismiss();
  }
}
