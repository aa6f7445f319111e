/*
 * Broadcast receiver tied to one BaseActivity; any broadcast it is given, whatever its action or
 * extras, finishes that activity.
 */
package com.jalvero.phonetoken;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FinishActivityReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    FinishActivityReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.finish();
    }
}
