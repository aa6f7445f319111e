/*
 * Small helpers used across the app: dp conversion, dynamic code generation, a network check, an
 * input filter that drops spaces, request signing, a rounded background, margin placement, and the
 * update package's download, path and install. intoDownloadManager saves the package at
 * apkPath(version), and the same path is used to find the file later, so both must agree on the
 * version value.
 */
package com.jalvero.phonetoken.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalvero.phonetoken.bean.Version;
import com.jalvero.phonetoken.http.Constans;

import java.io.File;

public class Util {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5, which truncates to 28 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 动态口令 */
	public static String DynamicPassword(String uid, long time, String token) {
		// Passes the time argument unchanged to StorageTokenUtil.generateCode, so the caller
		// decides which time window it stands for.
		return StorageTokenUtil.generateCode(uid, time, token);
	}

	public static boolean isNetworkAvailable(Context context) {
		// True for any connected network. False when no network is active or the active one is not
		// connected.
		return !NetworkUtil.getInstance(context).getNetworkType().equals("none");
	}

	/** 不可输入空格 */
	public static InputFilter unInputSpace(Context context) {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Returning null keeps the typed chunk as it is. Otherwise the chunk with every
				// space removed replaces it, so pasting "a b c" inserts "abc". Only the ASCII
				// space is removed, not tabs or other whitespace.
				String text = source.subSequence(start, end).toString();
				return text.contains(" ") ? text.replace(" ", "") : null;
			}
		};
	}

	/** 当前时间（秒） */
	public static String getCurrentData() {
		// Unix time in whole seconds, truncated, as a decimal string.
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** 接口签名 */
	public static String sign(String params) {
		// MD5 of the parameter string with Constans.KEY appended. Any change in how params is
		// built changes the signature.
		return Md5Util.md5(params + Constans.KEY);
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static GradientDrawable getRoundBg(int color, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	/** 把 view 放到父布局中 (x, y) 处 */
	public static void setLayout(View view, int x, int y) {
		// The cast requires the parent to give the view margin-capable layout params. The right
		// and bottom margins are reset to zero.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.setMargins(x, y, 0, 0);
		view.setLayoutParams(params);
	}

	/** 安装下载好的包 */
	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the install screen start when context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

	/** 下载更新包：DownLoadBroadcastReceiver 从 "downloadplato" 读下载号、版本和 SHA-1 */
	public static void intoDownloadManager(Context context, Version version) {
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(version.getDownload()));
		// The file name embeds the version, so apkPath called with the same float finds the file
		// again.
		request.setDestinationUri(Uri.fromFile(new File(apkPath(version.getVersion()))));
		long id = manager.enqueue(request);
		// apply() writes these three values asynchronously and together, keyed by the enqueue id.
		context.getSharedPreferences("downloadplato", Context.MODE_PRIVATE).edit().putLong("plato", id)
				.putString("sha1", version.getSha1()).putFloat("updateVersion", version.getVersion()).apply();
	}

	/** 更新包的路径（下载写入与读取共用） */
	public static String apkPath(float version) {
		// Uses the float's string form, so version 2.1f ends the name in "v2.1.apk".
		return getSDPath() + "/download/tokenhost手机令牌v" + version + ".apk";
	}

	/** 获取验证码按钮的 60 秒倒计时 */
	public static class MyCount extends android.os.CountDownTimer {
		private final Button button;

		public MyCount(Button button, Activity activity) {
			// 60 s in total with a tick every second. onTick shows the whole seconds left,
			// truncated, so 59 999 ms shows 59.
			super(60 * 1000, 1000);
			this.button = button;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			button.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}

		@Override
		public void onFinish() {
			button.setText("重新获取验证码");
			// Nothing in this class makes the button unclickable; onFinish only makes it clickable
			// again.
			button.setClickable(true);
		}
	}
}
