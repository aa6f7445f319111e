/*
 * Shows an AlertDialog whose window content is replaced by the dialog_help layout; the dialog
 * closes when its OK button is tapped.
 */
package com.jalvero.phonetoken.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.jalvero.phonetoken.R;

/**
 * 未登录时的使用帮助提示框
 */
public class HelpDialog {
    Context context;
    AlertDialog dialog = null;

    public HelpDialog(Context context) {
        this.context = context;
    }

    public void show() {
        // Each call builds a new dialog and overwrites the field.
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        //设置布局
        dialog.getWindow().setContentView(R.layout.dialog_help);

        //为按钮绑定点击事件监听器
        View bt_ok = dialog.getWindow().findViewById(R.id.bt_help_ok);
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
