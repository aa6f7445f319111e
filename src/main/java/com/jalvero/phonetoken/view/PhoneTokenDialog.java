/*
 * Builds styled, centered dialogs through static factories; each factory loads a layout, blocks
 * dismissal by outside touch and wires its buttons either to a caller's listener or to a built-in
 * action. The re-login dialog writes two flags to the user_cache preferences and then pushes
 * LoginFragment onto the calling fragment's manager. The two update dialogs look for an APK at a
 * path derived from the version. They open that file only when its SHA-1 hex matches the expected
 * value; otherwise they delete it and hand the Version to the download manager helper.
 */
package com.jalvero.phonetoken.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvero.phonetoken.R;
import com.jalvero.phonetoken.bean.Version;
import com.jalvero.phonetoken.fragment.BaseFragment;
import com.jalvero.phonetoken.fragment.LoginFragment;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.util.SharedPreferencesUtil;
import com.jalvero.phonetoken.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The constructors are private, so every instance comes from a factory below. Every factory
 * applies the NoNetDialog style and lets the caller decide only whether the back key cancels.
 */
public class PhoneTokenDialog extends Dialog {

	private PhoneTokenDialog(Context context) {
		super(context);
	}

	private PhoneTokenDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Both the dismiss and unbound buttons share one listener, so the caller has to tell them
	 * apart by the clicked view's id.
	 */
	public static PhoneTokenDialog createDialog(Context context, boolean isCancelable, View.OnClickListener clickListener) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.unbound_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		Button dismiss = (Button) dialog.findViewById(R.id.dismiss);
		Button dialog_unbound = (Button) dialog.findViewById(R.id.dialog_unbound);
		dismiss.setOnClickListener(clickListener);
		dialog_unbound.setOnClickListener(clickListener);
		return dialog;
	}
	/**
	 * 再次登录的对话框
	 * 
	 * @param context
	 * @param isCancelable
	 * @param strMessage
	 * @return
	 */
	public static PhoneTokenDialog createDialog(Context context, boolean isCancelable, String strMessage, final BaseFragment baseFragment) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.again_bind);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		Button button = (Button) dialog.findViewById(R.id.sure);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog closes first, and both cache flags are already stored by the time
				// LoginFragment is created and added.
				dialog.dismiss();
				SharedPreferencesUtil.storeData("user_cache", "isAnewLogin", true);
				SharedPreferencesUtil.storeData("user_cache", "isLogin", true);
				FragmentTransaction login_ft = baseFragment.getFragmentManager().beginTransaction();
				// The add call, rather than replace, keeps the current fragment beneath
				// LoginFragment in content_frame, and addToBackStack lets the back key remove the
				// login screen again.
				login_ft.add(R.id.content_frame, new LoginFragment());
				login_ft.addToBackStack(null);
				login_ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				login_ft.commit();
			}
		});
		TextView tvMsg = (TextView) dialog.findViewById(R.id.prompt_text);
		// Because of the null check, a layout without prompt_text still yields a dialog, just
		// without the message.
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return dialog;
	}

	public static PhoneTokenDialog modifyPhonenNmbeDialog(Context context, boolean isCancelable, String strMessage,View.OnClickListener clickListener) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.again_bind);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		Button button = (Button) dialog.findViewById(R.id.sure);
		Button button2 = (Button) dialog.findViewById(R.id.sure2);
		// again_bind holds three buttons; this variant hides the built-in re-login button and
		// shows sure2, which only the caller's listener handles. Nothing here dismisses the dialog
		// unless that listener does.
		button.setVisibility(View.GONE);
		button2.setVisibility(View.VISIBLE);
		button2.setOnClickListener(clickListener);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.prompt_text);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return dialog;
	}

	/**
	 * 验证时候是否能刷新
	 * 
	 * @param context
	 * @param isCancelable
	 * @param strMessage
	 * @return
	 */
	public static PhoneTokenDialog verficationDialog(Context context, boolean isCancelable, String strMessage, View.OnClickListener clickListener) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.again_bind);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		Button button = (Button) dialog.findViewById(R.id.sure);
		Button button2 = (Button) dialog.findViewById(R.id.sure2);
		Button button3 = (Button) dialog.findViewById(R.id.sure3);
		// Only sure3 stays visible, the same pattern as modifyPhonenNmbeDialog one button further
		// along.
		button.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.VISIBLE);
		button3.setOnClickListener(clickListener);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.prompt_text);
		if (tvMsg != null) {
			tvMsg.setText(strMessage);
		}
		return dialog;
	}

	/**
	 * 没有任何网络提醒框
	 * 
	 * @param context
	 * @param isCancelable
	 * @return
	 */
	public static PhoneTokenDialog noNetDialog(Context context, boolean isCancelable) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.no_net_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		// The only action in this layout just closes the dialog.
		Button button = (Button) dialog.findViewById(R.id.no_net_sure);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	public static PhoneTokenDialog creatErrorDialog(Context context,final String message,boolean isCancelable) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.no_net_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		// Reuses no_net_dialog and replaces the text of its errorText view with the given message.
		TextView errorText=(TextView) dialog.findViewById(R.id.errorText);
		errorText.setText(message);
		Button button = (Button) dialog.findViewById(R.id.no_net_sure);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * 弹出强制更新提示框
	 */
	public static PhoneTokenDialog creatForcedAppUpdateDialog(final Version version, final Context context, String log, boolean isCancelable, final String url, final String sha1) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.updata_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		LinearLayout linearLayout=(LinearLayout) dialog.findViewById(R.id.updataLineatLayout);
		// Hiding updataLineatLayout and showing immediatelyUpdata gives this variant a different
		// button set from creatAppUpdateDialog, which wires nowUpdata and cancel instead.
		linearLayout.setVisibility(View.GONE);
		TextView logTextView = (TextView) dialog.findViewById(R.id.log);
		logTextView.setText(version.getDescription());
		Button immediatelyUpdataButton = (Button) dialog.findViewById(R.id.immediatelyUpdata);
		immediatelyUpdataButton.setVisibility(View.VISIBLE);
		immediatelyUpdataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.e("我要更新了url="+version.getDownload());
				// The path depends only on the version string, so a package left by an earlier
				// download of the same version is found here.
				File file = new File(Util.apkPath(version.getVersion()));
				LogUtil.d(file.getPath() + "file.exists()=" + file.exists());
				// matchesSha1 runs only when the file exists, and a blank or null sha1 never
				// matches, so such a file is always deleted and downloaded again. For example, a
				// complete file whose hash equals sha1 opens at once, while a partial file fails
				// the hash and is replaced.
				if (file.exists() && matchesSha1(file, sha1)) {
					LogUtil.d("更新包已存在" + url);
					Util.openFile(file, context);
				} else {
					if (file.exists()) {
						// The mismatched file is removed so that the next check at this path sees
						// only a fresh download.
						file.delete();
					}
					Util.intoDownloadManager(context,version);
				}
				// The dialog closes on both paths, after either the file was opened or the
				// download was started.
				dialog.dismiss();
			}
		});
		return dialog;
	}
	/**
	 * 弹出普通更新提示框
	 */
	public static PhoneTokenDialog creatAppUpdateDialog(final Version version,final Context context, String log, boolean isCancelable, final String url, final String sha1) {
		final PhoneTokenDialog dialog = new PhoneTokenDialog(context, R.style.NoNetDialog);
		dialog.setContentView(R.layout.updata_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCancelable(isCancelable);
		dialog.setCanceledOnTouchOutside(false);
		TextView logTextView = (TextView) dialog.findViewById(R.id.log);
		logTextView.setText(version.getDescription());
		Button nowUpdataButton = (Button) dialog.findViewById(R.id.nowUpdata);
		Button cancelButton=(Button) dialog.findViewById(R.id.cancel);
		
		nowUpdataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(Util.apkPath(version.getVersion()));
				LogUtil.d(file.getPath() + "file.exists()=" + file.exists());
				// Same rule as the forced dialog: an existing file is reused only when its SHA-1
				// matches.
				if (file.exists() && matchesSha1(file, sha1)) {
					LogUtil.d("更新包已存在" + url);
					Util.openFile(file, context);
				} else {
					if (file.exists()) {
						file.delete();
					}
					Util.intoDownloadManager(context, version);
				}
				dialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Returns true only when the file's SHA-1, as lowercase hex, equals the trimmed expected value
	 * ignoring case. A blank expected value, a missing algorithm or any read error all give false.
	 */
	private static boolean matchesSha1(File file, String expected) {
		if (expected == null || expected.trim().length() == 0) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			in = new FileInputStream(file);
			// Reads in 8192-byte chunks and hashes only the bytes actually read, so a short final
			// read does not feed stale buffer bytes into the digest.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			char[] hexChars = "0123456789abcdef".toCharArray();
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Each byte becomes two hex digits: first the high nibble, where & 0x0f drops the
				// sign bits that >> copies in for negative bytes, then the low nibble. For
				// example, byte -1 gives "ff" and byte 10 gives "0a", so a 20-byte SHA-1 yields 40
				// characters.
				hex.append(hexChars[(b >> 4) & 0x0f]).append(hexChars[b & 0x0f]);
			}
			return hex.toString().equalsIgnoreCase(expected.trim());
		} catch (NoSuchAlgorithmException e) {
			return false;
		} catch (IOException e) {
			return false;
		} finally {
			// The finally block closes the stream on every path, including the early returns from
			// the catch blocks. A failure while closing is swallowed and cannot change the result
			// already chosen.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
