/*
 * Confirm button of the logout dialog: dismisses it, records a tracking event and posts message 0
 * to the owner's handler after 500 ms, which then opens the login screen.
 */
package com.jalvero.phonetoken.view;

import android.view.View;

import com.jalvero.phonetoken.util.BuryingPointTracker;

class ConfirmActionListener implements View.OnClickListener {
    final ActionDialog owner;

    ConfirmActionListener(ActionDialog actionDialog) {
        owner=actionDialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        BuryingPointTracker.getInstance(owner.context).trackEvent17();//埋点
        owner.handler.sendEmptyMessageDelayed(0, 500);
    }
}
