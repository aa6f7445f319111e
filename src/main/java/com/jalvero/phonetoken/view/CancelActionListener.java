/*
 * Cancel button of the logout dialog: closes the dialog held by the given ActionDialog and records
 * a tracking event through its context.
 */
package com.jalvero.phonetoken.view;

import android.view.View;

import com.jalvero.phonetoken.util.BuryingPointTracker;

class CancelActionListener implements View.OnClickListener {
    final ActionDialog owner;

    CancelActionListener(ActionDialog actionDialog) {
        owner=actionDialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        BuryingPointTracker.getInstance(owner.context).trackEvent18();//埋点
    }
}
