package com.jalvero.phonetoken;

import android.os.Bundle;

public class AccountRepairActivity extends android.support.v7.a.u
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_repair);
  }
}
