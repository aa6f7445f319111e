package com.jalvero.phonetoken.view;

import android.content.Context;
import android.support.v7.a.s;
import android.support.v7.a.t;
import android.view.View;

import com.jalvero.phonetoken.R;

public class NetworkDialog{

    Context context;
    s dialog = null;

    public NetworkDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new dialog and replaces the field. The listener dismisses whichever
     * dialog is current when clicked.
     */
    public void showDialog() {
        dialog = new t(context).b();
        dialog.show();
        //设置布局
        dialog.getWindow().setContentView(R.layout.dialog_network);

        //为按钮绑定点击事件监听器
        View bt_ok = dialog.getWindow().findViewById(R.id.bt_network);
        bt_ok.setOnClickListener(new NetworkDialogListener(this));
    }
}
