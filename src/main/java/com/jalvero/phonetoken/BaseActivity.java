/*
 * Base activity that shows acticity_base, registers exitReceiver for the "ExitApp" broadcast
 * action in onResume and unregisters it in onDestroy.
 */
package com.jalvero.phonetoken;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * activity 的基类
 * 
 */

public class BaseActivity extends FragmentActivity {

	/**
	 * The receiver is constructed with this activity and is what the "ExitApp" registration
	 * delivers to.
	 */
	protected BroadcastReceiver exitReceiver = new FinishActivityReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_base);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ExitApp");
		registerReceiver(exitReceiver, filter);
	}
}
