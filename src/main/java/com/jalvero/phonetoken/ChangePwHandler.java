/*
 * Handles message code 1, the code ChangePwResponseListener posts after a failed request. While
 * ChangePw has a progress dialog it shows a timeout toast and dismisses the dialog; other codes
 * are ignored.
 */
package com.jalvero.phonetoken;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ChangePwHandler extends Handler {
	final ChangePw activity;
	ChangePwHandler(ChangePw activity){
		this.activity = activity;
	}
	@Override
    public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			if (activity.dialog != null) {
				Toast.makeText(activity.getBaseContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
				activity.dismissProgress();
			}
			break;
		}
	}

}
