/*
 * Shows a plain AlertDialog with the network layout, whose single button shows a toast and closes
 * the dialog. That listener reads the context and dialog fields, so showDialog must run first.
 */
package com.jalvero.phonetoken.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.jalvero.phonetoken.R;

public class NetworkDialog{

    Context context;
    AlertDialog dialog = null;

    public NetworkDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        //设置布局
        dialog.getWindow().setContentView(R.layout.dialog_network);

        //为按钮绑定点击事件监听器
        View bt_ok = dialog.getWindow().findViewById(R.id.bt_network);
        bt_ok.setOnClickListener(new NetworkDialogListener(this));
    }
}
