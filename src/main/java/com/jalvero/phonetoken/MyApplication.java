/*
 * Process-wide setup that runs once when the app starts. It starts crash reporting and stores
 * itself as a static instance. It configures the NoHttp client with debug logging and 15-second
 * connect and read defaults. Then it records the package name and the version name parsed as a
 * float.
 */
package com.jalvero.phonetoken;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;

public class MyApplication extends Application{

	private static Application appInstance;

	public static String packageName;
	public static float versionNumber;

	public static Application getInstance() {
		return appInstance;
	}


    @Override
    public void onCreate() {
        super.onCreate();
        
        CrashReport.initCrashReport(this.getApplicationContext());
        
        appInstance = this;

        NoHttp.initialize(this);
        Logger.setTag("NoHttpSample");
        Logger.setDebug(true);

        NoHttp.setDefaultConnectTimeout(15 * 1000);
        NoHttp.setDefaultReadTimeout(15 * 1000);
        
        packageName = getPackageName();
        PackageManager packageManager = getPackageManager();   
        try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			// versionName must parse as a float, so "1.5" gives 1.5f; if the package lookup fails,
			// versionNumber stays 0.
			versionNumber = Float.valueOf(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}   
        

    }
    


}
