/*
 * Builds a centered dialog from the loading_dialog layout, whose image background is a frame
 * animation started at creation. Instances come only from the factory, since the constructor is
 * private.
 */
package com.jalvero.phonetoken.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.jalvero.phonetoken.R;

/**
 * 加载中对话框
 */
public class LoadingProgressDialog extends Dialog {

	private LoadingProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LoadingProgressDialog createDialog(Context context, boolean isCancelable) {
		LoadingProgressDialog dialog = new LoadingProgressDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		// Touches outside never close the dialog. The back key closes it only when isCancelable is
		// true.
		dialog.setCanceledOnTouchOutside(false);
		((AnimationDrawable) ((ImageView) dialog.findViewById(R.id.loading_iv)).getBackground()).start();
		return dialog;
	}
}
