package com.jalvero.phonetoken;

import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends android.support.v7.a.u{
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
