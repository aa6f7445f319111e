/*
 * Shows a centred logout-confirmation dialog from a custom layout and passes itself to the two
 * button listeners, which read its context, dialog and handler fields. Cancel dismisses the dialog
 * and logs an event. Confirm dismisses it, logs another event and posts a delayed message to the
 * handler, which opens the login screen. showDialog must run before any click, because the
 * listeners use the dialog it creates.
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

public class ActionDialog {

    Context context;
    AlertDialog dialog = null;
    /**
     * Built together with the object, so the constructor must run on a thread that has a Looper,
     * since LoginHandler relies on Handler's no-argument constructor.
     */
    Handler handler = new LoginHandler(this);


    public ActionDialog(Context context) {
        this.context = context;
    }

    /*
    * 确认框，确认后跳转到登陆页面
    * */
    public void showDialog(){
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        //dialog特性设置
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        //设置布局
        window.setContentView(R.layout.action_logout_confirm);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.windowAnimations = R.style.Animation_Bottom_Rising;
        layoutParams.width= WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity= Gravity.CENTER;
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //为取消按钮绑定点击事件
        View bt_cancel= dialog.getWindow().findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new CancelActionListener(this));
        //为确认按钮绑定点击事件
        View bt_confirm= dialog.getWindow().findViewById(R.id.bt_confirm);
        bt_confirm.setOnClickListener(new ConfirmActionListener(this));

    }


}
