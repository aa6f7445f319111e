/*
 * Copies the feedback contact field into FeedBack.contact after every edit, storing null when the
 * field is empty so FeedBack can test for a missing value.
 */
package com.jalvero.phonetoken;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class FeedBackContactWatcher implements TextWatcher {
  final FeedBack activity;

  FeedBackContactWatcher(FeedBack activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Only a zero-length field clears the value; text made only of spaces is still stored.
    if (!TextUtils.isEmpty(s)) {
      // Adding "" takes a String copy of the Editable, which keeps changing as the user types.
      activity.contact = s + "";
    } else {
      activity.contact = null;
    }
  }
}
