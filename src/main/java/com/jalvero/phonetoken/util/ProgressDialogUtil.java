/*
 * Builds a ProgressDialog that a touch outside does not dismiss, setting the message only when it
 * is non-empty, and returns it without showing it.
 */
package com.jalvero.phonetoken.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

//创建ProgressDialog
public class ProgressDialogUtil {
	public static ProgressDialog createProgressDialog(Context context, String str) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		if(!TextUtils.isEmpty(str)){
			progressDialog.setMessage(str);
		}
		return progressDialog;
	}

}
