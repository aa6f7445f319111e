/*
 * Exit button of the token-error dialog: wipes stored preferences, keeps the version name under
 * isFirstInstall, has the owner broadcast its exit, then starts the login screen and dismisses the
 * dialog.
 */
package com.jalvero.phonetoken.view;

import android.content.Intent;
import android.view.View;

import com.jalvero.phonetoken.LoginActivity;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

class LoginRedirectListener implements View.OnClickListener {
    final TokenErrorDialog owner;

    LoginRedirectListener(TokenErrorDialog tokenErrorDialog) {
        owner=tokenErrorDialog;
    }

    /**
     * The version name is written after clear so that it survives the wipe; a null versionName is
     * stored as the text null.
     */
    @Override
    public void onClick(View v) {
        //按钮点击事件，跳转到登陆页面
        //1.清除共享参数中存储的数据
        SharedPrefsUtil.clear(owner.context);
        //保存版本号的信息
        SharedPrefsUtil.put(owner.context, "isFirstInstall", owner.versionName + "");

        //2.需要退出主页面
        owner.exitApp();
        //3.跳转到登陆页面
        Intent intent = new Intent(owner.context, LoginActivity.class);
        owner.context.startActivity(intent);
        owner.dialog.dismiss();
    }
}
