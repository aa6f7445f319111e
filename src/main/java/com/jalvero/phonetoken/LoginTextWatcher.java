/*
 * Keeps spaces out of the login username field and copies its text into LoginActivity.username.
 * onTextChanged removes spaces by replacing the field's text, which runs this watcher again on the
 * cleaned text; that nested pass stores the username.
 */
package com.jalvero.phonetoken;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

class LoginTextWatcher implements TextWatcher {
  final LoginActivity activity;

  LoginTextWatcher(LoginActivity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    if (s.toString().contains(" ")) {
      // setText runs the watcher again on the cleaned text. Typing a space after "ab" gives s =
      // "ab " with start 2; the field becomes "ab" and the cursor goes to 2, the end.
      activity.usernameEdit.setText(s.toString().replace(" ", ""));
      activity.usernameEdit.setSelection(start);
      Toast.makeText(activity.getApplicationContext(), "不能输入空格", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
    if (s.toString().contains(" ")) return; // the replaced text, its own call kept the fields
    // An empty field stores null rather than an empty string.
    if (!TextUtils.isEmpty(s)) {
      activity.username = s + "";
    } else {
      activity.username = null;
    }
  }
}
