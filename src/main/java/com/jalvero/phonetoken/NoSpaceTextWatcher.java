/*
 * Keeps spaces out of the login password field and mirrors its text into LoginActivity's
 * passwordText, passwordLength and password fields, which this watcher writes directly.
 */
package com.jalvero.phonetoken;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Toast;

class NoSpaceTextWatcher implements TextWatcher {
    final LoginActivity loginActivity;

    NoSpaceTextWatcher(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Spaces are stripped by splitting on them and joining the pieces, so "ab c" becomes
        // "abc".
        if (s.toString().contains(" ")) {
            String[] strs = s.toString().split(" ");
            String str = "";
            for (String str2 : strs) {
                str = str + str2;
            }
            // setText re-enters this watcher with the space-free text, and those inner calls
            // update the fields; setSelection(start) puts the cursor where the edit began.
            this.loginActivity.passwordEdit.setText(str);
            this.loginActivity.passwordEdit.setSelection(start);
            Toast.makeText(this.loginActivity.getApplicationContext(), "不能输入空格", Toast.LENGTH_SHORT).show();
            this.loginActivity.passwordText=str;
        }else {
            this.loginActivity.passwordText=s;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().contains(" ")) return; // the replaced text, its own call kept the fields
        this.loginActivity.passwordLength = this.loginActivity.passwordText.length();
        // An empty field stores null, not an empty string.
        if (!TextUtils.isEmpty(s)) {
        	loginActivity.password = ""+ s;
        }else{
        	loginActivity.password = null;
        }
    }
}
