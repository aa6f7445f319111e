/*
 * Opens LoginActivity from the owning ActionDialog's context for any message, whatever its what
 * value; ConfirmActionListener posts one 500 ms after the logout dialog closes.
 */
package com.jalvero.phonetoken.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalvero.phonetoken.LoginActivity;

class LoginHandler extends Handler {
    final ActionDialog owner;

    LoginHandler(ActionDialog actionDialog) {
        owner=actionDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Intent intent = new Intent(owner.context,
                LoginActivity.class);
        owner.context.startActivity(intent);
    }
}
