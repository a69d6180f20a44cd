/*
 * Reports whether a service whose class name exactly equals the given string appears in the
 * system's list of running services.
 */
package com.igaworks.dfinery.internal.logging;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public abstract class ServiceChecker {
    /**
     * Synchronized on the class, so concurrent calls run one at a time; at most the first 1000
     * running services are examined.
     */
    public static synchronized boolean isServiceRunning(Context context, String serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> info = manager.getRunningServices(1000);

        if (info == null) {
            return false;
        }

        boolean isRunning = false;
        // The loop visits every entry without stopping at a match; an entry that throws while its
        // class name is read is skipped.
        for (ActivityManager.RunningServiceInfo currentServiceInfo : info) {
            try {
                if (currentServiceInfo.service.getClassName().equals(serviceClass)) {
                    isRunning = true;
                }
            } catch (Exception e) {
            }
        }

        return isRunning;
    }
}
