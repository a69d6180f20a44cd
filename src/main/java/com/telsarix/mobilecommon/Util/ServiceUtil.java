/*
 * Tells whether a service with the given fully qualified class name is running by scanning up to
 * 1000 entries from getRunningServices; names must match exactly, and the scan continues after a
 * match.
 */
package com.telsarix.mobilecommon.Util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

public class ServiceUtil {

	// 현재 RUN중인 서비스 체크
	public static boolean isServiceRunning(Context context, String ServiceName) {
		boolean checked = false;
		List<ActivityManager.RunningServiceInfo> info = ((ActivityManager)context.getSystemService(context.ACTIVITY_SERVICE)).getRunningServices(1000);
		Iterator<ActivityManager.RunningServiceInfo> iterator = info.iterator();

		while (iterator.hasNext()) {
			ActivityManager.RunningServiceInfo runningTaskInfo = iterator.next();

			if(runningTaskInfo.service.getClassName().equals(ServiceName)){

				checked = true;

			}
		}
		return checked;
	}
	
}
