/*
 * Maps NetworkUtil's type string to a number: "none" gives 0, "wifi" gives 1, and any other type,
 * not only mobile, gives 2.
 */
package com.jalvero.phonetoken.receiver;

import android.content.Context;

import com.jalvero.phonetoken.util.NetworkUtil;

public class NetUtil {
	/** 0 没有网络，1 wifi，2 移动网络 */
	public static int getNetworkState(Context context) {
		String type = NetworkUtil.getInstance(context).getNetworkType();
		if (type.equals("none")) {
			return 0;
		}
		return type.equals("wifi") ? 1 : 2;
	}
}
