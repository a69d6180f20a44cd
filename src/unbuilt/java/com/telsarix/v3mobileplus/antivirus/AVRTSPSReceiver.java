/*
 * Broadcast receiver that AVRTSService's restart alarm targets. On each broadcast it looks for
 * AVRTSService running in this app's own process. It starts the service with command 0 if it is
 * not running, or command 2 to begin a background scan if it is.
 */
package com.telsarix.v3mobileplus.antivirus;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class AVRTSPSReceiver extends BroadcastReceiver
{
	private final String serviceClassName = "com.telsarix.v3mobileplus.antivirus.AVRTSService";  // realtime scan service class

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// service 실행 여부 구하기
		boolean isServiceRunning = false;
		ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// A limit of 10000 entries is requested. A match needs both the service class name and a
		// process name equal to the package name, so a service with the same name in another
		// process is not counted.
		List<RunningServiceInfo> listService = manager.getRunningServices(10000);
		if(listService != null)
		{
			for(int i=0; i<listService.size(); i++)
			{
				RunningServiceInfo runningService = listService.get(i);
				if(runningService.service.getClassName().equals(serviceClassName))
				{
					if(runningService.process.equals(context.getApplicationContext().getPackageName()))
					{
						isServiceRunning = true;
						break;
					}
				}
			}
		}
		
		// service 실행 (실행 중이 아니면 명령 없이 시작, 실행 중이면 background scan 시작)
		Intent startIntent = new Intent(context, AVRTSService.class);
		// Command 0 matches no case in AVRTSService.onStartCommand, so a fresh start only runs the
		// service's onCreate setup.
		if(false == isServiceRunning)
			startIntent.putExtra("realtimescan", 0);
		else
			startIntent.putExtra("realtimescan", 2);
		context.startService(startIntent);
	}
}
