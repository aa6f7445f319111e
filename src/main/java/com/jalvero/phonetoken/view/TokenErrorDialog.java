/*
 * Shows a non-cancelable dialog from the token-error layout, whose exit button clears stored data,
 * calls exitApp and opens the login screen through LoginRedirectListener. That listener reads the
 * context, dialog and versionName fields; the result text is only logged.
 */
package com.jalvero.phonetoken.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.jalvero.phonetoken.BaseActivity;
import com.jalvero.phonetoken.R;

/**
 * token验证失败时的提示框
 */
public class TokenErrorDialog extends BaseActivity {
    Context context;
    AlertDialog dialog = null;
    String versionName;

    public TokenErrorDialog(Context context,String versionName) {
        this.context = context;
        this.versionName=versionName;
        Log.i("appdevver","token验证消失框的获取的版本号versionName："+versionName);
    }

    public void showTokenError(String result) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        // setCancelable(false) stops back presses and outside taps from closing it, so the user
        // closes it through the exit button.
        dialog.setCancelable(false);
        //设置布局
        dialog.getWindow().setContentView(R.layout.dialog_token_error);
        Log.i("appdev","token失败原因:"+result);

        //为按钮绑定点击事件监听器
        View bt_exit = dialog.getWindow().findViewById(R.id.bt_exit);
        bt_exit.setOnClickListener(new LoginRedirectListener(this));

    }
    /*
    * 发送退出广播并结束当前页面
    * */
    protected void exitApp() {
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        // Sent through the stored context, so receivers registered for the ExitApp action get it.
        context.sendBroadcast(intent);
        this.finish();
    }
}
