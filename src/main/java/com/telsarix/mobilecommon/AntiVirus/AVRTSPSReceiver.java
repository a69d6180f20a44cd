package com.telsarix.mobilecommon.AntiVirus;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 실행 중인 프로세스를 대상으로 하는 실시간 악성코드 탐지를 위해
 * 주기적으로 실행되는 Broadcast Receiver 클래스
 **/
public class AVRTSPSReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        boolean isRtsServiceEnabled = false;

        //실시간 탐지 서비스가 실행 중인지 검사
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, so on a device with more, the service
        // may be missed and a restart (request 0) sent even though it is running.
        List<ActivityManager.RunningServiceInfo> rs = actManager.getRunningServices(100);

        for (int i = 0; i < rs.size(); i++) {
            ActivityManager.RunningServiceInfo rsi = rs.get(i);
            // Both the class name and the process must match, so a service of that name in another
            // package does not count as ours.
            if (rsi.service.getClassName().equals("com.telsarix.mobilecommon.AntiVirus.AVRTSService") &&
                    rsi.process.equals(context.getApplicationContext().getPackageName())) {
                isRtsServiceEnabled = true;
                break;
            }
        }

        //탐지 서비스에 요청
        Intent service = new Intent(context, AVRTSService.class);
        // Request 0 restarts the scan alarm as well as scanning processes; request 2 only scans.
        if (!isRtsServiceEnabled) {
            service.putExtra("realtimescan", 0); //실시간 탐지 서비스 다시 실행 요청
        } else {
            service.putExtra("realtimescan", 2); //실행 중인 프로세스 검사 요청
        }
        context.startService(service);
    }

}
