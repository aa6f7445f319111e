/*
 * Shows the activity_account_repair layout and adds no behaviour of its own.
 */
package com.jalvero.phonetoken;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class AccountRepairActivity extends FragmentActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_repair);
  }
}
