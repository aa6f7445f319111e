/*
 * Button of the network dialog: shows a long toast through the stored context asking the user to
 * connect, then dismisses the dialog.
 */
package com.jalvero.phonetoken.view;

import android.view.View;
import android.widget.Toast;

class NetworkDialogListener implements View.OnClickListener {
    final NetworkDialog owner;

    NetworkDialogListener(NetworkDialog networkDialog) {
        owner=networkDialog;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(owner.context, "请链接网络", Toast.LENGTH_LONG)
                .show();
        owner.dialog.dismiss();
    }
}
