/*
 * Confirm button of OptionDialog: dismisses the dialog, then posts message 0 to the owner's
 * handler with a 500 ms delay.
 */
package com.jalvero.phonetoken.view;

import android.view.View;

class DismissAndDelayListener implements View.OnClickListener {
    final OptionDialog owner;

    DismissAndDelayListener(OptionDialog optionDialog) {

        owner=optionDialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
        owner.handler.sendEmptyMessageDelayed(0, 500);
    }
}
