/*
 * Shows a centred dialog from the option layout with a rising window animation and a transparent
 * background, then binds its two buttons to listeners that read this object's fields. Cancel only
 * dismisses the dialog. Confirm dismisses it and posts message 0 to the OptionDialogHandler 500 ms
 * later. The dialog field is set only by showDialog, so it must run before any click.
 */
package com.jalvero.phonetoken.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvero.phonetoken.R;

public class OptionDialog {
    Context context;
    AlertDialog dialog = null;
    Handler handler=new OptionDialogHandler(this);

    public OptionDialog(Context context) {
        this.context = context;
    }

    /*
    * 显示对话框并绑定按钮事件
    * */
    public void showDialog() {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        //设置dialog的位置
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        //设置布局
        window.setContentView(R.layout.dialog_option);

        //window是dialog的窗体
        //动画效果
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.Animation_Bottom_Rising;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER; //居中
        // setAttributes applies width, height, animation and gravity together, and this CENTER
        // replaces the CENTER_HORIZONTAL set earlier through setGravity.
        window.setAttributes(layoutParams);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //为取消按钮绑定点击事件
        View bt_exit_cancel= dialog.getWindow().findViewById(R.id.bt_exit_cancel);
        bt_exit_cancel.setOnClickListener(new DismissDialogListener(this));

        //为确认按钮绑定点击事件
        View bt_exit_confirm= dialog.getWindow().findViewById(R.id.bt_exit_confirm);
        bt_exit_confirm.setOnClickListener(new DismissAndDelayListener(this));

    }

}
