/*
 * Treats any message as a timeout for ComplainFindActivity: the toast appears only while a dialog
 * reference exists, but dismissProgress runs every time.
 */
package com.jalvero.phonetoken;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ComplainFindTimeoutHandler extends Handler {
	final ComplainFindActivity activity;
	ComplainFindTimeoutHandler(ComplainFindActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (activity.dialog != null) {
			Toast.makeText(activity.getBaseContext(), "网络请求超时", Toast.LENGTH_SHORT).show();
		}
		activity.dismissProgress();
	}

}
