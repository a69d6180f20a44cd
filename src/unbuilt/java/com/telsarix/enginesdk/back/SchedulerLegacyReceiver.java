/*
 * Broadcast receiver that restores or advances a legacy periodic task through TaskScheduler. On
 * boot it rebuilds the schedule from values kept by ScheduleStore. For any other broadcast, an
 * intent without extras cancels the schedule, and one carrying license, period, persisted and
 * class extras schedules the next run.
 */
package com.telsarix.enginesdk.back;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telsarix.enginesdk.SDKLogger;

public class SchedulerLegacyReceiver extends BroadcastReceiver {
    public static final String LOG_TAG = "SchedulerLegacyReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            // Nothing is restored unless the stored schedule is marked persisted.
            if(!ScheduleStore.isPersisted(context))
                return;

            String license = ScheduleStore.getLicense(context);
            long period = ScheduleStore.getPeriod(context);
            boolean isPersisted = ScheduleStore.isPersisted(context);
            String taskClass = ScheduleStore.getTaskClass(context);
            // A zero period counts as missing, like a null license or class, and only logs a
            // failure.
            if(license != null && period != 0 && taskClass != null) {
                TaskScheduler scheduler = new TaskScheduler(context);
                // A return of 0 from schedule is the success case.
                if(scheduler.schedule(period, license, isPersisted, taskClass) == 0)
                    SDKLogger.writeAuxLog(LOG_TAG, "Device rebooted : Scheduled");
                else
                    SDKLogger.writeAuxLog(LOG_TAG, "Device rebooted : Failed to schedule");

            } else
                SDKLogger.writeAuxLog(LOG_TAG, "Device rebooted : Failed to load saved state");
            return;
        }

        if(intent.getExtras() == null) { // Cancel
            new TaskScheduler(context).cancel();
        } else {
            String license = intent.getExtras().getString("license");
            // Absent extras default to period 0, which skips scheduling without a log, and to not
            // persisted.
            long period = intent.getExtras().getLong("period", 0);
            boolean isPersisted = intent.getExtras().getBoolean("persisted", false);
            String taskClass = intent.getExtras().getString("class");
            if(license != null && period != 0 && taskClass != null) {
                TaskScheduler scheduler = new TaskScheduler(context);
                if(scheduler.schedule(period, license, isPersisted, taskClass) == 0) {
                    if(scheduler.getPendingCount() != 0) {
                        scheduler.cancel();
                    }
                } else
                    SDKLogger.writeAuxLog(LOG_TAG, "Failed to schedule next task (Legacy), terminate");
            }
        }
    }
}
