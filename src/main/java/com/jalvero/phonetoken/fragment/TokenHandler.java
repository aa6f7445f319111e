/*
 * Updates the circle after each finished cycle. REFRESH_TOKEN_AND_TIME regenerates the real code
 * through refreshCode. NOT_LOGINED shows a fresh random number between 500000 and 599999 and
 * resets the progress from the synced clock.
 */
package com.jalvero.phonetoken.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvero.phonetoken.util.DateUtil;
import com.jalvero.phonetoken.util.SharedPrefsUtil;

import java.util.Random;

class TokenHandler extends Handler {
	final TokenFragment owner;

	TokenHandler(TokenFragment owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
			//读秒完毕前一刻的通知
			case TokenFragment.REFRESH_TOKEN_AND_TIME:
				owner.refreshCode();
				owner.circleProgress.setCenterText(owner.codeText);
				break;
			case TokenFragment.NOT_LOGINED:
				char[] chars = String.valueOf(new Random().nextInt(100000) + 500000).toCharArray();
				String str = chars[0] + " " + chars[1] + " " + chars[2] + "   " + chars[3] + " " + chars[4] + " " + chars[5] + " ";
				owner.circleProgress.setCenterText(str);
				owner.timeOffset = (Long) SharedPrefsUtil.get(owner.getContext(), "date_value", 0l);
				long now = DateUtil.parseToSeconds(DateUtil.getCurrentTime()) + owner.timeOffset;
				// Milliseconds into the current 30-second window, so a clock reading of 65 seconds
				// gives 5000.
				owner.circleProgress.setCurrentProgress((int) now % 30L * 1000L);
				Log.i("devlog", "未登录情况下设定圆圈的进度" + String.valueOf((int) now % 30L * 1000L));
				break;
		}
	}
}
