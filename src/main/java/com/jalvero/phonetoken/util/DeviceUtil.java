/*
 * Builds a device identifier as a UUID formed from hash codes of the Android ID, the telephony
 * device ID and the build serial. It falls back to the Android ID and serial alone, and finally to
 * a random UUID kept in shared preferences so that it repeats on later calls.
 */
package com.jalvero.phonetoken.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtil {
	public static String getDeviceId(Context context) {
		String uuid = null;
		String imei = null;
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			// Appending "" turns a null device ID into the text "null".
			imei = tm.getDeviceId() + "";
			String serial = Build.SERIAL;
			String androidId = Settings.Secure.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
			// A negative serial hash is sign-extended when OR'd in, which fills the upper 32 bits
			// that hold the device ID hash.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imei
					.hashCode() << 32) | serial.hashCode());
			uuid = deviceUuid.toString();
		}
		// With no telephony service uuid is still null, so the empty check short-circuits before
		// the null imei is read.
		if (TextUtils.isEmpty(uuid) || imei.equals("000000000000000")
				|| imei.startsWith("[B@")) {
			String serial = Build.SERIAL;
			String androidId = Settings.System.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
			UUID deviceUuid = new UUID(androidId.hashCode(), serial.hashCode());
			uuid = deviceUuid.toString();

			if (TextUtils.isEmpty(uuid)
					|| androidId.equals("9774d56d682e549c")) {
				Boolean hasDeviceId = (Boolean) SharedPrefsUtil.get(context,
						"hasGetDeviceId", false);
				// The random UUID is made and stored once; later calls read it back from
				// "deviceId" until the preferences are cleared.
				if (hasDeviceId) {
					uuid = (String) SharedPrefsUtil.get(context, "deviceId",
							"");
				} else {
					uuid = UUID.randomUUID().toString();
					SharedPrefsUtil.put(context, "hasGetDeviceId", true);
					SharedPrefsUtil.put(context, "deviceId", uuid);
				}
			}
		}
		return uuid;
	}
}
