/*
 * Drives the countdown with a main-looper Handler that re-posts a single message. Each delivery
 * computes the time left against a fixed end time, then either ticks and re-posts or finishes.
 * start and cancel share the cancelled flag and clear pending messages, so a restart never leaves
 * two chains running.
 */
package com.jalvero.phonetoken.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * 倒计时：每 countDownInterval 毫秒 onTick(剩余毫秒)，到时 onFinish；start(elapsed) 从周期中已过 elapsed 毫秒处开始
 */
public abstract class CountDownTimer {
	private static final int MSG = 1;
	private final long millisInFuture;
	private final long countDownInterval;
	private long stopTimeInFuture;
	private boolean cancelled;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (cancelled) {
				return;
			}
			// Time left is measured with elapsedRealtime, so changes to the wall clock do not move
			// the end.
			long left = stopTimeInFuture - SystemClock.elapsedRealtime();
			if (left <= 0) {
				onFinish();
			} else {
				onTick(left);
				// The last wait is cut to the time left: with a 1000 ms interval and 400 ms left,
				// the next message comes 400 ms later and calls onFinish.
				sendEmptyMessageDelayed(MSG, Math.min(countDownInterval, left));
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public final void cancel() {
		cancelled = true;
		handler.removeMessages(MSG);
	}

	public final CountDownTimer start() {
		return start(0);
	}

	public final CountDownTimer start(long elapsed) {
		cancelled = false;
		handler.removeMessages(MSG);
		// Example: millisInFuture 30000 and elapsed 12000 end 18000 ms from now; an elapsed of
		// 30000 or more makes the first message call onFinish.
		stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture - elapsed;
		// The first message is handled on the next main-loop turn, so onTick runs right after
		// start unless the time is already up.
		handler.sendEmptyMessage(MSG);
		return this;
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
