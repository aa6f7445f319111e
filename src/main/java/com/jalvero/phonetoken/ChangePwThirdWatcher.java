/*
 * Strips spaces from ChangePw's confirm-password box and copies its text, length and string into
 * confirmPwText, confirmPwLength and confirmPw, where confirmPw is null when the box is empty. The
 * setText call below re-runs this watcher, and that nested call records the cleaned value.
 */
package com.jalvero.phonetoken;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

class ChangePwThirdWatcher implements TextWatcher {
	final ChangePw activity;
	ChangePwThirdWatcher(ChangePw activity){
		this.activity = activity;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		if (s.toString().contains(" ")) {
			// Every space is removed by splitting and rejoining, e.g. "12 3 4" gives "1234", even
			// when several spaces arrive at once in a paste.
			String[] str = s.toString().split(" ");
			String str1 = "";
			for (int i = 0; i < str.length; i++) {
				str1 += str[i];
			}
			activity.mConfirmPw.setText(str1);
			// 设置新的光标所在位置
			activity.mConfirmPw.setSelection(start);
			Toast.makeText(activity.getApplicationContext(), "不能输入空格", Toast.LENGTH_SHORT).show();
			activity.confirmPwText = str1;
		}else{
			activity.confirmPwText = s;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().contains(" ")) return; // the replaced text, its own call kept the fields
		activity.confirmPwLength = activity.confirmPwText.length();
		if (!TextUtils.isEmpty(s)) {
			activity.confirmPw = s + "";
		} else {
			activity.confirmPw = null;
		}
	}
}
