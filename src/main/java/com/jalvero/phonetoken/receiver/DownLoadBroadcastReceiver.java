/*
 * Reacts to a finished system download, but only when its ID equals the one saved under "plato" in
 * the "downloadplato" preferences. It then hashes the APK at the path derived from the saved
 * "updateVersion" and compares the hash with the saved "sha1". On a match it opens the package
 * installer and calls onUpdateSuccess on each UpdateHandler in the static mListeners list; on a
 * mismatch it calls onUpdateFailure instead. With no handlers registered, nothing is launched or
 * reported.
 */
package com.jalvero.phonetoken.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.jalvero.phonetoken.util.DisplayUtils;
import com.jalvero.phonetoken.util.LogUtil;
import com.jalvero.phonetoken.util.Util;

import java.util.ArrayList;

public class DownLoadBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static, so registrations outlive any one receiver instance; nothing in this class removes
	 * entries.
	 */
	public static ArrayList<UpdateHandler> mListeners = new ArrayList<UpdateHandler>();

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing extra yields -1, which differs from the stored default of 0, so such
		// broadcasts fall through.
		long myDwonloadID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		Log.e("myDwonloadID=", myDwonloadID + "");
		SharedPreferences sharedPreferences = context.getSharedPreferences("downloadplato",
				Context.MODE_PRIVATE);
		String sha1 = sharedPreferences.getString("sha1", "");
		float version = sharedPreferences.getFloat("updateVersion", 0.0f);
		LogUtil.d("sha1=" + sha1);
		long refernece = sharedPreferences.getLong("plato", 0);
		Log.e("refernece=", refernece + "");
		if (refernece == myDwonloadID) {
			String serviceString = Context.DOWNLOAD_SERVICE;
			DownloadManager dManager = (DownloadManager) context.getSystemService(serviceString);
			Intent install = new Intent();
			install.setAction(Intent.ACTION_VIEW);
			Uri downloadFileUri = dManager.getUriForDownloadedFile(myDwonloadID);
			install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
			// Needed because startActivity is called from a receiver Context rather than from an
			// Activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			String apkPath=Util.apkPath(version);
			
			String SHA1 = DisplayUtils.fileToSHA1(apkPath);
			// TextUtils.equals accepts nulls, so a null hash gives a mismatch instead of throwing.
			if (TextUtils.equals(SHA1, sha1)) {
				if (mListeners.size() > 0)// 通知接口完成加载
				{
					// The installer is started before the handlers are told of success.
					context.startActivity(install);
					for (UpdateHandler handler : mListeners) {
						handler.onUpdateSuccess(apkPath);
					}
				}
			} else {
				if (mListeners.size() > 0)// 通知接口完成加载
				{
					for (UpdateHandler handler : mListeners) {
						handler.onUpdateFailure();
					}
				}
			}
			Log.e("SHA1", SHA1);
		}

	}

	public interface UpdateHandler {
		public void onUpdateSuccess(String apkPath);

		public void onUpdateFailure();
	}
}
