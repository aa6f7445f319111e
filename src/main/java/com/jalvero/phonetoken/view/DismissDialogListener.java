/*
 * Cancel button of OptionDialog: only dismisses the dialog, with no message or tracking.
 */
package com.jalvero.phonetoken.view;

import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final OptionDialog owner;

    DismissDialogListener(OptionDialog optionDialog) {

        owner=optionDialog;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
