/*
 * Drives a verification-code button as a countdown. Each tick disables the TextView and shows the
 * remaining seconds on a grey background with its first two characters in red. When the countdown
 * finishes, the view is clickable again with its original label, background and white text.
 */
package com.jalvero.phonetoken.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalvero.phonetoken.R;

//发送验证码倒计时
public class CodeCountDownTimer extends CountDownTimer {
	private TextView textView;
	private int disabledColor = Color.parseColor("#999999");
	 
	public CodeCountDownTimer(TextView textView,long millisInFuture, long countDownInterval){
		super (millisInFuture, countDownInterval);
		this.textView = textView;
	}
	@Override
	public void onFinish() {
		textView.setText("获取验证码");
		textView.setClickable(true);
		textView.setBackgroundResource(R.drawable.shap_equal_key);
		textView.setTextColor(Color.WHITE);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		textView.setClickable(false);
		
		// Integer division truncates, so 59,500 ms left shows 59 and the last second under 1000 ms
		// shows 0.
		textView.setText("重新发送(" + millisUntilFinished / 1000 + ")");
		textView.setBackgroundResource(R.drawable.c_cccccc_shape);
		// The grey color covers the whole text; the span set below then overrides only the first
		// two characters.
		textView.setTextColor(disabledColor);
		// The text just set is read back and wrapped so that the span can be attached, then it
		// replaces the plain text.
		SpannableString spanString = new SpannableString(textView.getText()
				.toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		spanString.setSpan(span, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spanString);
	}
}
