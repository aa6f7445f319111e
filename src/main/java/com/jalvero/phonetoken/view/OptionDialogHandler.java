/*
 * Handles every message the same way, whatever it contains: it broadcasts the "ExitApp" action and
 * then finishes owner.context, which must be an Activity for the cast to succeed.
 */
package com.jalvero.phonetoken.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

// 退出对话框确认：广播退出应用并关闭所在的 activity
class OptionDialogHandler extends Handler {
    final OptionDialog owner;

    OptionDialogHandler(OptionDialog optionDialog) {
        owner = optionDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Intent intent = new Intent();
        intent.setAction("ExitApp");
        owner.context.sendBroadcast(intent);
        ((Activity) owner.context).finish();
    }
}
