/*
 * Handler for PhoneTokenActivity that dispatches on msg.what: 0 clears exitPending, 1 re-enables
 * shareItem, and any other value is ignored.
 */
package com.jalvero.phonetoken;

import android.os.Handler;
import android.os.Message;

class PhoneTokenHandler extends Handler {
    final PhoneTokenActivity activity;

    PhoneTokenHandler(PhoneTokenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 0:
                this.activity.exitPending = false;
                return;
            case 1:
                // shareItem must already be set on the activity when message 1 arrives, or this
                // throws NullPointerException.
                this.activity.shareItem.setEnabled(true);
                return;
            default:
                return;
        }
    }
}
