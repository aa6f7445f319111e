/*
 * Handles the delayed timeout message GameFragment posts after a retry. If the wait dialog is
 * still set when it arrives, it shows a toast, dismisses the dialog and reveals the empty layout
 * so the user can retry.
 */
package com.jalvero.phonetoken.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class TimeoutHandler extends Handler {
	
	final GameFragment fragment;

	TimeoutHandler(GameFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages with any other what code are ignored.
		switch (msg.what) {
			case GameFragment.TIMEOUT:
				// Still waiting when the timeout fires: give up and show the retry layout
				if (fragment.waitDialog != null) {
					Toast.makeText(fragment.getContext(), "网络连接超时", Toast.LENGTH_SHORT).show();
					fragment.dismissWaitDialog();
					fragment.emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
	
}
