/*
 * Static helpers that ask the Android PackageManager and ActivityManager about apps: an app's
 * icon, its APK path, its display label and whether it is installed. Two methods fill
 * caller-supplied lists with installed or running apps, and one opens the system uninstall screen.
 * No state is kept between calls, and each method gets the PackageManager from the given Context.
 * Lookup failures are caught and reported through return values (null, -1, false or the package
 * name itself), so callers must check them. The two list-filling methods append to their lists in
 * step, so index i of the path list belongs to index i of the package list.
 */
package com.telsarix.mobilecommon.Util.Application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ApplicationInfoManager {
	/**
	 * Returns null rather than an empty ImageView when the icon lookup throws, for example for an
	 * unknown package, so the caller must check before adding it to a layout.
	 */
	public static ImageView getApplicationIcon(Context context,String packageName)
	{
		ImageView appIcon = new ImageView(context);
		
		PackageManager packMgr = context.getPackageManager();
		try {
			Drawable tmp = packMgr.getApplicationIcon(packageName);
			appIcon.setImageDrawable(tmp);
				
		} catch (Exception e) {
			appIcon = null;					
		}
		return appIcon;
	}
	/*
	 * 기기에 설치된 모든 App의 리스트(패키지네임, 설치파일 경로)를 반환한다.
	 */
	public static int getInstallApplication(Context context, ArrayList<String> aFilePath, ArrayList<String> aPackName)  
	{
		int ret = -1;
		PackageManager pm = context.getPackageManager();
		
		// GET_UNINSTALLED_PACKAGES also asks for packages that were removed but kept their data.
		List<ApplicationInfo> packList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		if (packList != null)
		{
			for (ApplicationInfo ai : packList)
			{
				// Entries with a zero flags value, or with no path or package name, are skipped;
				// both lists get an entry or neither does, which keeps them parallel.
				if((ai.flags != 0) && ai.sourceDir != null && ai.packageName != null)
				{
					aFilePath.add(ai.sourceDir);
					aPackName.add(ai.packageName);
				}
			} 
			// Returns 0 even when no entry passed the filter; -1 only when the package manager
			// gives back no list.
			ret = 0;
		}
		
		return ret;
	}
	
	public static String getInstallApplicationFilePath(Context context, String aPackageName) {
		String ret = null; 
		PackageManager pm = context.getPackageManager();
		
		try {
				// An unknown package throws, leaving ret null; sourceDir is the path of the
				// installed APK.
				PackageInfo pi = pm.getPackageInfo(aPackageName, PackageManager.GET_CONFIGURATIONS);
				if (pi != null) {
								ret = pi.applicationInfo.sourceDir;
				}
		} catch (Exception e) {
		}
		

		
		return ret;
	}
	
	/*
	 * 현재 실행중인 App List와 Package Name List를 반환한다.
	 * 성공시 0, 실패시 -1 리턴
	 */
	public static int getRunningProcessList(Context context, ArrayList<String> aFilePath, ArrayList<String> aPackName)
	{
		int	ret = 0;
		
		PackageManager pm = context.getPackageManager();
		
		ActivityManager m = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = m.getRunningAppProcesses();

		final int procCount = procList.size();

		for(int i = 0; i < procCount; i++) {
			ActivityManager.RunningAppProcessInfo runningTaskInfo  = procList.get(i);
			try {
				// One process can host several packages, so each package in pkgList adds one entry
				// to both lists.
				for(int cou=0;cou<runningTaskInfo.pkgList.length;cou++) {
					PackageInfo pi = pm.getPackageInfo(runningTaskInfo.pkgList[cou], PackageManager.GET_CONFIGURATIONS);

					aFilePath.add(pi.applicationInfo.sourceDir);
					aPackName.add(pi.packageName);
				}
			} catch (Exception e) {
				// A failed lookup marks the whole call -1, but the loop carries on with the next
				// process, and entries already added for this process stay in the lists.
				ret = -1;
			}
			
		}
		return ret;
	}
	
	/*
	 * 해당 App의 설치 여부를 반환한다.
	 * 존재시 true, 없을시 false 리턴
	 */
	public static boolean isInstalledApplication(Context context, String aPackageName) {
		boolean ret = false; 
		PackageManager pm = context.getPackageManager();
		
		try {
				PackageInfo pi = pm.getPackageInfo(aPackageName, PackageManager.GET_CONFIGURATIONS);
				if (pi != null) {
								ret = true;
				}
		} catch (Exception e) {
		}
		

		
		return ret;
	}
	
	
	public static String getApplicationName(Context context, String aPackageName)
	{
		String appName = aPackageName;
		PackageManager pm;  
		pm = context.getPackageManager();
		  
		try
		{
			// Flags 0 is enough because only the label is read; an unknown package throws and the
			// method falls back to returning the package name.
			PackageInfo pkgi = pm.getPackageInfo(aPackageName, 0);
			
			if(pkgi != null)
			{
				ApplicationInfo appinfo = pkgi.applicationInfo;
				appName = appinfo.loadLabel(pm).toString();
			}
			else
			{
				appName = aPackageName;
			}
		}
		catch(Exception ne)
		{
			appName = aPackageName;
		}
		return appName;
	}
	
	public static void uninstallApp(Context context, String packageName)
	{
		// Opens the system uninstall confirmation for the package; the call returns at once and
		// does not report whether the user confirmed.
		Intent intent = new Intent(Intent.ACTION_DELETE);  
        Uri data = Uri.fromParts("package", packageName, null);  
        intent.setData(data);  
        context.startActivity(intent);
	}
	
}
