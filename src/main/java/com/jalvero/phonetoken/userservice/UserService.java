/*
 * Holds the current user's session fields in one shared instance, which init fills from the
 * "user_cache" preferences. The fields are public and other code reads and changes them directly,
 * so they match the stored values only as of the last init call.
 */
package com.jalvero.phonetoken.userservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvero.phonetoken.util.SharedPreferencesUtil;

/**
 * 抽离出的用户操作业务类
 */
public class UserService {
	// 获取当前用户
	public static final UserService instance = new UserService();
	public static final String USER_CACHE = "user_cache";
	public boolean isAnewLogin;
	public boolean isFirstOpen;
	public boolean isLogin;
	public String userUid;
	public String username;
	public String password;
	public String token;
	public long d_value;
	public String phonenum;

	public void init(Context context) {
		SharedPreferences mDataSharedDefaults = SharedPreferencesUtil
				.getSharedData(UserService.USER_CACHE);
		isAnewLogin = mDataSharedDefaults.getBoolean("isAnewLogin", false);
		phonenum = mDataSharedDefaults.getString("phonenum", "");
		username=mDataSharedDefaults.getString("username", "");
		password=mDataSharedDefaults.getString("password", "");
		token=mDataSharedDefaults.getString("token", "");
		isFirstOpen = mDataSharedDefaults.getBoolean("isFirstOpen", true);
		// isFirstOpen and isLogin both default to true, so an empty store reads as a first open by
		// a logged-in user.
		isLogin = mDataSharedDefaults.getBoolean("isLogin", true);
		userUid = mDataSharedDefaults.getString("userUid", "");
		username = mDataSharedDefaults.getString("username", "");
		d_value = mDataSharedDefaults.getLong("d_value", 0);

	}
}
