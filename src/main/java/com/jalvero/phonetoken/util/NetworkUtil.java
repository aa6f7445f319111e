/*
 * Reports the device's current connection as one of three strings, "none", "wifi" or "mobile",
 * read from the system ConnectivityManager; Util.isNetworkAvailable builds on this.
 */
package com.jalvero.phonetoken.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	private final ConnectivityManager connectivityManager;

	private NetworkUtil(Context context) {
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static NetworkUtil getInstance(Context context) {
		// Each call builds a new instance. It holds the application context, so no activity is
		// kept alive by it.
		return new NetworkUtil(context.getApplicationContext());
	}

	/**
	 * @return "none" 没有网络, 否则 "wifi" 或 "mobile"
	 */
	public String getNetworkType() {
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
