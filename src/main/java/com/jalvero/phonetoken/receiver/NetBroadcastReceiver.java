/*
 * Forwards connectivity-change broadcasts to each handler in the static mListeners list; adding
 * and removing listeners is up to the callers.
 */
package com.jalvero.phonetoken.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 网络变化广播：通知所有登记的监听者
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
	public static ArrayList<netEventHandler> mListeners = new ArrayList<netEventHandler>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
			// The loop runs over a copy, so a handler can add or remove listeners inside
			// onNetChange without a ConcurrentModificationException.
			for (netEventHandler handler : new ArrayList<netEventHandler>(mListeners)) {
				handler.onNetChange();
			}
		}
	}

	public interface netEventHandler {
		void onNetChange();
	}
}
