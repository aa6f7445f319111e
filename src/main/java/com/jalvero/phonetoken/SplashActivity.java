/*
 * Shows a splash layout and, 3000 ms after onCreate, sends message 1 to its SplashHandler;
 * onDestroy clears pending messages so none arrives after the activity is gone.
 */
package com.jalvero.phonetoken;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

public class SplashActivity extends FragmentActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		startDelayedJump();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		delayHandler.removeCallbacksAndMessages(null);
	}
	
	private void startDelayedJump() {
		delayHandler.sendEmptyMessageDelayed(1, 3000);
	}
	
	Handler delayHandler = new SplashHandler(this);


}
