/*
 * Builds a plain-text report of the device's running processes and installed packages and returns
 * it as one string. The running section gives each process's name, uid, Dalvik private dirty
 * memory and package count, followed by its packages one per line with a leading dash. The
 * installed section gives package name and version name. It reads the activity in
 * MyPlatform.mAppActivity and the context from AppActivity.getContext(), so both must be set
 * before a call.
 */
package com.almevia.process;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.MyPlatform;

public class BrowseAppsInfo {

	static public String browseAppsInfo()
	{
		StringBuilder lastLog = new StringBuilder();
		ActivityManager mActivityManager = (ActivityManager)MyPlatform.mAppActivity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		lastLog.append("running:\n");
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessList) {
			int pid = appProcessInfo.pid;
			int uid = appProcessInfo.uid;
			String processName = appProcessInfo.processName;
		
			int[] myMempid = new int[] {pid};
			// Only one pid is queried per call, so index 0 is the only entry in the returned
			// array.
			int memSize = mActivityManager.getProcessMemoryInfo(myMempid)[0].dalvikPrivateDirty;
			String[] packageList = appProcessInfo.pkgList;
		
			// For example, uid 10050 with 12000 dirty and two packages gives "name,10050,12000,2".
			lastLog.append(processName + "," + uid + "," + memSize + "," + packageList.length + "\n"); 
			for (String pkg : packageList){
				lastLog.append("-" + pkg + "\n");
			}
		}

		
		lastLog.append("installed:\n");
		Context context = AppActivity.getContext();
		PackageManager pm = context.getPackageManager();
        // 得到在本机安装的应用程序
        List<PackageInfo> pkginfos  = pm.getInstalledPackages(0);
        // 查询手机内安装的所有应用程序
        for(PackageInfo pkg: pkginfos){
            // A null versionName is appended as the text "null" by string concatenation.
            lastLog.append(pkg.packageName + "," + pkg.versionName + "\n");
        }
		return lastLog.toString();
	}	
	
}
